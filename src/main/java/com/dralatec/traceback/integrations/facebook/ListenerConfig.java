package com.dralatec.traceback.integrations.facebook;

/**
 * The agent's environments, and whether the extra listeners run in each.
 */
enum ListenerConfig {
    PRODUCTION(false),
    DEVELOPMENT(true);

    private final boolean enabled;

    ListenerConfig(boolean enabled) {
        this.enabled = enabled;
    }

    static ListenerConfig forEnvironment(boolean isProde) {
        return isProde ? PRODUCTION : DEVELOPMENT;
    }

    boolean isEnabled() {
        return enabled;
    }
}

package com.dralatec.traceback;

/**
 * The {@link SafeRunnable} that callbacks hand on to {@link ConnectorAdListener#onCallbackReceived}.
 */
public abstract class CallbackSafeRunnable extends SafeRunnable {
}

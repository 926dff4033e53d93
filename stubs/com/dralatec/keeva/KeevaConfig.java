/*
 * Replacement for the maker's key-value store, which is not served: settings of Keeva.
 */
package com.dralatec.keeva;

public final class KeevaConfig {
    public static boolean logDebug = false;
}

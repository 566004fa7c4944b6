package com.dornebex.sdk;

import com.dornebex.login.LoginMethod;

/**
 * Keeps the login method that the login screens use (set on first use).
 */
public class SDKEntry {

    private static SDKEntry sdkEntry = null;

    /**
     * Null until a caller assigns it.
     */
    public LoginMethod loginMethod;

    private SDKEntry() {
    }

    public static SDKEntry getSdkInstance() {
        // The lock covers both the check and the creation, so only one instance is ever made.
        synchronized (SDKEntry.class) {
            if (sdkEntry == null) {
                sdkEntry = new SDKEntry();
            }
        }
        return sdkEntry;
    }
}

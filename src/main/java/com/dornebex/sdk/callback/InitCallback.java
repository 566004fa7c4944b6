package com.dornebex.sdk.callback;

/**
 * The host's init callback: Sdk calls it with init's result.
 */
public interface InitCallback {

    /**
     * success reports whether init worked; info is the message that goes with the result.
     */
    void onInitCallback(boolean success, String info);
}

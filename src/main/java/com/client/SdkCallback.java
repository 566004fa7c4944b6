package com.client;

/**
 * What the SDK reports to its host bridge (GameClientSDK): the result of each job.
 */
public interface SdkCallback {

    void onSdkInitCallback(boolean success, String info);

    /**
     * Sdk reports a login only after the under-age check lets it through.
     */
    void onSdkLoginCallback(boolean sucess, String info);

    void onSdkPaymentCallback(boolean success, String info);

    /**
     * Sent only when the player confirms exit. Cancelling sends nothing.
     */
    void onSdkExitCallback(boolean success, String info);

    void onSdkLogoutCallback(boolean success, String info);
}

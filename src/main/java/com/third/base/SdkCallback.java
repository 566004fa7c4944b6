package com.third.base;

/**
 * The modules' callback (RequsetInit, PayWith921, OpenUserCenter, PaymentNotify); Sdk holds the
 * one instance and registers it with ThirdSDK.
 */
public interface SdkCallback {

    /**
     * info is free text; the user center sends "openThirdUserCenter" with true when it hands over
     * to the third login.
     */
    void onInitCallback(boolean success, String info);

    void onPayInitCallback(boolean success, String info);

    void onUserCenterCallback(boolean success, String info);

    void onPayFinishCallback(boolean success, String info);
}

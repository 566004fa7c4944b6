package com.dornebex.sdk.callback;

/**
 * The pay callback parameter of PayWith921.requestInitPay; the pay result goes through
 * com.third.base.SdkCallback, so it has no members.
 */
public interface PayCallback {
}

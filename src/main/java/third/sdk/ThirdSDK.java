package third.sdk;

import com.third.base.SdkCallback;

/**
 * Holds the modules' callback for the parts that are not handed it directly (PaymentNotify).
 */
public class ThirdSDK {

    private static ThirdSDK thirdSDK = null;
    private SdkCallback sdkCallback;

    private ThirdSDK() {
    }

    public static ThirdSDK getInstance() {
        // Locking on the class keeps two threads from creating two instances.
        synchronized (ThirdSDK.class) {
            if (thirdSDK == null) {
                thirdSDK = new ThirdSDK();
            }
        }
        return thirdSDK;
    }

    public SdkCallback getSdkCallback() {
        // null until setSdkCallback has been called.
        return sdkCallback;
    }

    public void setSdkCallback(SdkCallback sdkCallback) {
        this.sdkCallback = sdkCallback;
    }
}

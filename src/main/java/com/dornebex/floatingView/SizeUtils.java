/*
 * Measures the default display once, when constructed, and divides each side by the matching
 * design side, a square screen counting as landscape. For example, 2400 x 1080 gives scales
 * 2400/1920 = 1.25 and 1080/1080 = 1.0, and in portrait 1080 x 2400 gives 1.0 and 1.25.
 */
package com.dornebex.floatingView;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The screen's size in pixels and its scale against the design size (1920 x 1080, turned with the
 * screen).
 */
public class SizeUtils {

    private static final int DESIGN_LONG_SIDE = 1920;
    private static final int DESIGN_SHORT_SIDE = 1080;

    public int sysWidth;
    public int sysHeight;
    public float screenWidthScale;
    public float screenHeightScale;

    public SizeUtils(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        sysWidth = dm.widthPixels;
        sysHeight = dm.heightPixels;
        boolean landscape = sysWidth >= sysHeight;
        screenWidthScale = (float) sysWidth / (landscape ? DESIGN_LONG_SIDE : DESIGN_SHORT_SIDE);
        screenHeightScale = (float) sysHeight / (landscape ? DESIGN_SHORT_SIDE : DESIGN_LONG_SIDE);
    }
}

/*
 * Reads screen sizes straight from the resources' display metrics, so each value reflects the
 * current configuration.
 */
package com.galrerix.certificate.photo.ad;

import android.content.Context;

/**
 * Screen sizes for the ad slots, from the display metrics.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScreenWidthDp(Context context) {
        return px2dp(context, getScreenWidth(context));
    }

    /**
     * Divides by the density factor; for example 1080 px at density 3.0 gives 360 dp.
     */
    public static float px2dp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}

// Stand-in for the Pangle ad SDK's TTAdSdk: init and start always succeed; ads never fill.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    private static boolean ready = false;
    private static final TTAdManager adManager = new TTAdManager();

    private TTAdSdk() {
    }

    public static boolean init(Context context, TTAdConfig config) {
        return true;
    }

    public static void start(Callback callback) {
        ready = true;
        if (callback != null) {
            callback.success();
        }
    }

    public static boolean isSdkReady() {
        return ready;
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }

    /**
     * Does nothing here, whereas the real SDK applies the new config.
     */
    public static void updateAdConfig(TTAdConfig config) {
    }
}

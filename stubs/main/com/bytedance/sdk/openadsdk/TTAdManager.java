// Stand-in for the Pangle ad SDK's TTAdManager: hands out ad loaders that never fill.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}

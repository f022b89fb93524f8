/*
 * Wraps start-up of the openadsdk ad SDK for the app process. initAds builds the SDK config and
 * calls TTAdSdk.init until one call succeeds. It then reports readiness through the given
 * callback, either at once or after TTAdSdk.start. The personal-ads preference lives in the
 * ADNotice shared preferences and is passed to the SDK at init and again on every change through
 * setAdOpen.
 */
package com.galrerix.certificate.photo.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.galrerix.certificate.photo.App;
import com.galrerix.certificate.photo.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdSdkHelper {

    /**
     * Set from TTAdSdk.init's result, so a failed init is attempted again on the next initAds
     * call.
     */
    private static boolean initialized = false;

    private static TTAdConfig buildConfig() {
        return new TTAdConfig.Builder()
                .appId(AdConfig.getAdAppId())
                .directDownloadNetworkType()
                .data(buildPersonalAdsData(isAdOpen()))
                .allowShowNotify(true)
                .debug(false)
                .supportMultiProcess(false)
                .customController(new TTCustomController() {
                    @Override
                    public boolean alist() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseAndroidId() {
                        return false;
                    }

                    @Override
                    public boolean isCanUsePhoneState() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseWriteExternal() {
                        return false;
                    }
                })
                .build();
    }

    private static void initSdk(TTAdSdk.Callback callback) {
        if (!initialized) {
            initialized = TTAdSdk.init(App.getInstance(), buildConfig());
        }
        notifyWhenReady(callback);
    }

    private static void notifyWhenReady(final TTAdSdk.Callback callback) {
        // When the SDK is already ready the callback runs synchronously on the caller's thread;
        // otherwise it runs whenever start reports back.
        if (TTAdSdk.isSdkReady()) {
            if (callback != null) {
                callback.success();
            }
            return;
        }
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                if (callback != null) {
                    callback.success();
                }
            }

            @Override
            public void fail(int code, String msg) {
                if (callback != null) {
                    callback.fail(code, msg);
                }
            }
        });
    }

    public static TTAdManager getAdManager() {
        return TTAdSdk.getAdManager();
    }

    private static String buildPersonalAdsData(boolean personalAdsAllowed) {
        try {
            JSONArray data = new JSONArray();
            JSONObject item = new JSONObject();
            item.put("name", "personal_ads_type");
            // For example, true gives [{"name":"personal_ads_type","value":"1"}] and false gives
            // the same entry with value "0".
            item.put("value", personalAdsAllowed ? "1" : "0");
            data.put(item);
            return data.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, in which case the SDK gets an empty data string.
        return "";
    }

    public static boolean isAdOpen() {
        SharedPreferences prefs = App.getInstance()
                .getSharedPreferences("ADNotice", Context.MODE_PRIVATE);
        // Defaults to true, so personal ads stay on until setAdOpen(false) is called.
        return prefs.getBoolean("isOpen", true);
    }

    public static void initAds(TTAdSdk.Callback callback) {
        initSdk(callback);
    }

    /**
     * 判断初始化是否成功
     *
     * @return 是否完成
     */
    public static boolean isAdReady() {
        // Both checks are needed: initialized covers this class's init call, and isSdkReady covers
        // the SDK's own start.
        return initialized && TTAdSdk.isSdkReady();
    }


    /**
     * 是否为 vivo、小米或百度渠道
     */
    public static Boolean isSpecialChannel() {
        String channelName = App.getInstance().getString(R.string.channel_key);
        return "vivo".equals(channelName) || "xiaomi".equals(channelName) || "baidu".equals(channelName);
    }


    public static void setAdOpen(boolean isOpen) {
        App.getInstance().getSharedPreferences("ADNotice", Context.MODE_PRIVATE).edit()
                .putBoolean("isOpen", isOpen)
                .apply();
        // The new value is pushed to the running SDK as well as stored, so it applies without
        // initializing the SDK again.
        TTAdSdk.updateAdConfig(new TTAdConfig.Builder().data(buildPersonalAdsData(isOpen)).build());
    }
}

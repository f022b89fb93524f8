/*
 * Holds process-wide ad settings as static fields. They start as built-in defaults,
 * LauncherActivity overwrites them from the server response, and the banner and splash code read
 * them before each request.
 */
package com.galrerix.certificate.photo.ad;

import com.galrerix.certificate.photo.App;
import com.galrerix.certificate.photo.R;

/**
 * 穿山甲广告配置类（默认配置）
 */
public class AdConfig {

    /**
     * 广告模式
     */
    public static int adMode = 1;
    /**
     * 穿山甲appId
     */
    private static String adAppId = "YOUR_PANGLE_APP_ID";
    /**
     * 开屏广告 id
     */
    private static String splashCodeId = "YOUR_SPLASH_CODE_ID";


    /**
     * 横幅广告 id
     */
    private static String bannerCodeId = "YOUR_BANNER_CODE_ID";

    /**
     * 是否开启展示广告
     */
    public static boolean adEnabled = true;

    /**
     * 是否关闭广告
     */
    public static boolean adClosed = false;

    /**
     * Cleared by the launcher when the server's isShowSplashAd is 1, and checked before the splash
     * is loaded.
     */
    public static boolean splashEnabled = true;


    public static String getAdAppId() {
        return adAppId;
    }

    public static String getBannerCodeId() {
        return bannerCodeId;
    }

    public static String getSplashCodeId() {
        return splashCodeId;
    }

    /**
     * 是否华为渠道
     */
    public static boolean isHuawei() {
        // Compares the resource channel key, not ChannelConfig.channel, which the launcher may
        // replace.
        return "huawei".equals(App.getInstance().getString(R.string.channel_key));
    }


    public static void setAdAppId(String adAppId) {
        AdConfig.adAppId = adAppId;
    }

    public static void setSplashCodeId(String splashCodeId) {
        AdConfig.splashCodeId = splashCodeId;
    }

    public static void setVideoCodeId(String videoCodeId) {

    }

    public static void setDialogCodeId(String dialogCodeId) {
    }


    public static void setBannerCodeId(String bannerCodeId) {
        AdConfig.bannerCodeId = bannerCodeId;
    }
}

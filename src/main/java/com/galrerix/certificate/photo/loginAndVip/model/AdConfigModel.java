/*
 * Maps the JSON answer of the ad-config endpoint to plain fields read through getters. Both ad
 * slot ids and switches land here, and endpoints that answer with only a code are parsed into the
 * same class.
 */
package com.galrerix.certificate.photo.loginAndVip.model;

import androidx.annotation.Keep;

/**
 * Answer of api/queryAdIdByPackage (the ad ids and switches LauncherActivity applies); the other
 * plain-code answers (api/delAccount) are read through it too.
 */
@Keep
public class AdConfigModel {
    /**
     * For plain-code answers only this field is meaningful; the rest stay at their defaults.
     */
    private int code;
    private int status;
    /**
     * Each String field is null when the answer leaves it out.
     */
    private String adAppId;
    private String splashCodeId;
    private String videoCodeId;
    private String dialogCodeId;
    private String bannerCodeId;
    /**
     * The eight per-store string fields from here through honor are carried as received and are
     * not interpreted by this class.
     */
    private String xiaomi;
    private String oppo;
    private String vivo;
    private String baidu;
    private String huawei;
    private String three;
    private String tencent;
    private String honor;
    /**
     * The int switches are 0 when the answer leaves them out, so a missing key reads the same as
     * 0.
     */
    private int closeAd;
    private int vacationNormal;
    private int adGeneralMode;
    private int isShowSplashAd;
    /**
     * When present, it can replace ChannelConfig.channel.
     */
    private String umengId;

    public int getCode() {
        return code;
    }

    public int getStatus() {
        return status;
    }

    public String getAdAppId() {
        return adAppId;
    }

    public String getSplashCodeId() {
        return splashCodeId;
    }

    public String getVideoCodeId() {
        return videoCodeId;
    }

    public String getDialogCodeId() {
        return dialogCodeId;
    }

    public String getBannerCodeId() {
        return bannerCodeId;
    }

    public String getXiaomi() {
        return xiaomi;
    }

    public String getOppo() {
        return oppo;
    }

    public String getVivo() {
        return vivo;
    }

    public String getBaidu() {
        return baidu;
    }

    public String getHuawei() {
        return huawei;
    }

    public String getThree() {
        return three;
    }

    public String getTencent() {
        return tencent;
    }

    public String getHonor() {
        return honor;
    }

    public int getCloseAd() {
        return closeAd;
    }

    public int getVacationNormal() {
        return vacationNormal;
    }

    public int getAdGeneralMode() {
        return adGeneralMode;
    }

    public int getIsShowSplashAd() {
        return isShowSplashAd;
    }

    public String getUmengId() {
        return umengId;
    }
}

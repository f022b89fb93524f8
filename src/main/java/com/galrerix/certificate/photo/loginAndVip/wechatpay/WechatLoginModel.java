/*
 * Carries the openid and access_token from WeChat's token response; @Keep stops app shrinking from
 * renaming the fields, so they keep matching the response keys.
 */
package com.galrerix.certificate.photo.loginAndVip.wechatpay;

import androidx.annotation.Keep;

/**
 * WeChat's answer to the OAuth access_token request.
 */
@Keep
public class WechatLoginModel {
    private String openid;
    private String access_token;

    public String getOpenid() {
        return openid;
    }

    public String getAccess_token() {
        return access_token;
    }
}

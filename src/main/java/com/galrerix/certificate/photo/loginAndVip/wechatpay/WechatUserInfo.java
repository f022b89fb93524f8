package com.galrerix.certificate.photo.loginAndVip.wechatpay;

import androidx.annotation.Keep;

/**
 * WeChat's answer to the userinfo request; errcode is set only on failure.
 */
@Keep
public class WechatUserInfo {
    private String openid;
    private String nickname;
    private String errcode;

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getErrcode() {
        return errcode;
    }
}

/*
 * Carries the account fields that the server returns and that UserManager stores as JSON. Setters
 * let screens change a field before the whole object is saved again.
 */
package com.galrerix.certificate.photo.loginAndVip.model;

import androidx.annotation.Keep;

/**
 * The account as the server sends it (obj of ApiModel). loginType "1" is an account login;
 * isVip 1 marks a member, vipType "0" a long-term one.
 */
@Keep
public class User {
    private String id;
    private String username;
    private String nickName;
    /**
     * After a password change, this holds the MD5 hex of the new password, written by
     * ChangePasswordActivity before login saves the user.
     */
    private String password;
    private String loginType;
    /**
     * Defaults to 0; UserManager.isVip treats only 1 as a member, and markVipExpired writes 0
     * here.
     */
    private int isVip;
    /**
     * Compared as a string, so "0" and 0 sent as a number are not the same to VipTypeNames.
     */
    private String vipType;
    /**
     * Kept as a string and replaced together with isVip and vipType by loadUserAndRefresh.
     */
    private String vipDay;

    /**
     * A null id makes UserManager.getUserId return an empty string.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public String getVipType() {
        return vipType;
    }

    public void setVipType(String vipType) {
        this.vipType = vipType;
    }

    public String getVipDay() {
        return vipDay;
    }

    public void setVipDay(String vipDay) {
        this.vipDay = vipDay;
    }
}

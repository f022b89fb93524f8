package com.galrerix.certificate.photo.loginAndVip.model;

import androidx.annotation.Keep;

/**
 * Answer of the account endpoints: code 200 on success, obj the user.
 */
@Keep
public class ApiModel {
    private int code;
    private String msg;
    private User obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public User getObj() {
        return obj;
    }
}

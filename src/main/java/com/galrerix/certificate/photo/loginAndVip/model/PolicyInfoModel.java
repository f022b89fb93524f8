package com.galrerix.certificate.photo.loginAndVip.model;

import androidx.annotation.Keep;

/**
 * Answer of api/getPolicyInfo: obj.pageUrl is the page under the server's m/ folder.
 */
@Keep
public class PolicyInfoModel {
    private int code;
    private Obj obj;

    public int getCode() {
        return code;
    }

    public Obj getObj() {
        return obj;
    }

    @Keep
    public static class Obj {
        private String pageUrl;

        public String getPageUrl() {
            return pageUrl;
        }
    }
}

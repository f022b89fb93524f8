package com.galrerix.certificate.photo.loginAndVip.model;

import androidx.annotation.Keep;

/**
 * Answer of api/vip/queryVipCardConfig: obj.imageUrl is the picture of the VIP promotion.
 */
@Keep
public class VipCardConfigModel {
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
        private String imageUrl;

        public String getImageUrl() {
            return imageUrl;
        }
    }
}

package com.galrerix.certificate.photo.common;

public class VipTypeNames {

    /**
     * Type "0" is the long-term membership (UserActivity shows 长期 for its days); every other
     * type is shown as 会员.
     */
    public static String getVipTypeName(String vipType) {
        if ("0".equals(vipType)) {
            return "永久会员";
        }
        return "会员";
    }
}

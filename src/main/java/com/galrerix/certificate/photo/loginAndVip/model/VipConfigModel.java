package com.galrerix.certificate.photo.loginAndVip.model;

import androidx.annotation.Keep;

import java.util.List;

/**
 * Answer of api/queryVipPriceByKey: obj is the list of plans.
 */
@Keep
public class VipConfigModel {
    private int code;
    private List<VipGoodsModel> obj;

    public int getCode() {
        return code;
    }

    public List<VipGoodsModel> getObj() {
        return obj;
    }
}

/*
 * Holds one VIP plan parsed from the plan list; it is Serializable so it can be put into a Bundle.
 */
package com.galrerix.certificate.photo.loginAndVip.model;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * One VIP plan. isSelect 1 marks the plan selected first.
 */
@Keep
public class VipGoodsModel implements Serializable {
    private String accName;
    /**
     * BasePayActivity sends this string as total_amount and exposes it as selectedPrice.
     */
    private String zPrice;
    private String zPaperWork;
    private String paperWork;
    private String productPrice;
    private String productOriginalPrice;
    /**
     * When no plan has 1, BasePayActivity falls back to the first plan in the list.
     */
    private int isSelect;

    public String getAccName() {
        return accName;
    }

    public String getZPrice() {
        return zPrice;
    }

    public String getZPaperWork() {
        return zPaperWork;
    }

    public String getPaperWork() {
        return paperWork;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getProductOriginalPrice() {
        return productOriginalPrice;
    }

    public int getIsSelect() {
        return isSelect;
    }
}

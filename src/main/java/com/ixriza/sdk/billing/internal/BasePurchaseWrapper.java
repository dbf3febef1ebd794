/*
 * Wraps a store purchase object of type T; subclasses read the order, product, receipt and
 * signature out of it, while the cached PayInfo and the product type are set from outside after
 * construction.
 */
package com.ixriza.sdk.billing.internal;

import com.ixriza.sdk.billing.model.PayInfo;

import java.util.Collections;
import java.util.List;

/** A store's purchase as the SDK reports it, with the PayInfo the game cached for its order. */
public abstract class BasePurchaseWrapper<T> {
    protected T purchase;
    private PayInfo payInfo;
    private int productType;

    public BasePurchaseWrapper(T purchase) {
        this.purchase = purchase;
    }

    public T getPurchase() {
        return purchase;
    }

    public PayInfo getPayInfo() {
        // Never returns null: an unset PayInfo reads as a new empty one, so callers can use its
        // getters without a check.
        return payInfo == null ? PayInfo.empty() : payInfo;
    }

    public void setPayInfo(PayInfo payInfo) {
        this.payInfo = payInfo;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public List<String> getProductIds() {
        // The list holds exactly one element, whatever getProductId returns, null included.
        return Collections.singletonList(getProductId());
    }

    public abstract int getPayChannel();

    public abstract String getGameOrderSn();

    public abstract String getOrderId();

    public abstract String getProductId();

    public abstract String getReceiptData();

    public abstract String getSignature();

    public abstract boolean isRewardOrder();

    public abstract boolean shouldCache();
}

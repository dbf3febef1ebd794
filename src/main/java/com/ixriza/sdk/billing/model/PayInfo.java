/*
 * Holds one purchase request's order number, product id, product type and pay channel. Instances
 * start empty and are filled through setters, and equality compares all four fields.
 */
package com.ixriza.sdk.billing.model;

import java.util.Objects;

/** What the game asked to buy: its order, the product and its type, and the pay channel. */
public class PayInfo {
    private String gameOrderSn;
    /**
     * Starts as "", but the setter can still store null; the getter maps that back to "".
     */
    private String productId = "";
    private int productType;
    private int payChannel;

    public static PayInfo empty() {
        return new PayInfo();
    }

    public String getGameOrderSn() {
        return gameOrderSn;
    }

    public void setGameOrderSn(String gameOrderSn) {
        this.gameOrderSn = gameOrderSn;
    }

    public String getProductId() {
        return productId == null ? "" : productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public int getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(int payChannel) {
        this.payChannel = payChannel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PayInfo)) return false;
        PayInfo other = (PayInfo) o;
        // Compares productId through the getter, so a null id and "" count as equal. hashCode uses
        // the getter too, which keeps the two methods consistent.
        return productType == other.productType && payChannel == other.payChannel
                && Objects.equals(gameOrderSn, other.gameOrderSn) && Objects.equals(getProductId(), other.getProductId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(gameOrderSn, getProductId(), productType, payChannel);
    }
}

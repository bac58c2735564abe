package com.baidu.mapapi.search.core;

/**
 * Stand-in for the Baidu search SDK's TaxiInfo: what a taxi over the trip costs (yuan).
 */
public class TaxiInfo {

    private final float startPrice, totalPrice;

    public TaxiInfo(float startPrice, float totalPrice) {
        this.startPrice = startPrice;
        this.totalPrice = totalPrice;
    }

    public float getStartPrice() {
        return startPrice;
    }

    public float getTotalPrice() {
        return totalPrice;
    }
}

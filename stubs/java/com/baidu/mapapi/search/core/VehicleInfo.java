package com.baidu.mapapi.search.core;

/**
 * Stand-in for the Baidu search SDK's VehicleInfo: the line a ride takes and its fare (yuan).
 */
public class VehicleInfo {

    private final String title;
    private final int totalPrice;

    public VehicleInfo(String title, int totalPrice) {
        this.title = title;
        this.totalPrice = totalPrice;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalPrice() {
        return totalPrice;
    }
}

package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for AMap's location fix (see AMapLocationClient): a platform Location with AMap's error
 * code (0 is success) and the address the client looked up.
 */
public class AMapLocation extends Location {

    public static final int LOCATION_TYPE_GPS = 1;

    private int errorCode;
    private String errorInfo = "success";
    private String address = "";
    private String road = "";

    public AMapLocation(Location location) {
        super(location);
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    void setAddress(String address, String road) {
        this.address = address;
        this.road = road;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public int getLocationType() {
        return errorCode == 0 ? LOCATION_TYPE_GPS : 0;
    }

    public String getAddress() {
        return address;
    }

    public String getRoad() {
        return road;
    }
}

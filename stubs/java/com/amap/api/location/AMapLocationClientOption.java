package com.amap.api.location;

/**
 * Stand-in for AMap's location options (see AMapLocationClient). Killing the process and Wi-Fi scans
 * concern AMap's own service, which the stand-in has not; they are only kept.
 */
public class AMapLocationClientOption {

    /**
     * Only Hight_Accuracy is defined here, while AMap also offers Battery_Saving and
     * Device_Sensors; the mode is only stored, and AMapLocationClient always asks the platform's
     * GPS provider whatever mode is set.
     */
    public enum AMapLocationMode {Hight_Accuracy}

    private boolean killProcess;
    private boolean mockEnable;
    private boolean onceLocation;
    private boolean wifiActiveScan = true;
    private boolean needAddress = true;
    private long interval = 2000;
    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;

    public AMapLocationClientOption setKillProcess(boolean killProcess) {
        this.killProcess = killProcess;
        return this;
    }

    public AMapLocationClientOption setMockEnable(boolean mockEnable) {
        this.mockEnable = mockEnable;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public void setWifiActiveScan(boolean wifiActiveScan) {
        this.wifiActiveScan = wifiActiveScan;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    /**
     * Any value is kept unchecked and handed to the platform's requestLocationUpdates as the
     * minimum time between fixes, in milliseconds.
     */
    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    boolean isMockEnable() {
        return mockEnable;
    }

    boolean isOnceLocation() {
        return onceLocation;
    }

    boolean isNeedAddress() {
        return needAddress;
    }

    long getInterval() {
        return interval;
    }
}

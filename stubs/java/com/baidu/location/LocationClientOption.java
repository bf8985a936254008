// Stand-in for the Baidu location SDK's LocationClientOption: only the scan span is used (GPS update interval).
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {Hight_Accuracy}

    private int scanSpan = 1000;

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    /**
     * These setters ignore their argument, whereas the real SDK applies each one, for example the
     * coordinate type of the fixes it returns.
     */
    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setWifiCacheTimeOut(int timeOut) {
    }

    public void setEnableSimulateGps(boolean enable) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }
}

// Stand-in for the Baidu location SDK's LocationClientOption (request settings); of these only the address
// setting changes what the stand-in reports.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    boolean isNeedAddress;

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    /**
     * Ignored here; the SDK repeats fixes at spans of 1000 ms or more.
     */
    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setLocationMode(LocationMode locationMode) {
    }
}

// Stand-in for the Baidu location SDK's options: the provider to use and the update interval.
package com.baidu.location;

public class LocationClientOption {
    boolean mOpenGps;
    int mScanSpan;

    public void setOpenGps(boolean openGps) {
        mOpenGps = openGps;
    }

    /** Fixes come from the phone as they are: no coordinate system is converted. */
    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }
}

// Stand-in for the Baidu map SDK's GeoPoint: a position in microdegrees.
package com.baidu.platform.comapi.basestruct;

public class GeoPoint {
    private final int mLatitudeE6;
    private final int mLongitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        mLatitudeE6 = latitudeE6;
        mLongitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return mLatitudeE6;
    }

    public int getLongitudeE6() {
        return mLongitudeE6;
    }

    @Override
    public String toString() {
        return mLatitudeE6 / 1E6 + ", " + mLongitudeE6 / 1E6;
    }
}

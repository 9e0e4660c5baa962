// Stand-in for the Baidu map SDK's MyLocationOverlay: shows the phone's position as a row; a tap
// on it reaches dispatchTap().
package com.baidu.mapapi.map;

import android.view.View;
import android.widget.LinearLayout;

public class MyLocationOverlay extends Overlay {
    public enum LocationMode {
        NORMAL
    }

    private final MapView mMapView;
    private LocationData mData;

    public MyLocationOverlay(MapView mapView) {
        mMapView = mapView;
    }

    public void setData(LocationData data) {
        mData = data;
        mMapView.refresh();
    }

    /**
     * The mode is ignored in this stub, unlike the Baidu SDK, where it changes how the location is
     * shown.
     */
    public void setLocationMode(LocationMode mode) {
    }

    protected boolean dispatchTap() {
        return false;
    }

    @Override
    void show(MapView mapView, LinearLayout rows) {
        if (mData != null) {
            mapView.addRow("My location " + mData.latitude + ", " + mData.longitude + " \u00b1" + mData.accuracy + " m",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dispatchTap();
                        }
                    });
        }
    }
}

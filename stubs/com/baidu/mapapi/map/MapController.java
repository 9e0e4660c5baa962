// Stand-in for the Baidu map SDK's MapController: keeps the map's centre and zoom and shows them.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
    private final MapView mMapView;
    private GeoPoint mCenter = new GeoPoint(0, 0);
    private float mZoom;

    MapController(MapView mapView) {
        mMapView = mapView;
    }

    public void enableClick(boolean enable) {
        mMapView.setClickable(enable);
    }

    public void setZoom(float zoom) {
        mZoom = zoom;
        mMapView.refresh();
    }

    public void setCenter(GeoPoint point) {
        mCenter = point;
        mMapView.refresh();
    }

    public void animateTo(GeoPoint point) {
        setCenter(point);
    }

    GeoPoint getCenter() {
        return mCenter;
    }

    float getZoom() {
        return mZoom;
    }
}

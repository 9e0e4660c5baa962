// Stand-in for the Baidu map SDK's PopupOverlay: shows one view on the map until hidden.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay {
    public interface PopupClickListener {
        void onClickedPopup(int index);
    }

    private final MapView mMapView;

    public PopupOverlay(MapView mapView, PopupClickListener listener) {
        mMapView = mapView;
    }

    public void showPopup(View view, GeoPoint point, int yOffset) {
        mMapView.showPopup(view);
    }

    public void hidePop() {
        mMapView.hidePopup();
    }
}

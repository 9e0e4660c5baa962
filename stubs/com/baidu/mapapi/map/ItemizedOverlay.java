// Stand-in for the Baidu map SDK's ItemizedOverlay: a list of items, each shown as a row that
// reaches onTap(index) when tapped.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay extends Overlay {
    private final List<OverlayItem> mItems = new ArrayList<OverlayItem>();
    private final MapView mMapView;

    /**
     * The marker is dropped in this stub, while the Baidu overlay draws it for every item that has
     * no marker of its own.
     */
    public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        mMapView = mapView;
    }

    public void addItem(OverlayItem item) {
        mItems.add(item);
        mMapView.refresh();
    }

    public void removeAll() {
        mItems.clear();
        mMapView.refresh();
    }

    public OverlayItem getItem(int index) {
        return mItems.get(index);
    }

    protected boolean onTap(int index) {
        return false;
    }

    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }

    @Override
    void show(MapView mapView, LinearLayout rows) {
        for (int i = 0; i < mItems.size(); i++) {
            final int index = i;
            OverlayItem item = mItems.get(i);
            mapView.addRow(item.getTitle() + " @ " + item.getPoint(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTap(index);
                }
            });
        }
    }
}

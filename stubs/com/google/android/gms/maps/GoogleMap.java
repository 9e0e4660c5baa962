// Stand-in for Google Maps' GoogleMap. It renders no tiles: it shows, as plain text rows, the map
// type, the camera's target and zoom, and each marker's title and position, with a my-location
// button while that layer is on.
package com.google.android.gms.maps;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    private final LinearLayout mView;
    private final UiSettings mUiSettings = new UiSettings(this);
    private final List<MarkerOptions> mMarkers = new ArrayList<MarkerOptions>();
    private int mMapType = MAP_TYPE_NORMAL;
    private CameraUpdate mCamera;
    private boolean mMyLocationEnabled;
    private OnMyLocationButtonClickListener mMyLocationListener;

    GoogleMap(LinearLayout view) {
        mView = view;
        refresh();
    }

    public void clear() {
        mMarkers.clear();
        refresh();
    }

    public void addMarker(MarkerOptions options) {
        mMarkers.add(options);
        refresh();
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update;
        refresh();
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        refresh();
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        mMyLocationListener = listener;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMapType(int type) {
        mMapType = type;
        refresh();
    }

    void refresh() {
        mView.removeAllViews();
        // Any type other than satellite or hybrid is shown as a normal map here.
        addRow(mMapType == MAP_TYPE_SATELLITE ? "Satellite map"
                : mMapType == MAP_TYPE_HYBRID ? "Hybrid map" : "Normal map");
        if (mCamera != null) {
            addRow("Camera " + mCamera.mTarget + ", zoom " + mCamera.mZoom);
        }
        for (MarkerOptions marker : mMarkers) {
            addRow(marker.toString());
        }
        if (mMyLocationEnabled) {
            Button button = new Button(mView.getContext());
            button.setText("My location");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMyLocationListener != null) {
                        // The return value is ignored; the real map moves the camera to the user's
                        // location when it is false.
                        mMyLocationListener.onMyLocationButtonClick();
                    }
                }
            });
            mView.addView(button);
        }
        if (mUiSettings.mZoomControlsEnabled) {
            addRow("+ / -");
        }
    }

    private void addRow(String text) {
        TextView row = new TextView(mView.getContext());
        row.setText(text);
        mView.addView(row);
    }
}

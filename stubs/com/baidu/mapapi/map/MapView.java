// Stand-in for the Baidu map SDK's MapView. It renders no tiles: it shows, as plain text rows,
// the map mode, the centre and zoom, each overlay's items and an open popup. A tap on an item's
// row reaches ItemizedOverlay.onTap(index); a tap elsewhere on the map reaches
// ItemizedOverlay.onTap(GeoPoint, MapView) with the map's centre.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends LinearLayout {
    private final MapController mController = new MapController(this);
    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private final LinearLayout mRows;
    private boolean mSatellite;
    private View mPopup;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mRows = new LinearLayout(context);
        mRows.setOrientation(VERTICAL);
        addView(mRows);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
                    if (overlay instanceof ItemizedOverlay
                            && ((ItemizedOverlay) overlay).onTap(mController.getCenter(), MapView.this)) {
                        break;
                    }
                }
            }
        });
        refresh();
    }

    public MapController getController() {
        return mController;
    }

    public List<Overlay> getOverlays() {
        return mOverlays;
    }

    /**
     * Nothing is shown in this stub, while the Baidu MapView shows its built-in zoom buttons when
     * this is set true.
     */
    public void setBuiltInZoomControls(boolean on) {
    }

    public void setSatellite(boolean satellite) {
        mSatellite = satellite;
    }

    public void refresh() {
        mRows.removeAllViews();
        addRow(mSatellite ? "Satellite map" : "Normal map", null);
        GeoPoint centre = mController.getCenter();
        addRow("Centre " + centre + ", zoom " + mController.getZoom(), null);
        for (Overlay overlay : mOverlays) {
            overlay.show(this, mRows);
        }
    }

    TextView addRow(String text, OnClickListener onTap) {
        TextView row = new TextView(getContext());
        row.setText(text);
        if (onTap != null) {
            row.setOnClickListener(onTap);
        }
        mRows.addView(row);
        return row;
    }

    void showPopup(View view) {
        hidePopup();
        mPopup = view;
        addView(view);
    }

    void hidePopup() {
        if (mPopup != null) {
            removeView(mPopup);
            mPopup = null;
        }
    }

    public void onPause() {
    }

    public void onResume() {
        refresh();
    }

    public void destroy() {
        mOverlays.clear();
        removeAllViews();
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("baidu.map.satellite", mSatellite);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mSatellite = savedInstanceState.getBoolean("baidu.map.satellite", mSatellite);
        refresh();
    }
}

// Stand-in for the Baidu map SDK's Overlay: something a MapView holds and shows.
package com.baidu.mapapi.map;

import android.widget.LinearLayout;

public abstract class Overlay {
    /** Adds this overlay's rows to the map's plain view. */
    abstract void show(MapView mapView, LinearLayout rows);
}

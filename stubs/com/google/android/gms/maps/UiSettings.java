// Stand-in for Google Maps' UiSettings: whether the zoom buttons show.
package com.google.android.gms.maps;

public final class UiSettings {
    private final GoogleMap mMap;
    boolean mZoomControlsEnabled = true;

    UiSettings(GoogleMap map) {
        mMap = map;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
        mMap.refresh();
    }
}

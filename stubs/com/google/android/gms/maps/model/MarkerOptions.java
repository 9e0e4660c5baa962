// Stand-in for Google Maps' MarkerOptions: a marker's position and title.
package com.google.android.gms.maps.model;

public class MarkerOptions {
    private LatLng mPosition;
    private String mTitle;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    @Override
    public String toString() {
        return mTitle + " @ " + mPosition;
    }
}

// Stand-in for Google Play services' LocationClient. It hands on to Android's LocationManager:
// connect reports onConnected, requestLocationUpdates asks GPS (high accuracy) or the network
// provider for fixes at the request's interval, and disconnect ends them.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient {
    private final LocationManager mLocationManager;
    private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
    private final Map<LocationListener, android.location.LocationListener> mUpdates =
            new HashMap<LocationListener, android.location.LocationListener>();

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
            GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        // The failure listener is dropped, so no failure is ever reported, unlike Play services.
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mCallbacks = callbacks;
    }

    public void connect() {
        // Reports the connection at once and synchronously, unlike the real client, which connects
        // asynchronously.
        mCallbacks.onConnected(null);
    }

    public void disconnect() {
        for (android.location.LocationListener forward : mUpdates.values()) {
            mLocationManager.removeUpdates(forward);
        }
        mUpdates.clear();
    }

    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // The fastest interval is ignored here, unlike in Play services.
        String provider = request.mPriority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        mLocationManager.requestLocationUpdates(provider, request.mInterval, 0, forward, Looper.getMainLooper());
        mUpdates.put(listener, forward);
    }
}

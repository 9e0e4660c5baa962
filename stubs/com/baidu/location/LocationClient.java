// Stand-in for the Baidu location SDK's LocationClient. It hands on to Android's LocationManager:
// start and stop begin and end the client (with updates every scan span of 1 s or more), and
// requestLocation asks the provider for one fresh fix. Fixes reach the registered listeners.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final LocationManager mLocationManager;
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final LocationListener mFixListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
                listener.onReceiveLocation(new BDLocation(location));
            }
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

    public LocationClient(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    private String provider() {
        return mOption.mOpenGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
    }

    public void start() {
        mStarted = true;
        if (mOption.mScanSpan >= 1000) {
            mLocationManager.requestLocationUpdates(provider(), mOption.mScanSpan, 0, mFixListener,
                    Looper.getMainLooper());
        }
    }

    public void stop() {
        mStarted = false;
        mLocationManager.removeUpdates(mFixListener);
    }

    public boolean isStarted() {
        return mStarted;
    }

    /**
     * This stub returns only 0, or 1 when not started, and checks no listeners, while the Baidu
     * SDK also returns other codes, such as 2 when no listener is registered.
     */
    public int requestLocation() {
        if (!mStarted) {
            return 1;
        }
        mLocationManager.requestSingleUpdate(provider(), mFixListener, Looper.getMainLooper());
        return 0;
    }
}

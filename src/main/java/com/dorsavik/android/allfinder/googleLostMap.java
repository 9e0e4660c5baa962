/*
 * Shows a map with one marker for each lost record in the database, then centres the camera on the
 * last marker or, when there are none, on the device's last known location. setUpMapIfNeeded runs
 * on create and again on every resume, so markers are cleared and reloaded from the database each
 * time the activity returns to the front. A LocationClient is connected in onResume and
 * disconnected in onPause; once connected it requests high-accuracy updates, which are only
 * logged. Buttons switch the map type or open recordListActivity.
 */
package com.dorsavik.android.allfinder;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorsavik.android.allfinder.database.LostRecordDBManager;
import com.dorsavik.android.allfinder.database.LostRecordData;
import com.dorsavik.android.allfinder.utility.DebugLogger;

import java.util.List;

public class googleLostMap extends FragmentActivity implements 
	LocationListener,
	GooglePlayServicesClient.ConnectionCallbacks,
	GooglePlayServicesClient.OnConnectionFailedListener,
	GoogleMap.OnMyLocationButtonClickListener { 
	private static final String TAG = "googleLostMap";

    private Context mContext;
	private GoogleMap mMap;
	private UiSettings mUiSettings;
	private Button mNormalButton;
	private Button mSatalliteButton;
	private Button mHybridButton;
	private Button mRecordListButton;

	private LostRecordDBManager mLostRecordDB;
	private List<LostRecordData> mLostList; 
    private LocationClient mLocationClient;
    /**
     * Shared by every connection: updates every 5000 ms, accepted as often as 16 ms apart, at high
     * accuracy; each update goes to onLocationChanged, which only logs it.
     */
    private static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(5000)         // 5 seconds
            .setFastestInterval(16)    // 16ms = 60fps
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.google_map);
        mContext = this;
        
        // Runs before the buttons are wired and again in onResume, so markers are drawn at
        // creation and redrawn on each resume.
        setUpMapIfNeeded();
        mNormalButton = (Button) findViewById(R.id.google_normal);
        mSatalliteButton = (Button) findViewById(R.id.google_satallite);
        mHybridButton = (Button) findViewById(R.id.google_hybrid);
        mRecordListButton = (Button) findViewById(R.id.google_recordListButton);

        mNormalButton.setOnClickListener(btnClickListener);
        mSatalliteButton.setOnClickListener(btnClickListener);
        mHybridButton.setOnClickListener(btnClickListener);
        mRecordListButton.setOnClickListener(btnClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Order matters: the client must exist before connect(), and setZoomButtonsDisabled needs
        // mUiSettings, which setUpMapIfNeeded sets only when a map was obtained.
        setUpMapIfNeeded();
        setUpLocationClientIfNeeded();
        setZoomButtonsDisabled();
        mLocationClient.connect();
    }

    @Override
    public void onPause() {
        super.onPause();
		// Disconnecting ends the updates requested in onConnected; the connect() in the next
		// onResume starts them again.
		if (mLocationClient != null) {
			mLocationClient.disconnect();
		}       
    }

    /**
     * The client is built once and reused, so repeated resumes reconnect the same instance.
     */
    private void setUpLocationClientIfNeeded() {
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(
                    getApplicationContext(),
                    this,  // ConnectionCallbacks
                    this); // OnConnectionFailedListener
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        DebugLogger.i(TAG, "Location = " + location);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Updates can only be requested on a connected client, so this is done in the connection
        // callback rather than in onResume.
        mLocationClient.requestLocationUpdates(
                REQUEST,
                this);  // LocationListener
    }

    @Override
    public void onDisconnected() {
        // Do nothing
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Do nothing
    }
    
    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false lets the map run its default action of moving the camera to the user's
        // position.
        return false;
    }
    
    private void setUpMapIfNeeded() {
    	 DebugLogger.d(TAG,"setUpMapIfNeeded");
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        }
       // Kept separate from the null check above so markers are reloaded on every call, not only
       // the first; if getMap() gave null, nothing is set up and the buttons report it through
       // checkReady.
       if(mMap != null) {
    	    DebugLogger.d(TAG,"mMap != null");
            setUpMap();
            mMap.setMyLocationEnabled(true);
            mMap.setOnMyLocationButtonClickListener(this);
            mUiSettings = mMap.getUiSettings();
        }
    }

    private void setUpMap() {
    	DebugLogger.d(TAG,"setUpMap");
        overlayAddItem();
    }

    /**
     * Picks the camera target: with records, the last one read (two records at A then B puts the
     * camera on B); with none, the last known location, or (0,0) if that is null.
     */
    private void overlayAddItem() {
        DebugLogger.d(TAG,"overlayAddItem");
    	Location mLocation = getLostLocation();
    	LatLng mLatLng = new LatLng(0, 0);
    	if(mLocation != null) {
    		DebugLogger.d(TAG,"mLocation != null");
        	mLatLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
    	}
    	else {
    		DebugLogger.d(TAG,"mLocation == null");
    		mLatLng = new LatLng(0, 0);
    	}
        
        // Clearing first keeps repeated resumes from stacking duplicate markers.
        mMap.clear();
        
        // The whole table is read into memory and the manager closed before any marker is added.
        mLostRecordDB = new LostRecordDBManager(this);
        mLostList = mLostRecordDB.findAll();        
        mLostRecordDB.closeDB();

        int iNum = 0;
        for(LostRecordData mLostRecord : mLostList) {
        	DebugLogger.d(TAG,mLostRecord.toString());
        	
        	DebugLogger.d(TAG,"getLatitude: " + mLostRecord.getLatitude());
        	DebugLogger.d(TAG,"getLongitude: " + mLostRecord.getLongitude());
        	
        	double mLat = Double.valueOf(mLostRecord.getLatitude());
        	double mLon = Double.valueOf(mLostRecord.getLongitude());
        	
        	DebugLogger.d(TAG,"getLatitude: " + mLat);
        	DebugLogger.d(TAG,"getLongitude: " + mLon);
        	
        	// Overwritten on every pass, so after the loop it holds the position of the last
        	// record.
        	mLatLng = new LatLng(mLat, mLon);
        	String mTitle = mLostRecord.getLostDevName()+"\n"+mLostRecord.getLostTime();
        	mMap.addMarker(new MarkerOptions()
					    .position(mLatLng)
					    .title(mTitle));
        	iNum++;
        }
        
        // No markers were added, so the camera falls back to the device location computed at the
        // top.
        if(iNum == 0) {
			
        	if(mLocation != null) {
				DebugLogger.d(TAG,"mLocation != null");
	        	mLatLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
	    	}
	    	else {
	    		DebugLogger.d(TAG,"mLocation == null");
	    		mLatLng = new LatLng(0, 0);
	    	}
		}
        
        // Zoom level 16 is used for both the record and fallback targets.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 16));
    }
    
    /**
     * Returns null when the GPS provider is switched off in settings; otherwise asks for the best
     * enabled provider matching fine accuracy, low power, cost allowed and no altitude or bearing,
     * and returns that provider's last cached fix, which can itself be null.
     */
    private Location getLostLocation() {
    	if(!getGpsEnable()) {
    		DebugLogger.i(TAG, "gps is close");
    		return null;
    	}
    	DebugLogger.i(TAG, "getLostLocationabcd");
    	
		 Criteria criteria = new Criteria(); 
		  
		  //获取最佳的定位标准
		 DebugLogger.i(TAG, "ab");
		  criteria.setAccuracy(Criteria.ACCURACY_FINE);
		 DebugLogger.i(TAG, "cd");
		  criteria.setAltitudeRequired(false);// 使用海拔
		 DebugLogger.i(TAG, "ef");
		  criteria.setBearingRequired(false);//使用方位
		 DebugLogger.i(TAG, "gh");
		  criteria.setCostAllowed(true);//配置费用
		 DebugLogger.i(TAG, "hi");
		  criteria.setPowerRequirement(Criteria.POWER_LOW);// 设置电源要求
		 DebugLogger.i(TAG, "xd");
		  //获取位置管理者管理位置信息
		  LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);//提供常量，获取系统服务
		 DebugLogger.i(TAG, "ooo");
		  //获取最适合标准的定位提供者
		  String provider = lm.getBestProvider(criteria, true);
		 DebugLogger.i(TAG, "aaaa");
		  //通过最适合标准的定位提供者获取位置信息
		  Location location = lm.getLastKnownLocation(provider);
		 DebugLogger.i(TAG, "afd");
		    	
    	return location;
    }
    
    private boolean getGpsEnable(){
        // Checks only the GPS provider, so a device with just network location enabled counts as
        // off here.
        return Settings.Secure.isLocationProviderEnabled(getContentResolver(), LocationManager.GPS_PROVIDER);
    }
   
    /**
     * Shows the map_not_ready toast and returns false when no map was obtained; every map-type
     * change and the zoom setting go through it.
     */
    private boolean checkReady() {
        if (mMap == null) {
            Toast.makeText(this, R.string.map_not_ready, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * The map-type cases are guarded by checkReady; opening the record list works even without a
     * map.
     */
    View.OnClickListener btnClickListener = new View.OnClickListener() {
    	public void onClick(View v) {
    		switch (v.getId()) {
    		case R.id.google_normal:
    			if (checkReady()) {
    				mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    			}
    			break;
    		case R.id.google_satallite:
    			if (checkReady()) {
    				mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
    			}
    			break;
    		case R.id.google_hybrid:
    			if (checkReady()) {
    				mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
    			}
    			break;
    		case R.id.google_recordListButton:
    			displayRecordList();
    			break;
    		default:
    			break;
    		}
    	}
    };
    
    public void displayRecordList() {
    	DebugLogger.d(TAG,"displayRecordList");
        Intent  intent = new Intent();
        // The list screen saves its edits in its own onPause, which runs before this activity
        // resumes and reloads the markers.
        intent.setClass(googleLostMap.this, recordListActivity.class);
        Bundle bl = new Bundle();
        intent.putExtras(bl);
        startActivity(intent);
    }
    
    /**
     * Called on each resume, after setUpMapIfNeeded has had the chance to set mUiSettings.
     */
    public void setZoomButtonsDisabled() {
         if (checkReady()) {
             mUiSettings.setZoomControlsEnabled(false);
         }
     }

}

/*
 * Shows each stored lost record as a marker on a map and tracks the user's own position. onCreate
 * sets up the map manager, view, buttons and both overlays. Each onResume reloads the markers from
 * the database and starts a fresh location client, then centres on the last record or schedules an
 * automatic locate after two seconds. onPause stops the client and cancels that task. Fixes reach
 * MyLocationListenner, which updates the position overlay and moves the map only when a flag asks
 * for it. Tapping a marker shows its title in a popup.
 */
package com.dorsavik.android.allfinder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dorsavik.android.allfinder.database.LostRecordDBManager;
import com.dorsavik.android.allfinder.database.LostRecordData;
import com.dorsavik.android.allfinder.utility.DebugLogger;

import java.util.List;

public class baiduLostMap extends Activity {

	final private static String TAG = "baiduLostMap";
	BMapManager mBMapMan = null;
	private MapView mMapView = null;
	/**
	 * Each resume gets a new client with myListener registered, and each pause stops and
	 * unregisters it.
	 */
	LocationClient mLocClient;
	// UI related 
	Button requestLocButton = null;
	Button recordListButton = null;
	private Button mNormalButton;
	private Button mSatalliteButton;
	
	private MapController mMapController = null;
	private MyOverlay mOverlay = null;
	private PopupOverlay pop = null;
	private Button button = null;
	/**
	 * Set by requestLocClick and cleared by the listener after the next fix, so only the fix that
	 * answers a request moves the map.
	 */
	boolean isRequest = false;
	boolean isFirstLoc = false;

	/**
	 * Reused for every fix: the listener overwrites its fields and passes it to the position
	 * overlay.
	 */
	LocationData locData = null;
	/**
	 * One listener instance, registered on each new client in initialLocation and removed in
	 * removeLoctaion.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	
	locationOverlay myLocationOverlay = null;
	
	/**
	 * Static, so every instance shares it; overlayAddItem resets and recounts it, and onResume
	 * uses it as the index bound for centring.
	 */
	private static int lostCount = 0;
	
	private Context mContext;
	// handle the delayed location 
	private Handler mHandler;
	
	// lost records shown on the map
	private List<LostRecordData> mLostList;
	private LostRecordDBManager mLostRecordDB;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugLogger.d(TAG,"onCreate");
		super.onCreate(savedInstanceState);
		mContext = this;
		// The map manager must be initialised before setContentView inflates the MapView.
		if (mBMapMan == null) {
			mBMapMan = new BMapManager(getApplicationContext());
			mBMapMan.init(new MyGeneralListener());
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.baidu_map);
		mMapView = (MapView) findViewById(R.id.bmapView);
		// use button as overlay button on map 
		mNormalButton = (Button) findViewById(R.id.normal);
		mSatalliteButton = (Button) findViewById(R.id.satallite);
		
		requestLocButton = (Button) findViewById(R.id.locationButton);
		recordListButton =(Button) findViewById(R.id.recordListButton);
		// One listener serves both buttons and dispatches on the view id; other ids do nothing.
		OnClickListener btnClickListener = new OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				
				case R.id.locationButton: {
					// Passing true sets isRequest, so the next fix animates the map to the user.
					requestLocClick(true);
				}
					break;
					
				case R.id.recordListButton: {
					// display all record list
					displayRecordList();
				}
					break;

				default:
					break;
			}
		}
	};
	requestLocButton.setOnClickListener(btnClickListener);
	recordListButton.setOnClickListener(btnClickListener);
		
		mMapController = mMapView.getController();
		mMapController.enableClick(true);
		mMapView.setBuiltInZoomControls(true);
		
		// initOverlay must run after the buttons are found, because it sets their enabled state,
		// and before the zoom check, because it loads the records and sets lostCount.
		initOverlay();
		initLocationOverlay();
		mHandler = new Handler();
		
		// Zoom in when there are lost records to show, otherwise show the whole map.
		if (lostCount>0) {
		// For example, three stored records give lostCount 3 and zoom 14; with none the zoom is 0.
		mMapController.setZoom(14);
		}
		else
		{
		mMapController.setZoom(0);
		}
	}
	
	// Check if the network is connected or not. 
	private boolean isNetConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A single connected network is enough; a null service or a null list counts as offline.
		if (cm != null) {
			NetworkInfo[] infos = cm.getAllNetworkInfo();
			if (infos != null) {
				for (NetworkInfo ni : infos) {
					if (ni.isConnected()) {
						return true;
					}
				}
			}
		}
		return false;
	}
			
	// request the location of user my themself 
	public void requestLocClick(boolean flagIsLocation) {
		// Check net status first
		if (!isNetConnected()) {
			Toast.makeText(mContext, R.string.no_net_connected, Toast.LENGTH_SHORT).show();
			return;
		}
		DebugLogger.d(TAG,"requestLocClick");
		
		isRequest = flagIsLocation;
		
		// Needs mLocClient non-null, which holds only between onResume and onPause. A client that
		// is still starting is not waited for: the fix that its start brings answers the request.
		DebugLogger.d(TAG,"requestLocClick a");
		if (mLocClient.isStarted()) {
			mLocClient.requestLocation();
		}
		// The toast shows whether or not requestLocation was called.
		Toast.makeText(this, R.string.Locating, Toast.LENGTH_SHORT).show();
	}
	
	public void displayRecordList () {
		DebugLogger.d(TAG,"displayRecordList");
	
		Intent intent = new Intent();
		intent.setClass(baiduLostMap.this, recordListActivity.class);
		// put extra message
		Bundle bl = new Bundle();
		// The bundle is empty, so the list activity gets no extras from here.
		intent.putExtras(bl);
		// start activity
		startActivity(intent);
	}
	
	/**
	 * Builds a fresh client for this resume. myListener is registered before start so the first
	 * fix reaches it, and GPS and the coordinate type are set on the option. locData is replaced
	 * too, so the listener writes into a new object.
	 */
	private void initialLocation() {
		if (mLocClient != null) {
	        mLocClient = null;
	    } 
		 if (locData != null) {
	        locData = null;
		 }
		mLocClient = new LocationClient(getApplicationContext());
		locData = new LocationData();
			mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	/**
	 * Stops the client before unregistering myListener, then drops both references; the null check
	 * makes a second call do nothing.
	 */
	private void removeLoctaion() {
		if (mLocClient != null) {
			mLocClient.stop();
			mLocClient.unRegisterLocationListener(myListener);
			mLocClient = null;
		} 
		 if (locData != null) {
	        locData = null;
	    }
	}
	 /**
	  * Position overlay whose tap handler only logs and returns true, so taps on the user's marker
	  * are consumed.
	  */
	 public class locationOverlay extends MyLocationOverlay {
		    public locationOverlay(MapView mapView) {
		        super(mapView);
		    }
		    @Override
		    protected boolean dispatchTap() {
		    	DebugLogger.d(TAG,"locationOverlay , dispatchTap");
		        return true;
		    }
	 }
        
  // Baidu map update from here 
	// define an overlay
	public void initLocationOverlay() {
		// Holds no position until the first fix calls setData on it.
		myLocationOverlay = new locationOverlay(mMapView);
        mMapView.getOverlays().add(myLocationOverlay);
    }
	
	public void initOverlay() {
		// icon_marka is only the default marker; overlayAddItem gives each item its own
		// icon_gcoding marker.
		mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_marka), mMapView);
		overlayAddItem();
		mMapView.getOverlays().add(mOverlay);
		// Starts in normal mode, matching the button states set below.
		mMapView.setSatellite(false);
		mMapView.refresh();
		// enable/disable the button, if there is no Satallite 
		mNormalButton.setEnabled(false);
		mSatalliteButton.setEnabled(true);
		
		// popup shown when a lost record is tapped
		button = new Button(this);
		button.setBackgroundResource(R.drawable.popup);
		pop = new PopupOverlay(mMapView, null);
	}
	
	/**
	 * Switches to the plain map and hides any open popup first; the disabled button marks the
	 * current mode. Offline, it only shows a toast and changes nothing.
	 */
	public void normalOverlay(View view) {
		// Check net status first
		if (!isNetConnected()) {
			Toast.makeText(mContext, R.string.no_net_connected, Toast.LENGTH_SHORT).show();
			return;
		}
		if (pop != null) {
			pop.hidePop();
		}

		mMapView.setSatellite(false);
		mMapView.refresh();
		
		mNormalButton.setEnabled(false);
		mSatalliteButton.setEnabled(true);
	}
	
	/**
	 * Mirror of normalOverlay for satellite mode; it does not touch the popup.
	 */
	public void satalliteOverlay(View view) {
		// Check net status first
		if (!isNetConnected()) {
			Toast.makeText(mContext, R.string.no_net_connected, Toast.LENGTH_SHORT).show();
			return;
		}
		mMapView.setSatellite(true);
		mMapView.refresh();
		
		mNormalButton.setEnabled(true);
		mSatalliteButton.setEnabled(false);
	}
	
    // should add overlays after init
    private void overlayAddItem() {
   	 	// Reset because each reload counts from scratch; both callers give it an empty overlay,
   	 	// new in initOverlay or after removeAll in onResume, so the count matches the overlay's
   	 	// items.
   	 	lostCount = 0;
   
	    // The records are read in one findAll call, and the manager is closed before the loop.
	    mLostRecordDB = new LostRecordDBManager(this);
		mLostList = mLostRecordDB.findAll();
		mLostRecordDB.closeDB();
	    // for each lost record 
        for (LostRecordData mLostRecord : mLostList) {
            DebugLogger.d(TAG,mLostRecord.toString());
            DebugLogger.d(TAG,"getLatitude: "+ mLostRecord.getLatitude());
            DebugLogger.d(TAG,"getLongitude: "+ mLostRecord.getLongitude());
           
            double mLat = Double.valueOf(mLostRecord.getLatitude());
            double mLon = Double.valueOf(mLostRecord.getLongitude());
            DebugLogger.d(TAG,"getLatitude: "+ mLat);
            DebugLogger.d(TAG,"getLongitude: "+ mLon);
            
            // Degrees are scaled to integer micro-degrees and the int cast truncates, e.g.
            // latitude 31.2345678 becomes 31234567.
            GeoPoint p1 = new GeoPoint((int)(mLat * 1E6), (int)(mLon * 1E6));
            OverlayItem itempoint = new OverlayItem(p1, "", "");
            itempoint.setMarker(getResources().getDrawable(R.drawable.icon_gcoding));
            // The device name and lost time go on two lines; onTap shows this title in the popup.
            itempoint.setTitle(mLostRecord.getLostDevName() + "\n" + mLostRecord.getLostTime());
   		 	mOverlay.addItem(itempoint);
   		 	lostCount++;
        }
    }
	
    public class MyOverlay extends ItemizedOverlay{
    	public MyOverlay(Drawable defaultMarker, MapView mapView) {
    		super(defaultMarker, mapView);
    	}
    	 
    	@Override
    	public boolean onTap(int index) {
    		// The shared button takes the item's title and is shown at the item's point, with 32
    		// as the offset argument.
    		OverlayItem item = getItem(index);
    		button.setText(item.getTitle());
    		button.setTextColor(getResources().getColor(R.color.popup_title_color));
    		pop.showPopup(button, item.getPoint(), 32);

    		return true;
    	}

    	@Override
    	public boolean onTap(GeoPoint pt, MapView mMapView) {

    		// A map tap that no item handled hides the popup; returning false leaves the tap to
    		// other handlers.
    		if (pop != null) {
    			pop.hidePop();
    			mMapView.removeView(button);
    		}
    		return false;
    	}
    }
	@Override
	protected void onPause() {
		DebugLogger.d(TAG,"onPause");
    	removeLoctaion();
		mMapView.onPause();
		// The pending autoLocation is cancelled because requestLocClick needs the client that
		// removeLoctaion has just nulled.
		mHandler.removeCallbacks(autoLocation);
		super.onPause();
		
	}
	@Override
	protected void onResume() {
		DebugLogger.d(TAG,"onResume");
		
		mMapView.onResume();
		super.onResume();
		// removeAll before the reload keeps markers from doubling on each resume, and
		// overlayAddItem recounts lostCount.
		mOverlay.removeAll();
		overlayAddItem();
		initialLocation();
		// center on the latest record, or locate after 2s 
		if (lostCount>0) {
		// Centres on the last item added, which is the last record findAll returned; e.g.
		// lostCount 3 centres on item 2.
		mMapController.setCenter((mOverlay.getItem(lostCount-1)).getPoint());
		} else {
		// With no records, autoLocation runs after 2000 ms, asks for a fix and zooms to 14.
		mHandler.postDelayed(autoLocation, 2000);
		}
	}
	@Override
	protected void onDestroy() {
		DebugLogger.d(TAG,"onDestroy");
		// The callback is removed and the map view destroyed before the manager is destroyed and
		// dropped.
		mHandler.removeCallbacks(autoLocation);
		mMapView.destroy();
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
		super.onDestroy();
	}
	@Override
	protected void onStart() {
		DebugLogger.d(TAG,"onStart");
		super.onStart();
	}
	@Override
	protected void onStop() {
		DebugLogger.d(TAG,"onStop");
		super.onStop();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Forwarded so the map view saves and restores its own state along with the activity.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	// Reports network and key authorisation errors of the map manager.
	class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			// Codes 2 and 3 each show a long toast; any other code is ignored.
			if (iError == 2) {
				Toast.makeText(baiduLostMap.this, "\u60a8\u7684\u7f51\u7edc\u51fa\u9519\u5566\uff01",
				Toast.LENGTH_LONG).show();
			} else if (iError == 3) {
				Toast.makeText(baiduLostMap.this, "\u8f93\u5165\u6b63\u786e\u7684\u68c0\u7d22\u6761\u4ef6\uff01",
				Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			// A nonzero state shows one message with the code appended; zero shows the other.
			if (iError != 0) {
				Toast.makeText(baiduLostMap.this,"\u8bf7\u5728 \u8f93\u5165\u6b63\u786e\u7684\u6388\u6743Key,\u5e76\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8fde\u63a5\u662f\u5426\u6b63\u5e38\uff01error: "+iError, Toast.LENGTH_LONG).show();
			}
			else{
				Toast.makeText(baiduLostMap.this, "key\u8ba4\u8bc1\u6210\u529f",	Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Receives location updates and shows them on the map.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is dropped without touching either flag.
			if (location == null)
				return;

			DebugLogger.v(TAG,"onReceiveLocation: E:"+ location.getLatitude()+" N:"+ location.getLongitude());
			// The fix is copied into the shared locData and handed to the position overlay;
			// refresh then redraws the marker.
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			myLocationOverlay.setData(locData);
			
			mMapView.refresh();
			
	         if (isFirstLoc) {
    			 DebugLogger.d(TAG,"isFirstLoc == true");
	         }
	         if (isRequest) {
    			 DebugLogger.d(TAG,"isRequest == true");
	         }
			// move the map to the new location when it was requested
			if (isRequest || isFirstLoc) {
    			 DebugLogger.d(TAG,"receive location, animate to it");
    			// The same micro-degree scaling as the record markers, so both sit in one
    			// coordinate space.
    			mMapController.animateTo(new GeoPoint((int) (locData.latitude * 1e6),(int) (locData.longitude * 1e6)));
				
				isRequest = false;
				// Puts the position overlay back into NORMAL mode after the move.
				myLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.NORMAL);
			}
			// Both flags are cleared after every fix, so a fix no one asked for moves only the
			// marker, not the map.
			isFirstLoc = false;
			isRequest = false;

		}

		/**
		 * POI results are ignored.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	// locate the user when there are no lost records
	Runnable autoLocation = new Runnable() {
		public void run() {
			// Counts as a request, so the listener animates to the fix; zoom 14 is set at once,
			// before the fix arrives.
			requestLocClick(true);
			mMapController.setZoom(14);
		}
	}; 
}

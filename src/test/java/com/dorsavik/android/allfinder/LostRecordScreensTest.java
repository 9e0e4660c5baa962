/*
 * Exercises the lost-record map and list screens under Robolectric. Each test writes lost records
 * straight into the lost-record database, then opens a screen and matches the strings shown in the
 * front activity's view tree. The map is reached from a tag's proximity screen. The static
 * Constant.SelectMap picks the Google or Baidu map, so the Baidu tests depend on the @After reset
 * to keep later tests on the Google map. The list tests check that rows are removed from the
 * screen at once but from the database only when the list screen pauses.
 */
package com.dorsavik.android.allfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.dorsavik.android.allfinder.database.LostRecordDBManager;
import com.dorsavik.android.allfinder.database.LostRecordData;
import com.dorsavik.android.allfinder.proximity.ProximityActivity;
import com.dorsavik.android.allfinder.utility.Constant;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LostRecordScreensTest {
	@Rule
	public final Host host = new Host();
	/**
	 * Field initialisers run in declaration order, so host already exists when its app is asked
	 * for the location service.
	 */
	final LocationManager locationManager = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);

	@After
	public void restoreMap() {
		// SelectMap is static and outlives a single test, so without this reset a Baidu test would
		// change which map every later test opens.
		Constant.SelectMap = Constant.GOOGLE_MAP;
	}

	/** A record as the service saves it on link loss. */
	void lost(String name, String time, String latitude, String longitude) {
		// Coordinates are stored as strings, so a malformed value like the one in the list test
		// can still be inserted.
		LostRecordData data = new LostRecordData();
		data.setLostDevName(name);
		data.setLostTime(time);
		data.setLatitude(latitude);
		data.setLongitude(longitude);
		// A fresh manager per record, closed right away, so the row is written before any screen
		// reads the table.
		LostRecordDBManager db = new LostRecordDBManager(host.app);
		db.addLostRecord(data);
		db.closeDB();
	}

	List<LostRecordData> records() {
		// Reads the table directly, which lets a test tell persisted rows apart from the rows the
		// list adapter still shows.
		LostRecordDBManager db = new LostRecordDBManager(host.app);
		List<LostRecordData> records = db.findAll();
		db.closeDB();
		return records;
	}

	/** The user opens the lost map from a tag's screen. */
	Activity openMap() {
		// The tag's screen needs the app already started; the extras give it the device address
		// and name, and the click returns whichever activity ends up in front.
		host.launch();
		host.open(new Intent(host.app, ProximityActivity.class).putExtra("BLEDEVICE", "11:22:33:44:55:66")
				.putExtra("BLENAME", "Keys"));
		return host.click(R.id.prox_location_button);
	}

	List<String> screenTexts() {
		// Assertions compare against exact strings built by Host.texts, such as a camera line with
		// three numbers, so any change in that formatting breaks them.
		return Host.texts(host.front().get().getWindow().getDecorView());
	}

	Location fix(double latitude, double longitude) {
		// Only latitude and longitude are set; time and accuracy keep the Location defaults.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	@Test
	public void theGoogleMapMarksEachRecordAndCentresOnTheLast() {
		lost("Keys", "2026-12-01-10:00:00", "22.5", "114.1");
		lost("Bag", "2026-12-02-11:00:00", "23.5", "115.1");

		Activity map = openMap();

		assertTrue(map instanceof googleLostMap);
		List<String> texts = screenTexts();
		assertTrue(texts.contains("Keys\n2026-12-01-10:00:00 @ 22.5, 114.1"));
		assertTrue(texts.contains("Bag\n2026-12-02-11:00:00 @ 23.5, 115.1"));
		// The camera centres on the record inserted last, the second one, at zoom 16.0.
		assertTrue(texts.contains("Camera 23.5, 115.1, zoom 16.0"));
		// Opening the Google map starts GPS updates; the final assertion checks that leaving for
		// the record list removes them again.
		assertFalse(shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

		// Each map-type button changes the label the map shows, so the three clicks cover every
		// type.
		host.click("Satellite");
		assertTrue(screenTexts().contains("Satellite map"));
		host.click("Hybrid");
		assertTrue(screenTexts().contains("Hybrid map"));
		host.click("Normal");
		assertTrue(screenTexts().contains("Normal map"));

		assertTrue(host.click("Records") instanceof recordListActivity);
		assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
	}

	@Test
	public void withoutRecordsTheGoogleMapCentresOnThePhone() {
		// With no records the centre comes from the last known GPS fix.
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(39.9, 116.4));
		openMap();
		assertTrue(screenTexts().contains("Camera 39.9, 116.4, zoom 16.0"));

		// With GPS off, a pause and resume recentres on 0.0, 0.0 instead of keeping the earlier
		// fix.
		host.gps(false);
		host.front().pause().resume();
		assertTrue(screenTexts().contains("Camera 0.0, 0.0, zoom 16.0"));
	}

	@Test
	public void theBaiduMapShowsRecordsAndTheirTitlesOnTap() {
		// Restored to the Google map by restoreMap after the test.
		Constant.SelectMap = Constant.BAIDU_MAP;
		lost("Keys", "2026-12-01-10:00:00", "22.5", "114.1");
		lost("Bag", "2026-12-02-11:00:00", "23.5", "115.1");

		Activity map = openMap();

		assertTrue(map instanceof baiduLostMap);
		List<String> texts = screenTexts();
		assertTrue(texts.contains("Keys\n2026-12-01-10:00:00 @ 22.5, 114.1"));
		// The Baidu map also centres on the last record, but at zoom 14.0 rather than 16.0.
		assertTrue(texts.contains("Centre 23.5, 115.1, zoom 14.0"));

		host.click("Keys\n2026-12-01-10:00:00 @ 22.5, 114.1");
		MapView mapView = (MapView) map.findViewById(R.id.bmapView);
		// The popup is expected as the MapView's last child; its text is the name and time without
		// coordinates, and its colour must equal the literal ARGB value.
		View popup = mapView.getChildAt(mapView.getChildCount() - 1);
		assertTrue(popup instanceof Button);
		assertEquals("Keys\n2026-12-01-10:00:00", ((Button) popup).getText().toString());
		assertEquals(0xff2c3e50, ((Button) popup).getCurrentTextColor());
		// A tap on the map itself must detach the popup.
		mapView.performClick();
		assertFalse(popup.getParent() == mapView);

		host.click("Satellite");
		assertTrue(screenTexts().contains("Satellite map"));
		// On the Baidu map the button of the current type is disabled and the other one stays
		// enabled.
		assertFalse(map.findViewById(R.id.satallite).isEnabled());
		assertTrue(map.findViewById(R.id.normal).isEnabled());
		host.click("Normal");
		assertTrue(screenTexts().contains("Normal map"));

		assertTrue(host.click("Records") instanceof recordListActivity);
	}

	@Test
	public void theBaiduMapLocatesThePhoneWhenAskedOrWhenThereAreNoRecords() {
		Constant.SelectMap = Constant.BAIDU_MAP;
		openMap();

		// With no records the Baidu map centres on the phone's own fix; two seconds pass on the
		// host's clock before that fix is supplied.
		host.wait(Duration.ofSeconds(2));
		shadowOf(locationManager).simulateLocation(fix(39.9, 116.4));
		host.settle();
		assertTrue(screenTexts().contains("Centre 39.9, 116.4, zoom 14.0"));

		// Locate recentres on the next fix even though the map already has one.
		host.click("Locate");
		shadowOf(locationManager).simulateLocation(fix(31.2, 121.5));
		host.settle();
		assertTrue(screenTexts().contains("Centre 31.2, 121.5, zoom 14.0"));

		ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both Wi-Fi and mobile are marked disconnected so the screen sees no network at all.
		for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
			shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		host.click("Locate");
		// With no network Locate only shows a toast, and the Satellite click leaves the map type
		// at Normal.
		assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
		host.click("Satellite");
		assertTrue(screenTexts().contains("Normal map"));
	}

	ListView rows() {
		return (ListView) host.front().get().findViewById(R.id.recordlist_lv);
	}

	void tapRow(int position) {
		ListView list = rows();
		// populateItems makes the ListView build its child views; otherwise getChildAt would
		// return null for the row about to be clicked.
		shadowOf(list).populateItems();
		// The same position is passed as both position and id.
		list.performItemClick(list.getChildAt(position), position, position);
		host.settle();
	}

	void delete(int answer) {
		host.click("Delete");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(answer).performClick();
		host.settle();
	}

	@Test
	public void theRecordListDeletesTheCheckedRowsWhenLeft() {
		lost("Keys", "2026-12-01-10:00:00", "22.5", "114.1");
		// A row whose coordinates cannot be parsed still appears, showing name and time only.
		lost("Bag", "2026-12-02-11:00:00", "not a number", "");
		lost("Car", "2026-12-03-12:00:00", "24.5", "116.1");
		host.launch();
		host.open(new Intent(host.app, recordListActivity.class));

		assertEquals(3, rows().getAdapter().getCount());
		assertTrue(screenTexts().contains("Bag\n2026-12-02-11:00:00"));
		Button delete = (Button) host.front().get().findViewById(R.id.recordlist_delete_btn);
		// With nothing checked, Delete is disabled and clicking it opens no dialog.
		assertFalse(delete.isEnabled());
		host.click("Delete");
		assertNull(ShadowDialog.getLatestDialog());

		// Tapping the same row toggles its check, and Delete is enabled only while some row is
		// checked.
		tapRow(1);
		assertTrue(delete.isEnabled());
		tapRow(1);
		assertFalse(delete.isEnabled());
		tapRow(1);
		// Declining keeps all three rows.
		delete(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(3, rows().getAdapter().getCount());
		delete(DialogInterface.BUTTON_POSITIVE);
		// Confirming removes the row from the adapter, while the database still holds all three
		// records until the screen pauses.
		assertEquals(2, rows().getAdapter().getCount());
		assertEquals(3, records().size());

		// After the pause the remaining records keep their insertion order.
		host.front().pause();
		List<LostRecordData> kept = records();
		assertEquals(2, kept.size());
		assertEquals("Keys", kept.get(0).getLostDevName());
		assertEquals("Car", kept.get(1).getLostDevName());
	}

	@Test
	public void selectAllThenDeleteEmptiesTheList() {
		lost("Keys", "2026-12-01-10:00:00", "22.5", "114.1");
		lost("Bag", "2026-12-02-11:00:00", "23.5", "115.1");
		host.launch();
		host.open(new Intent(host.app, recordListActivity.class));

		// Select all checks the header box and every built row's box.
		host.click("Select all");
		assertTrue(((CheckBox) host.front().get().findViewById(R.id.select_all)).isChecked());
		shadowOf(rows()).populateItems();
		for (int i = 0; i < rows().getChildCount(); i++) {
			assertTrue(((CheckBox) rows().getChildAt(i).findViewById(R.id.delete_list_item)).isChecked());
		}
		delete(DialogInterface.BUTTON_POSITIVE);

		assertEquals(0, rows().getAdapter().getCount());
		// The database is emptied only once the screen pauses.
		host.front().pause();
		assertTrue(records().isEmpty());
	}
}

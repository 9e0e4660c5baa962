/*
 * Tests the screen for one tag: opening it from the list, how it follows the tag's connection,
 * battery, signal and press reports, how it formats the connected time, and where its buttons and
 * flings lead. The Host rule records tags, opens screens and advances time, while Tag objects
 * built for an address send reports and expose the GATT opened on them. Checks read the front
 * screen's texts and the service's per-address state. Lost records read back from
 * LostRecordDBManager show whether a disconnect counted as a loss.
 */
package com.dorsavik.android.allfinder.proximity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.dorsavik.android.allfinder.FeaturesActivity;
import com.dorsavik.android.allfinder.Host;
import com.dorsavik.android.allfinder.R;
import com.dorsavik.android.allfinder.Tag;
import com.dorsavik.android.allfinder.baiduLostMap;
import com.dorsavik.android.allfinder.camerasrc.Camera;
import com.dorsavik.android.allfinder.database.LostRecordDBManager;
import com.dorsavik.android.allfinder.googleLostMap;
import com.dorsavik.android.allfinder.utility.Constant;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ProximityActivityTest {
	static final String KEYS = "11:22:33:44:55:66";
	static final String BAG = "AA:BB:CC:DD:EE:FF";
	@Rule
	public final Host host = new Host();

	/**
	 * Constant.SelectMap is static and the navigation test switches it to the Baidu map, so it is
	 * set back after every test to keep the others on the Google map.
	 */
	@After
	public void restoreMap() {
		Constant.SelectMap = Constant.GOOGLE_MAP;
	}

	/**
	 * Reads every lost record through a manager that is opened and closed per call.
	 */
	java.util.List<com.dorsavik.android.allfinder.database.LostRecordData> lostRecords() {
		LostRecordDBManager db = new LostRecordDBManager(host.app);
		java.util.List<com.dorsavik.android.allfinder.database.LostRecordData> records = db.findAll();
		db.closeDB();
		return records;
	}

	String connection() {
		return host.text(R.id.prox_connectiondescript_textview);
	}

	@Test
	public void openingATagConnectsBondsAndShowsItsTime() throws InterruptedException {
		host.record("Keys", KEYS);
		Tag tag = new Tag(KEYS, true);

		Activity screen = host.openTag(0);

		assertTrue(screen instanceof ProximityActivity);
		// Right after opening, before any time passes, the screen already shows Connecting with
		// its progress bar, and one GATT client exists for the tag.
		assertEquals("Connecting", connection());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.progressBar).getVisibility());
		assertEquals(0, host.service().getBleDeviceIndex(KEYS));
		assertEquals(1, shadowOf(tag.device).getBluetoothGatts().size());

		host.wait(Duration.ofSeconds(1));
		assertEquals("Connected", connection());
		assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
		// 3 is the state the service keeps for this address once connected; the disconnect test
		// expects 1.
		assertEquals(3, host.service().getGattConnectState(KEYS));
		Vibrator vibrator = (Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE);
		// The phone must have vibrated in this pattern on connecting.
		assertArrayEquals(new long[] {10, 100, 20, 200}, shadowOf(vibrator).getPattern());
		BluetoothGattDescriptor config = tag.gatt().getService(Tag.BATTERY).getCharacteristic(Tag.BATTERY_LEVEL)
				.getDescriptor(Tag.CONFIG);
		// Connecting also switches on the battery level notification through its descriptor.
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, config.getValue());

		// The test waits both in real time and in Host time before reading the time text, which
		// must be H:MM:SS and not zero.
		Thread.sleep(3300);
		host.wait(Duration.ofSeconds(5));
		String time = host.text(R.id.prox_timedescript_txt);
		assertTrue(time.matches("\\d+:\\d\\d:\\d\\d") && !time.equals("0:00:00"));
	}

	@Test
	public void aTagWithoutTheServicesIsNotSupportedAndLetGo() {
		host.record("Headphones", KEYS);
		// false builds a tag without the services the app needs.
		Tag tag = new Tag(KEYS, false);
		host.openTag(0);
		host.wait(Duration.ofSeconds(1));

		assertEquals(host.app.getString(R.string.not_supported), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(tag.gatt()).isClosed());
		// Letting go of an unsupported tag must not be recorded as a loss.
		assertTrue(lostRecords().isEmpty());
	}

	@Test
	public void theConnectButtonDisconnectsWithoutAlarmAndConnectsAgain() {
		host.record("Keys", KEYS);
		new Tag(KEYS, true);
		host.openTag(0);
		host.wait(Duration.ofSeconds(1));
		Vibrator vibrator = (Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE);

		// A disconnect asked for on the screen raises no alarm: no lost record is written and the
		// find logo stays off.
		host.click(R.id.prox_connection_button);
		host.wait(Duration.ofSeconds(1));
		assertEquals("Disconnected", connection());
		assertEquals(1, host.service().getGattConnectState(KEYS));
		assertTrue(lostRecords().isEmpty());
		assertTrue(host.service().getFindLogoState(KEYS) == false);

		host.click(R.id.prox_connection_button);
		// Pressing again shows Connecting at once, before time passes, and Connected after a
		// second.
		assertEquals("Connecting", connection());
		host.wait(Duration.ofSeconds(1));
		assertEquals("Connected", connection());
	}

	@Test
	public void theScreenShowsWhatItsOwnTagReports() {
		host.record("Keys", KEYS);
		host.record("Bag", BAG);
		Tag keys = new Tag(KEYS, true);
		Tag bag = new Tag(BAG, true);
		host.launch();
		host.click("Scan");
		host.wait(Duration.ofSeconds(11));
		host.openTag(0);
		host.wait(Duration.ofSeconds(1));

		keys.press(20);
		host.settle();
		assertEquals("57", host.text(R.id.prox_battarydescript_textview));
		bag.press(50);
		host.settle();
		// The same value 50 from Keys shows 87 below, so the unchanged 57 here shows that the Bag
		// report is not taken for the Keys screen.
		assertEquals("57", host.text(R.id.prox_battarydescript_textview));
		keys.press(50);
		host.settle();
		assertEquals("87", host.text(R.id.prox_battarydescript_textview));
		// 192 + 10 shows 10, and at that level the text turns red and a low-battery toast appears.
		keys.press(192 + 10);
		host.settle();
		assertEquals("10", host.text(R.id.prox_battarydescript_textview));
		assertEquals(Color.RED, ((TextView) host.front().get().findViewById(R.id.prox_battarydescript_textview)).getCurrentTextColor());
		assertEquals(host.app.getString(R.string.less_battery_notice), ShadowToast.getTextOfLatestToast());

		keys.rssi(-72);
		host.settle();
		// The signal value does not jump to the latest reading: 66 after one reading of -72, 40
		// after three of -100, 26 after three more, with the distance word going Near, Middle,
		// Far; the Bag reading between them changes nothing.
		assertEquals("66", host.text(R.id.prox_rssivalue_textview));
		assertEquals("Near", host.text(R.id.prox_distancedescript_textview));
		bag.rssi(-100);
		host.settle();
		assertEquals("66", host.text(R.id.prox_rssivalue_textview));
		for (int i = 0; i < 3; i++) {
			keys.rssi(-100);
		}
		host.settle();
		assertEquals("40", host.text(R.id.prox_rssivalue_textview));
		assertEquals("Middle", host.text(R.id.prox_distancedescript_textview));
		for (int i = 0; i < 3; i++) {
			keys.rssi(-100);
		}
		host.settle();
		assertEquals("26", host.text(R.id.prox_rssivalue_textview));
		assertEquals("Far", host.text(R.id.prox_distancedescript_textview));

		// A press value of 128 starts the find button's animation.
		keys.press(128);
		host.settle();
		assertNotNull(host.front().get().findViewById(R.id.prox_find_button).getAnimation());

		BluetoothGatt gatt = keys.gatt();
		// The callback is called directly with a non-zero status, and the screen must still turn
		// to Disconnected.
		shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
		host.settle();
		assertEquals("Disconnected", connection());
	}

	@Test
	public void connectedTimeIsShownAsHoursMinutesSeconds() {
		host.record("Keys", KEYS);
		ProximityActivity screen = (ProximityActivity) host.openTag(0);

		// 3725 s is 1 h 2 min 5 s, shown as 1:02:05; 90000 s is 25 h, so hours go past 24 instead
		// of wrapping to days.
		screen.onConnectTimeReceive(3725);
		assertEquals("1:02:05", host.text(R.id.prox_timedescript_txt));
		screen.onConnectTimeReceive(90000);
		assertEquals("25:00:00", host.text(R.id.prox_timedescript_txt));
	}

	@Test
	public void navigationFromTheTagScreen() {
		host.record("Keys", KEYS);
		host.openTag(0);

		Activity settings = host.click(R.id.prox_settings_button);
		assertTrue(settings instanceof ProxSettingsActivity);
		assertEquals(KEYS, settings.getIntent().getStringExtra("BLEDEVICE"));
		// After each jump the tag screen is opened again with the same extras, so every button is
		// tried from a fresh tag screen.
		host.open(new Intent(host.app, ProximityActivity.class).putExtra("BLEDEVICE", KEYS).putExtra("BLENAME", "Keys"));

		assertTrue(host.click(R.id.prox_location_button) instanceof googleLostMap);
		host.open(new Intent(host.app, ProximityActivity.class).putExtra("BLEDEVICE", KEYS).putExtra("BLENAME", "Keys"));
		// A fling with these two values leads to the lost map; the swapped pair at the end leads
		// back to the device list.
		assertTrue(host.fling(300, 100) instanceof googleLostMap);
		host.open(new Intent(host.app, ProximityActivity.class).putExtra("BLEDEVICE", KEYS).putExtra("BLENAME", "Keys"));

		// With GPS off the location button opens the system location settings instead of a map, so
		// the click goes through performClick and the started intent is read from the application.
		host.gps(false);
		host.front().get().findViewById(R.id.prox_location_button).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(host.app).getNextStartedActivity().getAction());

		// With the Baidu map selected, the same button opens the Baidu map screen.
		Constant.SelectMap = Constant.BAIDU_MAP;
		assertTrue(host.click(R.id.prox_location_button) instanceof baiduLostMap);
		host.open(new Intent(host.app, ProximityActivity.class).putExtra("BLEDEVICE", KEYS).putExtra("BLENAME", "Keys"));

		assertTrue(host.click(R.id.prox_camera_button) instanceof Camera);
		host.open(new Intent(host.app, ProximityActivity.class).putExtra("BLEDEVICE", KEYS).putExtra("BLENAME", "Keys"));

		assertTrue(host.click(R.id.prox_backdevicelist_button) instanceof FeaturesActivity);
		host.open(new Intent(host.app, ProximityActivity.class).putExtra("BLEDEVICE", KEYS).putExtra("BLENAME", "Keys"));
		assertTrue(host.fling(100, 300) instanceof FeaturesActivity);
	}
}

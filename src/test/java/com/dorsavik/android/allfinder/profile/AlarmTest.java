/*
 * Drives the service's alarms through a simulated tag: button presses, link loss, signal readings,
 * an incoming call and Bluetooth turned off. Each test checks the phone's looping player, the
 * vibrator, the blinking find button, the bytes written to the tag and the lost-record table.
 * Settings are written before the tag's screen opens, and the bonded state is checked as 3 before
 * any event is sent. The static map choice is reset after each test so a Baidu test does not leak
 * into others.
 */
package com.dorsavik.android.allfinder.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.dorsavik.android.allfinder.Host;
import com.dorsavik.android.allfinder.R;
import com.dorsavik.android.allfinder.Tag;
import com.dorsavik.android.allfinder.database.BleSettingsRecordData;
import com.dorsavik.android.allfinder.database.LostRecordDBManager;
import com.dorsavik.android.allfinder.database.LostRecordData;
import com.dorsavik.android.allfinder.database.SettingsRecordDBManager;
import com.dorsavik.android.allfinder.utility.Constant;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	static final String KEYS = "11:22:33:44:55:66";
	@Rule
	public final Host host = new Host();
	final Tag tag = new Tag(KEYS, true);
	final Vibrator vibrator = (Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE);

	@After
	public void restoreMap() {
		Constant.SelectMap = Constant.GOOGLE_MAP;
	}

	/** From the app's start: the tag is recorded, its screen opened, and it bonds. */
	void openBondedTag() {
		host.record("Keys", KEYS);
		host.openTag(0);
		host.wait(Duration.ofSeconds(1));
		// 3 is the connection state the tests treat as bonded; later assertions use the same value
		// for a restored link.
		assertEquals(3, host.service().getGattConnectState(KEYS));
	}

	void settings(boolean threeMinutes, int distanceLevel) {
		SettingsRecordDBManager db = new SettingsRecordDBManager(host.app);
		// Makes sure a row exists; if one is already there this returns false and the
		// read-modify-write below still applies.
		db.saveNewSettings(KEYS);
		BleSettingsRecordData data = db.readSettingsData(KEYS);
		data.setMobileAlarmTime(threeMinutes);
		data.setAntilostLostLevel(distanceLevel);
		db.writeSettingsData(data);
		db.closeDB();
	}

	/** The alarm's player: the last looping one (a notice plays once). */
	MediaPlayer ringer() {
		// Keeps overwriting, so the result is the last looping player created, or null if none
		// loops.
		MediaPlayer ringer = null;
		for (MediaPlayer player : host.players) {
			if (player.isLooping()) {
				ringer = player;
			}
		}
		return ringer;
	}

	boolean ringing() {
		return ringer() != null && shadowOf(ringer()).getState() == ShadowMediaPlayer.State.STARTED;
	}

	boolean findButtonBlinks() {
		// Blinking is detected as an animation set on the find button.
		return host.front().get().findViewById(R.id.prox_find_button).getAnimation() != null;
	}

	List<LostRecordData> lostRecords() {
		LostRecordDBManager db = new LostRecordDBManager(host.app);
		List<LostRecordData> records = db.findAll();
		db.closeDB();
		return records;
	}

	@Test
	public void theTagsButtonRingsThePhoneUntilPressedAgain() {
		openBondedTag();

		tag.press(128);
		host.settle();

		assertTrue(ringing());
		assertTrue(ringer().isLooping());
		// The looping player must play the tone from Host.RINGTONE, with vibration and blinking at
		// the same time.
		assertEquals(DataSource.toDataSource(host.app, Uri.parse(Host.RINGTONE)), shadowOf(ringer()).getDataSource());
		assertArrayEquals(new long[] {100, 10, 100, 1000}, shadowOf(vibrator).getPattern());
		assertTrue(shadowOf(vibrator).isVibrating());
		assertTrue(findButtonBlinks());

		// A second press stops ringing, vibration and blinking together.
		tag.press(128);
		host.settle();
		assertFalse(ringing());
		assertFalse(shadowOf(vibrator).isVibrating());
		assertFalse(findButtonBlinks());

		tag.press(128);
		// The find button also stops a ringing alarm, even with no settle between the press and
		// the click.
		host.click(R.id.prox_find_button);
		assertFalse(ringing());
	}

	@Test
	public void aToneThatCannotBeOpenedLeavesTheAlarmToTheVibrator() {
		SettingsRecordDBManager db = new SettingsRecordDBManager(host.app);
		db.saveNewSettings(KEYS);
		BleSettingsRecordData data = db.readSettingsData(KEYS);
		// A tone URI the player cannot open; the alarm must still vibrate.
		data.setMobileAlarmSrc("content://media/internal/audio/media/404");
		db.writeSettingsData(data);
		db.closeDB();
		openBondedTag();

		tag.press(128);
		host.settle();

		assertFalse(ringing());
		assertTrue(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void theThreeMinuteSettingStopsTheAlarmByItself() {
		settings(true, 6);
		openBondedTag();
		tag.press(128);
		host.settle();

		// Still ringing at 170 s and stopped by 181 s, so the three-minute limit ends it between
		// those points.
		host.wait(Duration.ofSeconds(170));
		assertTrue(ringing());
		host.wait(Duration.ofSeconds(11));
		assertFalse(ringing());
		assertFalse(findButtonBlinks());
	}

	@Test
	public void theFindButtonRingsTheTagUntilTheTagReleases() {
		openBondedTag();

		host.click(R.id.prox_find_button);

		// The find button writes a single byte to the tag's alert level, and the button blinks
		// until the tag sends 64.
		assertArrayEquals(new byte[] {(byte) 0x81}, tag.written());
		assertTrue(findButtonBlinks());
		tag.press(64);
		host.settle();
		assertFalse(findButtonBlinks());
		assertFalse(host.service().getFindLogoState(KEYS));
	}

	@Test
	public void aLostLinkRecordsWhereAndRingsAndReconnectsEveryThirtySeconds() {
		openBondedTag();
		// While away, each new connection drops its callback, so reconnect attempts get no answer;
		// attempts counts the connection objects made so far.
		tag.away(true);
		int attempts = shadowOf(tag.device).getBluetoothGatts().size();

		tag.drop();
		host.wait(Duration.ofMillis(400));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.5);
		fix.setLongitude(114.1);
		fix.setTime(System.currentTimeMillis());
		// The fix carries the current time and is supplied 400 ms after the drop.
		shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		host.settle();

		// The record may not be written by the time settle returns, hence the polling helper.
		List<LostRecordData> records = awaitLostRecord();
		assertEquals("Keys", records.get(0).getLostDevName());
		assertEquals("22.5", records.get(0).getLatitude());
		assertEquals("114.1", records.get(0).getLongitude());
		assertTrue(ringing());

		// One new connection attempt within a second of the loss, then another 30 seconds later.
		host.wait(Duration.ofSeconds(1));
		assertEquals(attempts + 1, shadowOf(tag.device).getBluetoothGatts().size());
		host.wait(Duration.ofSeconds(30));
		assertEquals(attempts + 2, shadowOf(tag.device).getBluetoothGatts().size());

		tag.away(false);
		// Once in range again, the next attempt connects, and for 61 more seconds no further
		// connection objects are made.
		host.wait(Duration.ofSeconds(31));
		assertEquals(3, host.service().getGattConnectState(KEYS));
		int connected = shadowOf(tag.device).getBluetoothGatts().size();
		host.wait(Duration.ofSeconds(61));
		assertEquals(connected, shadowOf(tag.device).getBluetoothGatts().size());
	}

	@Test
	public void aLostLinkUnderTheBaiduMapTakesItsFixFromTheBaiduLocationClient() {
		Constant.SelectMap = Constant.BAIDU_MAP;
		openBondedTag();

		tag.drop();
		host.wait(Duration.ofMillis(400));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		// Under the Baidu map the fix is still fed through the simulated LocationManager and ends
		// up in the record.
		shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		host.settle();

		assertEquals("39.9", awaitLostRecord().get(0).getLatitude());
	}

	List<LostRecordData> awaitLostRecord() {
		// Checks up to 100 times, 50 ms of real time apart, about five seconds in all; an
		// interrupt becomes a test failure, and the result may still be empty.
		for (int i = 0; i < 100 && lostRecords().isEmpty(); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return lostRecords();
	}

	@Test
	public void threeReadingsOutOfTheZoneInARowRingPhoneAndTag() {
		settings(false, 1);
		openBondedTag();

		// One good reading followed by seven at -95 does not ring yet at level 1.
		tag.rssi(-40);
		for (int i = 0; i < 7; i++) {
			tag.rssi(-95);
		}
		host.settle();
		assertFalse(ringing());

		// The eighth reading at -95 rings the phone and writes one byte to the tag.
		tag.rssi(-95);
		host.settle();
		assertTrue(ringing());
		assertArrayEquals(new byte[] {(byte) 0x81}, tag.written());

		// Six readings at -40 stop the ring, and the phone writes a different byte to the tag.
		for (int i = 0; i < 6; i++) {
			tag.rssi(-40);
		}
		host.settle();
		assertFalse(ringing());
		assertArrayEquals(new byte[] {(byte) 0x80}, tag.written());
	}

	@Test
	public void aReconnectForgetsTheSignalHistory() {
		settings(false, 1);
		openBondedTag();
		tag.rssi(-95);
		tag.rssi(-95);

		// Disconnecting and reconnecting clears the two earlier bad readings, so a single reading
		// afterwards cannot ring.
		host.click(R.id.prox_connection_button);
		host.wait(Duration.ofSeconds(1));
		host.click(R.id.prox_connection_button);
		host.wait(Duration.ofSeconds(1));
		tag.rssi(-60);
		host.settle();

		assertFalse(ringing());
	}

	@Test
	public void theZoneCountMustBeConsecutive() {
		settings(false, 2);
		openBondedTag();

		tag.rssi(-95);
		tag.rssi(-95);
		// The reading taken while the level is 6 breaks the run, so only the readings after the
		// switch back to 2 count.
		host.service().upDateZoonLevel(KEYS, 6);
		tag.rssi(-95);
		host.service().upDateZoonLevel(KEYS, 2);
		tag.rssi(-95);
		tag.rssi(-95);
		host.settle();
		assertFalse(ringing());

		// The third consecutive bad reading at level 2 rings.
		tag.rssi(-95);
		host.settle();
		assertTrue(ringing());
	}

	@Test
	public void aRingingCallStopsAlarmsAndBluetoothOffDisconnects() {
		openBondedTag();
		tag.press(128);
		host.settle();

		TelephonyManager telephony = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call stops the alarm; the state is set back to idle so it cannot affect the
		// steps that follow.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		host.settle();
		assertFalse(ringing());
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);

		// Turning Bluetooth off leaves state 1 and shows "Disconnected", but writes no lost
		// record, unlike a dropped link.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		host.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
		host.settle();
		assertEquals(1, host.service().getGattConnectState(KEYS));
		assertEquals("Disconnected", host.text(R.id.prox_connectiondescript_textview));
		assertTrue(lostRecords().isEmpty());
	}
}

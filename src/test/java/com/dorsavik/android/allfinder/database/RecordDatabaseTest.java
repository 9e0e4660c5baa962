/*
 * Exercises the three database managers directly against the Robolectric application context.
 * Connected-tag records are saved once per address, renamed and deleted. Per-tag settings take
 * their defaults when first saved and survive a round trip through a new manager. Lost records are
 * added, listed and deleted by matching time.
 */
package com.dorsavik.android.allfinder.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordDatabaseTest {
	/**
	 * Written as the system ringtone so the settings default for the alarm source can be checked
	 * against it.
	 */
	private static final String TONE = "content://media/internal/audio/media/7";
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void tagRecordsSaveOnceRenameAndDelete() {
		ConnectedRecordDBManager db = new ConnectedRecordDBManager(context);
		assertTrue(db.saveNewRtrivr(new BleConnectedRecordData("Rtrivr_R621", "11:22:33:44:55:66")));
		// A second save for an address already stored returns false even under a different name.
		assertFalse(db.saveNewRtrivr(new BleConnectedRecordData("other", "11:22:33:44:55:66")));
		assertTrue(db.saveNewRtrivr(new BleConnectedRecordData("Rtrivr_R616", "AA:BB:CC:DD:EE:FF")));

		// The name changes while the address stays, so the update finds its row by address.
		db.updateDevRecord(new BleConnStateData("keys", "11:22:33:44:55:66"));
		db.deleteDevRecord(new BleConnStateData("Rtrivr_R616", "AA:BB:CC:DD:EE:FF"));

		List<BleConnectedRecordData> records = db.getRecordedRtrivr();
		assertEquals(1, records.size());
		assertEquals("keys", records.get(0).getName());
		assertEquals("11:22:33:44:55:66", records.get(0).getAddress());
		db.closeDB();
	}

	@Test
	public void settingsDefaultsOnceThenRoundTripPerTag() {
		// Set before saveNewSettings, because the new row's alarm source is taken from the system
		// ringtone when it is saved.
		Settings.System.putString(context.getContentResolver(), Settings.System.RINGTONE, TONE);
		SettingsRecordDBManager db = new SettingsRecordDBManager(context);
		assertTrue(db.saveNewSettings("11:22:33:44:55:66"));
		assertTrue(db.saveNewSettings("AA:BB:CC:DD:EE:FF"));

		BleSettingsRecordData data = db.readSettingsData("11:22:33:44:55:66");
		assertEquals(TONE, data.getMobileAlarmSrc());
		// Defaults: alarm source is the ringtone, lost level 6, reconnect on, light off.
		assertEquals(6, data.getAntilostLostLevel());
		assertTrue(data.getMobileReconnect());
		assertFalse(data.getMobileLight());

		data.setRtrivrConNotification(false);
		data.setMobileConNotification(false);
		data.setRtrivrDisconNotification(false);
		data.setMobileDisconNotification(false);
		data.setMobileVibrator(false);
		// Written with setMobileAlarmTime and read back with getMobileAlarm3Min.
		data.setMobileAlarmTime(true);
		data.setMobileReconnect(false);
		data.setMobileLight(true);
		data.setAntilostZoonEnable(true);
		data.setAntilostLostLevel(5);
		data.setMobileAlarmSrc("content://tone/2");
		db.writeSettingsData(data);
		// Saving again for an existing address returns false and keeps the values just written, as
		// the reads below confirm.
		assertFalse(db.saveNewSettings("11:22:33:44:55:66"));

		// A new manager reads the same stored rows, so the values must have been written, not just
		// held in memory.
		SettingsRecordDBManager reopened = new SettingsRecordDBManager(context);
		BleSettingsRecordData read = reopened.readSettingsData("11:22:33:44:55:66");
		assertFalse(read.getRtrivrConNotification());
		assertFalse(read.getMobileConNotification());
		assertFalse(read.getRtrivrDisconNotification());
		assertFalse(read.getMobileDisconNofitifcation());
		assertFalse(read.getMobileVibrator());
		assertTrue(read.getMobileAlarm3Min());
		assertFalse(read.getMobileReconnect());
		assertTrue(read.getMobileLight());
		assertTrue(read.getAntilostZoonEnable());
		assertEquals(5, read.getAntilostLostLevel());
		assertEquals("content://tone/2", read.getMobileAlarmSrc());

		// The second tag keeps its defaults, so writes touch only the row for their own address.
		BleSettingsRecordData other = reopened.readSettingsData("AA:BB:CC:DD:EE:FF");
		assertTrue(other.getMobileReconnect());
		assertEquals(6, other.getAntilostLostLevel());
	}

	@Test
	public void lostRecordsAddFindAndDeleteByTime() {
		LostRecordDBManager db = new LostRecordDBManager(context);
		db.addLostRecord(record("keys", "2026-12-01 10:00:00", "22.5", "114.1"));
		db.addLostRecord(record("bag", "2026-12-02 11:00:00", "23.5", "115.1"));

		// The coordinates differ from the stored ones, but the record is still removed, so they
		// play no part in the match.
		db.deleteLostRecord(record("keys", "2026-12-01 10:00:00", "0", "0"));

		List<LostRecordData> all = db.findAll();
		assertEquals(1, all.size());
		// toString gives a leading space followed by name, time, latitude and longitude separated
		// by spaces.
		assertEquals(" bag 2026-12-02 11:00:00 23.5 115.1", all.get(0).toString());
		Cursor cursor = db.getCursor();
		assertEquals(1, cursor.getCount());
		// The cursor is closed before closeDB.
		cursor.close();
		db.closeDB();
	}

	private static LostRecordData record(String name, String time, String latitude, String longitude) {
		LostRecordData data = new LostRecordData();
		data.setLostDevName(name);
		data.setLostTime(time);
		data.setLatitude(latitude);
		data.setLongitude(longitude);
		return data;
	}
}

/*
 * Exercises the per-tag settings screen reached from a tag's own screen, with the Host rule
 * driving the app and the database. Each test opens the screen from the app's start and changes
 * switches or radio buttons on whatever activity Host shows in front. After every step it reads
 * the stored row back through a fresh SettingsRecordDBManager, so each check sees what was written
 * at once rather than on leaving the screen. Tag-side switches are also checked against the bytes
 * last written to the Keys tag.
 */
package com.dorsavik.android.allfinder.proximity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.dorsavik.android.allfinder.Host;
import com.dorsavik.android.allfinder.R;
import com.dorsavik.android.allfinder.Tag;
import com.dorsavik.android.allfinder.database.BleSettingsRecordData;
import com.dorsavik.android.allfinder.database.SettingsRecordDBManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ProxSettingsActivityTest {
	static final String KEYS = "11:22:33:44:55:66";
	static final String BAG = "AA:BB:CC:DD:EE:FF";
	@Rule
	public final Host host = new Host();
	/**
	 * Only the Keys address has a Tag object, so tag.written() and tag.notify always concern Keys;
	 * the Bag row serves to show that changes stay with their own address.
	 */
	final Tag tag = new Tag(KEYS, true);

	/** From the app's start: the tag's screen, then its settings. */
	Activity openSettings(String address) {
		// Keys is recorded before Bag, so Keys sits at list index 0 and Bag at 1; any address
		// other than KEYS opens index 1.
		host.record("Keys", KEYS);
		host.record("Bag", BAG);
		host.openTag(address.equals(KEYS) ? 0 : 1);
		host.wait(Duration.ofSeconds(1));
		return host.click(R.id.prox_settings_button);
	}

	/**
	 * A new manager per call, closed right after, so every call reads the row as it is stored now;
	 * calling this twice in one expression means two separate reads.
	 */
	BleSettingsRecordData stored(String address) {
		SettingsRecordDBManager db = new SettingsRecordDBManager(host.app);
		BleSettingsRecordData data = db.readSettingsData(address);
		db.closeDB();
		return data;
	}

	boolean on(int id) {
		return ((CompoundButton) host.front().get().findViewById(id)).isChecked();
	}

	void toggle(int id) {
		((CompoundButton) host.front().get().findViewById(id)).toggle();
		// settle runs the work queued by the toggle, so the stored row and the tag bytes are up to
		// date before the caller checks them.
		host.settle();
	}

	/**
	 * Takes the front screen through leaving and coming back without recreating it, so whatever it
	 * loads on restart, start or resume is read again from storage.
	 */
	void reopen() {
		host.front().pause().stop().restart().start().resume();
		host.settle();
	}

	@Test
	public void openingShowsTheStoredDefaults() {
		Activity screen = openSettings(KEYS);

		assertTrue(screen instanceof ProxSettingsActivity);
		assertTrue(on(R.id.rtrivr_reconnotice_button));
		assertTrue(on(R.id.rtrivr_disconnotice_button));
		// Storage is checked as well as the screen, so a switch shown on by a layout default but
		// stored off would fail here.
		assertTrue(stored(KEYS).getRtrivrConNotification() && stored(KEYS).getRtrivrDisconNotification());
		assertTrue(on(R.id.mobile_reconnotice_button));
		assertTrue(on(R.id.mobile_disconnotice_button));
		assertTrue(on(R.id.mobilevibrator_button));
		assertTrue(on(R.id.mobilereconnect_button));
		assertFalse(on(R.id.mobilealarmtime_button));
		assertEquals("Alarm until stopped", host.text(R.id.mobilealarmtime_tv));
		assertFalse(on(R.id.mobilealarmtorch_button));
		assertEquals("Torch off", host.text(R.id.mobilealarmtorch_tv));
		assertFalse(on(R.id.mobiledistance_button));
		// With the distance switch off, Far is the radio button checked on a first open.
		assertTrue(on(R.id.radioFar));
	}

	@Test
	public void changesAreStoredAtOnceAndTheTagSideOnesSentToTheTag() {
		SettingsRecordDBManager db = new SettingsRecordDBManager(host.app);
		// Bag gets its own stored defaults first, so the last check can show that the Keys changes
		// did not touch the Bag row.
		db.saveNewSettings(BAG);
		db.closeDB();
		openSettings(KEYS);

		// Each tag-side toggle is checked at once in storage and in the one byte last written to
		// the tag; the reconnect switch also changes that byte, and once three switches are off it
		// is 0.
		toggle(R.id.rtrivr_reconnotice_button);
		assertFalse(stored(KEYS).getRtrivrConNotification());
		assertArrayEquals(new byte[] {32}, tag.written());
		toggle(R.id.mobilereconnect_button);
		assertFalse(stored(KEYS).getMobileReconnect());
		assertArrayEquals(new byte[] {16}, tag.written());
		toggle(R.id.rtrivr_disconnotice_button);
		assertArrayEquals(new byte[] {0}, tag.written());

		// These three are phone-side only: they change the stored row and the labels, and no tag
		// byte is checked for them.
		toggle(R.id.mobilevibrator_button);
		toggle(R.id.mobilealarmtime_button);
		toggle(R.id.mobilealarmtorch_button);
		assertFalse(stored(KEYS).getMobileVibrator());
		assertTrue(stored(KEYS).getMobileAlarm3Min());
		assertEquals("Alarm for three minutes", host.text(R.id.mobilealarmtime_tv));
		assertTrue(stored(KEYS).getMobileLight());
		assertEquals("Torch blinks with the alarm", host.text(R.id.mobilealarmtorch_tv));
		assertTrue(stored(BAG).getMobileVibrator());
	}

	@Test
	public void theDistanceLevelIsOneNumberReadBackOnTheNextOpen() {
		openSettings(KEYS);

		// One stored number holds both the switch and the radio choice: with the switch on it is
		// the chosen level, 2 for Far and 1 for Middle, and with it off it is 5.
		toggle(R.id.mobiledistance_button);
		assertEquals(2, stored(KEYS).getAntilostLostLevel());
		((RadioButton) host.front().get().findViewById(R.id.radioMiddle)).performClick();
		host.settle();
		assertEquals(1, stored(KEYS).getAntilostLostLevel());
		toggle(R.id.mobiledistance_button);
		assertEquals(5, stored(KEYS).getAntilostLostLevel());

		// After reopening, the switch is off yet Middle is still checked, and switching on again
		// stores 1, so the choice survives the off value 5.
		reopen();
		assertFalse(on(R.id.mobiledistance_button));
		assertTrue(on(R.id.radioMiddle));
		toggle(R.id.mobiledistance_button);
		assertEquals(1, stored(KEYS).getAntilostLostLevel());
	}

	@Test
	public void thePickedRingtoneIsShownAndSavedAndACancelChangesNothing() {
		Activity screen = openSettings(KEYS);
		String before = host.text(R.id.mobileringtone_name);

		((android.view.View) screen.findViewById(R.id.mobileringtone_name).getParent()).performClick();
		// The ringtone row is the parent of the name view; clicking it must start the system
		// ringtone picker for a result.
		Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());

		// The screen is paused and stopped before the result arrives and brought back after, as
		// when the picker covers it.
		host.front().pause().stop();
		shadowOf(screen).receiveResult(picker, Activity.RESULT_CANCELED, null);
		host.front().restart().start().resume();
		// A cancel leaves both the shown name and the stored source as they were, with the Host's
		// default ringtone stored.
		assertEquals(before, host.text(R.id.mobileringtone_name));
		assertEquals(Host.RINGTONE, stored(KEYS).getMobileAlarmSrc());

		host.front().pause().stop();
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse(Host.OTHER_TONE)));
		host.front().restart().start().resume();
		assertEquals(Host.OTHER_TONE, stored(KEYS).getMobileAlarmSrc());
		// The shown name must be the title the platform gives the picked URI.
		assertEquals(RingtoneManager.getRingtone(host.app, Uri.parse(Host.OTHER_TONE)).getTitle(host.app),
				host.text(R.id.mobileringtone_name));

		// The row is changed directly in the database; after reopening it must still hold, so the
		// screen does not write its own remembered tone back when it returns to the front.
		BleSettingsRecordData changed = stored(KEYS);
		changed.setMobileAlarmSrc(Host.RINGTONE);
		SettingsRecordDBManager db = new SettingsRecordDBManager(host.app);
		db.writeSettingsData(changed);
		db.closeDB();
		reopen();
		assertEquals(Host.RINGTONE, stored(KEYS).getMobileAlarmSrc());
	}

	@Test
	public void aPhoneWithoutADefaultRingtoneStillGetsSettings() {
		// With no system ringtone set, the tag's row is still created, holding the platform's
		// default ringtone URI as text.
		Settings.System.putString(host.app.getContentResolver(), Settings.System.RINGTONE, null);

		assertTrue(openSettings(KEYS) instanceof ProxSettingsActivity);
		assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString(), stored(KEYS).getMobileAlarmSrc());
	}

	@Test
	public void theTagsOwnSettingsValueSetsTheTagNotices() {
		openSettings(KEYS);
		toggle(R.id.rtrivr_reconnotice_button);
		assertFalse(stored(KEYS).getRtrivrConNotification());

		// A settings value of 1 << 3 reported by the tag overrides the switch turned off just
		// before: it leaves the reconnect notice on and the disconnect notice off, in storage and,
		// after reopening, on screen.
		tag.notify(Tag.SETTINGS, Tag.SETTINGS_VALUE, 1 << 3);
		host.settle();

		assertTrue(stored(KEYS).getRtrivrConNotification());
		assertFalse(stored(KEYS).getRtrivrDisconNotification());
		reopen();
		assertTrue(on(R.id.rtrivr_reconnotice_button));
		assertFalse(on(R.id.rtrivr_disconnotice_button));
	}

	@Test
	public void backOpensTheTagScreen() {
		openSettings(BAG);

		// The view labelled Tag leads back to the tag screen, and the Bag address, not Keys, must
		// travel with it under BLEDEVICE.
		Activity screen = host.click("Tag");

		assertTrue(screen instanceof ProximityActivity);
		assertEquals(BAG, screen.getIntent().getStringExtra("BLEDEVICE"));
	}
}

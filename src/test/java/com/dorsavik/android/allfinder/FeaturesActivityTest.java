/*
 * Robolectric tests of the tag list, FeaturesActivity, driven through Host. Each test saves
 * recorded tags with host.record, launches the app, then clicks, scans, long-presses or flings,
 * and checks the list rows, the database and the service. Scan results are fed in by calling every
 * LE scan callback registered on the shadow adapter with a hand-built advertisement. The list and
 * its rows are looked up again from the front activity on each use, so they reflect the adapter
 * after a refresh or a return from another screen.
 */
package com.dorsavik.android.allfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsavik.android.allfinder.about.aboutActivity;
import com.dorsavik.android.allfinder.database.BleConnectedRecordData;
import com.dorsavik.android.allfinder.database.ConnectedRecordDBManager;
import com.dorsavik.android.allfinder.proximity.ProximityActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeaturesActivityTest {
	private static final String TAG_ADDRESS = "11:22:33:44:55:66";
	@Rule
	public final Host host = new Host();

	/**
	 * Opens its own database manager and closes it after reading, so the test sees exactly what
	 * the app saved.
	 */
	private List<BleConnectedRecordData> records() {
		ConnectedRecordDBManager db = new ConnectedRecordDBManager(host.app);
		List<BleConnectedRecordData> records = db.getRecordedRtrivr();
		db.closeDB();
		return records;
	}

	private ListView list() {
		return (ListView) host.front().get().findViewById(R.id.features_listview);
	}

	/**
	 * Passing a null convertView builds a fresh row from the adapter's current data, not a
	 * recycled view.
	 */
	private View row(int position) {
		return list().getAdapter().getView(position, null, list());
	}

	/**
	 * Builds one AD structure: a length byte of name length + 1 (type byte plus name), type 0x09
	 * (complete local name), then the name and 10 zero bytes. For "Rtrivr_R616" (11 bytes) the
	 * array holds 23 bytes with record[0] = 12, and the zero length byte after the name ends
	 * RtrivrClass's walk.
	 */
	private static byte[] advertisement(String name) {
		byte[] text = name.getBytes(StandardCharsets.US_ASCII);
		byte[] record = new byte[2 + text.length + 10];
		record[0] = (byte) (text.length + 1);
		record[1] = 0x09;
		System.arraycopy(text, 0, record, 2, text.length);
		return record;
	}

	/**
	 * Delivers the record to each registered callback with RSSI -50, then settles so work the app
	 * posts to the main looper runs before the asserts.
	 */
	private void advertise(String address, String name) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(address);
		for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
			callback.onLeScan(device, -50, advertisement(name));
		}
		host.settle();
	}

	private AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private void answer(int button) {
		dialog().getButton(button).performClick();
		host.settle();
	}

	@Test
	public void launchListsRecordedTagsAndHighlightsTheSelectedRow() {
		host.record("Keys", TAG_ADDRESS);
		host.record("Bag", "AA:BB:CC:DD:EE:FF");

		Activity screen = host.launch();

		assertTrue(screen instanceof FeaturesActivity);
		assertEquals(2, list().getAdapter().getCount());
		View first = row(0);
		assertEquals("Keys", ((TextView) first.findViewById(R.id.listview_dev_name)).getText().toString());
		assertEquals(Color.WHITE, ((TextView) first.findViewById(R.id.listview_dev_name)).getCurrentTextColor());
		assertEquals(R.drawable.bt_disconnect_white,
				shadowOf(((ImageView) first.findViewById(R.id.listview_dev_state)).getDrawable()).getCreatedFromResId());

		// Cancelling the rename dialog in edit mode still leaves row 1 selected, shown by its
		// yellow name.
		host.click("Edit name");
		list().performItemClick(row(1), 1, 1);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Color.YELLOW, ((TextView) row(1).findViewById(R.id.listview_dev_name)).getCurrentTextColor());
	}

	@Test
	public void scanConnectsListedTagsAddsNewTagsAndStopsAfterTenSeconds() {
		host.record("Keys", TAG_ADDRESS);
		new Tag(TAG_ADDRESS, true);
		host.launch();

		// Scan shows a progress dialog and registers one LE callback. After a second, the recorded
		// tag shows the connected icon.
		host.click("Scan");

		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size());
		host.wait(Duration.ofSeconds(1));
		assertEquals(3, host.service().getGattConnectState(TAG_ADDRESS));
		assertEquals(R.drawable.bt_connect_white,
				shadowOf(((ImageView) row(0).findViewById(R.id.listview_dev_state)).getDrawable()).getCreatedFromResId());

		// Only one row is added: "Headphones" lacks the Rtrivr prefix, and the third advertisement
		// comes from an address already listed, even under a new name.
		advertise("AA:BB:CC:DD:EE:01", "Rtrivr_R616");
		advertise("AA:BB:CC:DD:EE:02", "Headphones");
		advertise(TAG_ADDRESS, "Rtrivr_R621");

		assertEquals(2, list().getAdapter().getCount());
		assertEquals("Rtrivr_R616", ((TextView) row(1).findViewById(R.id.listview_dev_name)).getText().toString());
		assertEquals(2, records().size());

		// Ten seconds later the scan ends: the callback is removed and the dialog dismissed.
		host.wait(Duration.ofSeconds(10));
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void scanStopsListingAtSixRows() {
		// Five recorded tags plus two advertised ones give only six rows and six records, so the
		// second new tag is dropped.
		for (int i = 1; i <= 5; i++) {
			host.record("Tag " + i, "AA:BB:CC:DD:EE:0" + i);
		}
		host.launch();
		host.click("Scan");

		advertise("AA:BB:CC:DD:EE:10", "Rtrivr_R621");
		advertise("AA:BB:CC:DD:EE:11", "Rtrivr_R616");

		assertEquals(6, list().getAdapter().getCount());
		assertEquals(6, records().size());
	}

	@Test
	public void alarmingTagBlinksInTheList() {
		host.record("Keys", TAG_ADDRESS);
		Tag tag = new Tag(TAG_ADDRESS, true);
		host.launch();
		host.click("Scan");
		host.wait(Duration.ofSeconds(1));

		// The first press gives the row's state icon an animation and the second press clears it.
		tag.press(128);
		host.settle();

		assertNotNull(row(0).findViewById(R.id.listview_dev_state).getAnimation());
		tag.press(128);
		host.settle();
		assertNull(row(0).findViewById(R.id.listview_dev_state).getAnimation());
	}

	@Test
	public void editModeRenamesARowAndItsRecordButNotToAnEmptyName() {
		host.record("Keys", TAG_ADDRESS);
		host.launch();

		host.click("Edit name");
		// An empty name is refused and the record keeps "Keys". After one rename the next row
		// click opens the tag screen, so edit mode covers a single rename.
		assertEquals(host.app.getString(R.string.enter_editmode), ShadowToast.getTextOfLatestToast());
		list().performItemClick(row(0), 0, 0);
		((EditText) dialog().findViewById(R.id.devname_edit)).setText("");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Keys", records().get(0).getName());

		host.click("Edit name");
		list().performItemClick(row(0), 0, 0);
		((EditText) dialog().findViewById(R.id.devname_edit)).setText("Car keys");
		answer(DialogInterface.BUTTON_POSITIVE);

		assertEquals("Car keys", ((TextView) row(0).findViewById(R.id.listview_dev_name)).getText().toString());
		assertEquals("Car keys", records().get(0).getName());
		list().performItemClick(row(0), 0, 0);
		host.settle();
		assertTrue(host.front().get() instanceof ProximityActivity);
	}

	@Test
	public void longPressDeletesAfterConfirmAndCancelSelects() {
		host.record("Keys", TAG_ADDRESS);
		host.record("Bag", "AA:BB:CC:DD:EE:FF");
		new Tag(TAG_ADDRESS, true);
		host.launch();
		host.click("Scan");
		host.wait(Duration.ofSeconds(11));

		// Cancelling a delete keeps both records and selects the pressed row.
		list().getOnItemLongClickListener().onItemLongClick(list(), row(1), 1, 1);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, records().size());
		assertEquals(Color.YELLOW, ((TextView) row(1).findViewById(R.id.listview_dev_name)).getCurrentTextColor());

		list().getOnItemLongClickListener().onItemLongClick(list(), row(0), 0, 0);
		answer(DialogInterface.BUTTON_POSITIVE);

		assertEquals(1, list().getAdapter().getCount());
		assertEquals(1, records().size());
		assertEquals("Bag", records().get(0).getName());
		assertTrue(host.service().getBleDeviceIndex(TAG_ADDRESS) >= 6);
	}

	@Test
	public void deleteStraightAfterTheStartRemovesThatTagOnly() {
		// Deleting right after launch, before any scan, leaves the remaining tag at service index
		// 0.
		host.record("Umbrella", "66:55:44:33:22:11");
		host.record("Keys", TAG_ADDRESS);
		host.launch();

		list().getOnItemLongClickListener().onItemLongClick(list(), row(1), 1, 1);
		answer(DialogInterface.BUTTON_POSITIVE);

		assertEquals(1, list().getAdapter().getCount());
		assertEquals(0, host.service().getBleDeviceIndex("66:55:44:33:22:11"));
	}

	@Test
	public void aScannedTagReachesTheService() {
		host.record("Keys", TAG_ADDRESS);
		host.launch();
		host.click("Scan");

		advertise("AA:BB:CC:DD:EE:01", "Rtrivr_Keyring");

		// The new tag takes service index 1, after the recorded tag at index 0.
		assertEquals(1, host.service().getBleDeviceIndex("AA:BB:CC:DD:EE:01"));
	}

	@Test
	public void deleteRemovesTheRowAfterARefresh() {
		host.record("Keys", TAG_ADDRESS);
		host.record("Bag", "AA:BB:CC:DD:EE:FF");
		Tag tag = new Tag(TAG_ADDRESS, true);
		host.launch();
		host.click("Scan");
		host.wait(Duration.ofSeconds(11));

		// The press between the long press and the confirm refreshes the list, yet the confirmed
		// delete still removes exactly one row.
		list().getOnItemLongClickListener().onItemLongClick(list(), row(1), 1, 1);
		tag.press(128);
		host.settle();
		answer(DialogInterface.BUTTON_POSITIVE);

		assertEquals(1, list().getAdapter().getCount());
	}

	@Test
	public void deletingTheSelectedRowClearsTheSelection() {
		host.record("Keys", TAG_ADDRESS);
		host.record("Bag", "AA:BB:CC:DD:EE:FF");
		host.launch();

		// Row 1 is selected by a cancelled delete and then deleted. The fling from x 300 to 100
		// then opens the remaining tag.
		list().getOnItemLongClickListener().onItemLongClick(list(), row(1), 1, 1);
		answer(DialogInterface.BUTTON_NEGATIVE);
		list().getOnItemLongClickListener().onItemLongClick(list(), row(1), 1, 1);
		answer(DialogInterface.BUTTON_POSITIVE);
		host.fling(300, 100);

		assertEquals(TAG_ADDRESS, host.front().get().getIntent().getStringExtra("BLEDEVICE"));
	}

	@Test
	public void deletingARowAboveTheSelectionKeepsTheSelectedTag() {
		host.record("Keys", TAG_ADDRESS);
		host.record("Bag", "AA:BB:CC:DD:EE:FF");
		host.record("Dog collar", "66:55:44:33:22:11");
		host.launch();

		// Row 2 is selected, then row 0 is deleted. The selection follows its tag to its new row,
		// so the fling opens "Dog collar".
		list().getOnItemLongClickListener().onItemLongClick(list(), row(2), 2, 2);
		answer(DialogInterface.BUTTON_NEGATIVE);
		list().getOnItemLongClickListener().onItemLongClick(list(), row(0), 0, 0);
		answer(DialogInterface.BUTTON_POSITIVE);
		host.fling(300, 100);

		assertEquals("66:55:44:33:22:11", host.front().get().getIntent().getStringExtra("BLEDEVICE"));
	}

	@Test
	public void rowClickOrFlingOpensTheTagScreen() {
		host.record("Keys", TAG_ADDRESS);
		host.launch();

		// A row click passes the tag's address as BLEDEVICE and its name as BLENAME.
		list().performItemClick(row(0), 0, 0);
		Activity screen = host.settle();
		assertTrue(screen instanceof ProximityActivity);
		assertEquals(TAG_ADDRESS, screen.getIntent().getStringExtra("BLEDEVICE"));
		assertEquals("Keys", screen.getIntent().getStringExtra("BLENAME"));

		// The list is reopened, and a leftward fling opens the same tag as a row click.
		host.open(new android.content.Intent(host.app, FeaturesActivity.class));
		host.fling(300, 100);
		assertTrue(host.front().get() instanceof ProximityActivity);
		assertEquals(TAG_ADDRESS, host.front().get().getIntent().getStringExtra("BLEDEVICE"));
	}

	@Test
	public void aboutOpensAndItsBackButtonReturnsToTheList() {
		host.launch();
		host.click("About");
		assertTrue(host.front().get() instanceof aboutActivity);

		host.front().get().findViewById(R.id.back_button).performClick();
		assertTrue(host.settle() instanceof FeaturesActivity);
	}
}

/*
 * Starts BleProfileService under Robolectric with one button-press intent for a tag address and
 * checks what that single start does. The address gets device slot 0, a GATT client is opened on
 * the matching remote device, and exactly one local connection-state broadcast carries state 2 and
 * the address.
 */
package com.dorsavik.android.allfinder.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BleProfileServiceTest {
	private static final String TAG_ADDRESS = "11:22:33:44:55:66";

	@Test
	public void createPressTakesSlotOpensGattAndReportsConnecting() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.RINGTONE,
				"content://media/internal/audio/media/7");
		// The receiver is registered before the service is built, so no connection-state broadcast
		// sent during create or the start command can be missed; it only records each intent it
		// gets.
		final List<Intent> broadcasts = new ArrayList<Intent>();
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, new IntentFilter(BleProfileService.BROADCAST_CONNECTION_STATE));
		BleProfileService service = Robolectric.buildService(BleProfileService.class).create().get();

		Intent press = new Intent().putExtra("bluetoothInfo", TAG_ADDRESS).putExtra("buttonType", 0);
		// onStartCommand is called directly, with flags 0 and start id 1, rather than through the
		// framework, so it runs at once on the test thread.
		service.onStartCommand(press, 0, 1);
		// LocalBroadcastManager delivers through the main looper, so the looper must be idled
		// before the list is read; without it the size check would see zero.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(0, service.getBleDeviceIndex(TAG_ADDRESS));
		assertNotNull(shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(TAG_ADDRESS)).getBluetoothGatts().get(0));
		assertEquals(1, broadcasts.size());
		// The -1 default makes a missing state extra fail instead of passing as some other number.
		assertEquals(2, broadcasts.get(0).getIntExtra(BleProfileService.EXTRA_CONNECTION_STATE, -1));
		assertEquals(TAG_ADDRESS, broadcasts.get(0).getStringExtra(BleProfileService.EXTRA_DEVICE_ADDRESS));
	}
}

package com.dorsavik.android.allfinder;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.List;
import java.util.UUID;

/**
 * Plays a tag: a GATT server with the services the app looks for (or, unsupported, only a battery
 * service), its button and battery notifications, its signal and its link.
 */
public final class Tag {
	public static final UUID LINK_LOSS = uuid(0x1803);
	public static final UUID IMMEDIATE_ALERT = uuid(0x1802);
	public static final UUID ALERT_LEVEL = uuid(0x2A06);
	public static final UUID BATTERY = uuid(0x180F);
	public static final UUID BATTERY_LEVEL = uuid(0x2A19);
	public static final UUID CONFIG = uuid(0x2902);
	public static final UUID SETTINGS = uuid(0xF002);
	public static final UUID SETTINGS_VALUE = uuid(0xF802);
	public static final UUID PRODUCT_TYPE = uuid(0xF003);
	public static final UUID PRODUCT_TYPE_VALUE = uuid(0xF803);

	public final BluetoothDevice device;
	private boolean away;

	public Tag(String address, final boolean supported) {
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			@Override
			public void onNewGattConnection(BluetoothGatt gatt) {
				if (away) {
					shadowOf(gatt).setGattCallback(null);
				}
				serve(gatt, BATTERY, BATTERY_LEVEL);
				if (supported) {
					serve(gatt, LINK_LOSS, ALERT_LEVEL);
					serve(gatt, IMMEDIATE_ALERT, ALERT_LEVEL);
					serve(gatt, PRODUCT_TYPE, PRODUCT_TYPE_VALUE);
					serve(gatt, SETTINGS, SETTINGS_VALUE);
				}
			}
		});
	}

	private static UUID uuid(int shortUuid) {
		return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", shortUuid));
	}

	private static void serve(BluetoothGatt gatt, UUID serviceUuid, UUID characteristicUuid) {
		BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(characteristicUuid,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
		characteristic.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(characteristic);
		shadowOf(gatt).addDiscoverableService(service);
	}

	public BluetoothGatt gatt() {
		List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
		return gatts.get(gatts.size() - 1);
	}

	/** The tag sends a value on one of its notifying characteristics. */
	public void notify(UUID serviceUuid, UUID characteristicUuid, int value) {
		BluetoothGatt gatt = gatt();
		BluetoothGattCharacteristic characteristic = gatt.getService(serviceUuid).getCharacteristic(characteristicUuid);
		characteristic.setValue(value, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
	}

	/** A battery-level notification: 128 is a press, 64 a release, others the battery. */
	public void press(int value) {
		notify(BATTERY, BATTERY_LEVEL, value);
	}

	/** The link drops without the phone asking. */
	public void drop() {
		shadowOf(gatt()).getGattCallback().onConnectionStateChange(gatt(), BluetoothGatt.GATT_SUCCESS,
				BluetoothProfile.STATE_DISCONNECTED);
	}

	/** The tag comes back in range and connects. */
	public void reconnect() {
		shadowOf(gatt()).getGattCallback().onConnectionStateChange(gatt(), BluetoothGatt.GATT_SUCCESS,
				BluetoothProfile.STATE_CONNECTED);
	}

	/** The tag is out of range: connection attempts get no answer until it is back. */
	public void away(boolean outOfRange) {
		away = outOfRange;
	}

	public void rssi(int rssi) {
		shadowOf(gatt()).getGattCallback().onReadRemoteRssi(gatt(), rssi, BluetoothGatt.GATT_SUCCESS);
	}

	/** The last value the phone wrote to the tag's alert level, or null. */
	public byte[] written() {
		return shadowOf(gatt()).getLatestWrittenBytes();
	}
}

/*
 * Checks how DeviceInfo picks a device class from maker, model and API level, and the bond and
 * GATT limits that class gives, by overwriting Build values under Robolectric.
 */
package com.dorsavik.android.allfinder.utility;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
	/**
	 * SDK_INT is overwritten by reflection, so its starting value is kept here and put back after
	 * each test.
	 */
	private final int sdk = Build.VERSION.SDK_INT;

	@After
	public void restoreSdk() {
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
	}

	@Test
	public void limitsByMakerModelAndApiLevel() {
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
		// Samsung at level 18 gives 2 bonds and 7 GATT clients even with a Nexus model; LGE with
		// that model gives the low Nexus class, 0 and 4; at 19 it becomes the high class, and
		// Samsung there allows 4 bonds.
		ShadowBuild.setManufacturer("Samsung");
		ShadowBuild.setModel("Nexus 10");
		assertEquals(DeviceInfo.MODEL_SAMSUNG, DeviceInfo.getModel());
		assertEquals(2, DeviceInfo.getBondLimit());
		assertEquals(7, DeviceInfo.getGattLimit());

		ShadowBuild.setManufacturer("LGE");
		assertEquals(DeviceInfo.MODEL_NEXUS_LOW, DeviceInfo.getModel());
		assertEquals(0, DeviceInfo.getBondLimit());
		assertEquals(4, DeviceInfo.getGattLimit());

		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
		assertEquals(DeviceInfo.MODEL_NEXUS_HIGH, DeviceInfo.getModel());
		ShadowBuild.setManufacturer("Samsung");
		assertEquals(4, DeviceInfo.getBondLimit());
	}
}

package com.dorsavik.android.allfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.dorsavik.android.allfinder.database.BleConnectedRecordData;
import com.dorsavik.android.allfinder.database.ConnectedRecordDBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeaturesActivityTest {
	private static final String TAG_ADDRESS = "11:22:33:44:55:66";

	private static void record(Host host, String name, String address) {
		ConnectedRecordDBManager db = new ConnectedRecordDBManager(host.app);
		db.saveNewRtrivr(new BleConnectedRecordData(name, address));
		db.closeDB();
	}

	@Test
	public void launchListsRecordedTags() {
		Host host = new Host();
		record(host, "Keys", TAG_ADDRESS);

		Activity screen = host.launch();

		assertTrue(screen instanceof FeaturesActivity);
		ListView list = (ListView) screen.findViewById(R.id.features_listview);
		assertEquals(1, list.getChildCount());
		assertTrue(Host.texts(list).contains("Keys"));
	}
}

/*
 * Checks that NdefMessageParser.parse picks a known tag out of Bluetooth out-of-band NDEF records.
 * It returns the tag's name and its address in colon form, and null when no record carries a known
 * name.
 */
package com.dorsavik.android.allfinder.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import com.dorsavik.android.allfinder.database.BleConnectedRecordData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class NdefMessageParserTest {

	/** A message with one Bluetooth out-of-band record for each name. */
	private static NdefMessage message(String... names) {
		NdefRecord[] records = new NdefRecord[names.length];
		for (int i = 0; i < names.length; i++) {
			byte[] text = names[i].getBytes(StandardCharsets.US_ASCII);
			// The payload is eight fixed bytes, whose first six are the address in reverse byte
			// order, followed by the ASCII name.
			byte[] payload = new byte[8 + text.length];
			byte[] address = {0x66, 0x55, 0x44, 0x33, 0x22, 0x11, 0x09, 0x08};
			System.arraycopy(address, 0, payload, 0, 8);
			System.arraycopy(text, 0, payload, 8, text.length);
			// Each record is a MIME record with the Bluetooth out-of-band type and an empty id.
			records[i] = new NdefRecord(NdefRecord.TNF_MIME_MEDIA,
					"application/vnd.bluetooth.ep.oob".getBytes(StandardCharsets.US_ASCII), new byte[0], payload);
		}
		return new NdefMessage(records);
	}

	@Test
	public void knownTagGivesNameAndReversedAddress() {
		BleConnectedRecordData tag = NdefMessageParser.parse(message("Rtrivr_R621"));
		assertEquals("Rtrivr_R621", tag.getName());
		// The parser reverses the six stored bytes into the usual colon-separated order.
		assertEquals("11:22:33:44:55:66", tag.getAddress());
		assertEquals("Rtrivr_R616", NdefMessageParser.parse(message("Rtrivr_R616")).getName());
		// The first record has an unknown name, so the result must come from the second.
		assertEquals("Rtrivr_R621", NdefMessageParser.parse(message("Headphones", "Rtrivr_R621")).getName());
	}

	@Test
	public void unknownNameGivesNull() {
		assertNull(NdefMessageParser.parse(message("Headphones")));
	}
}

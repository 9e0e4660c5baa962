/*
 * Checks that RtrivrClass.fromScanData keeps the advertised name only for the tag names it
 * accepts. It returns the string "NULL" for any other name and for a record cut off inside a
 * structure.
 */
package com.dorsavik.android.allfinder;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class RtrivrClassTest {

	/**
	 * Builds a fixed three-byte first structure, then a name structure and trailing zero bytes;
	 * for "Rtrivr_R621" (11 bytes) the length byte is 12 and the array holds 3 + 2 + 11 + padding
	 * bytes.
	 */
	private static byte[] record(int type, String name, int padding) {
		byte[] text = name.getBytes(StandardCharsets.US_ASCII);
		byte[] flags = {0x02, 0x01, 0x06};
		byte[] record = new byte[flags.length + 2 + text.length + padding];
		System.arraycopy(flags, 0, record, 0, flags.length);
		// The length byte counts the type byte as well as the text.
		record[3] = (byte) (text.length + 1);
		record[4] = (byte) type;
		System.arraycopy(text, 0, record, 5, text.length);
		return record;
	}

	@Test
	public void tagNameIsKeptOthersAreNull() {
		// Trailing zero padding must not stop the name from being found, and both type codes used
		// give the name.
		assertEquals("Rtrivr_R621", RtrivrClass.fromScanData(null, -60, record(0x09, "Rtrivr_R621", 20)));
		assertEquals("Rtrivr_R616", RtrivrClass.fromScanData(null, -60, record(0x08, "Rtrivr_R616", 0)));
		assertEquals("NULL", RtrivrClass.fromScanData(null, -60, record(0x09, "Headphones", 20)));
	}

	@Test
	public void recordCutInsideAStructureIsNull() {
		// Dropping the last three bytes leaves a length byte that claims more bytes than remain.
		byte[] full = record(0x09, "Rtrivr_R621", 0);
		byte[] cut = new byte[full.length - 3];
		System.arraycopy(full, 0, cut, 0, cut.length);
		assertEquals("NULL", RtrivrClass.fromScanData(null, -60, cut));
	}
}

package com.dorsavik.android.allfinder;

import android.bluetooth.BluetoothDevice;

import java.nio.charset.StandardCharsets;

/**
 * Reads a tag's name from its LE advertisement. Only the app's own tags, whose names begin
 * "Rtrivr", are accepted; everything else gives the string "NULL".
 */
public class RtrivrClass {
    private static final String TAG_NAME_PREFIX = "Rtrivr";
    private static final int AD_SHORT_LOCAL_NAME = 0x08;
    private static final int AD_COMPLETE_LOCAL_NAME = 0x09;

    /**
     * Walks the AD structures (length, type, data) in turn. The complete local name wins over the
     * shortened one. A structure that runs past the end of the record makes the record invalid.
     */
    public static String fromScanData(BluetoothDevice device, int rssi, byte[] scanData) {
        String completeName = null;
        String shortName = null;
        int index = 0;
        while (index < scanData.length) {
            int length = scanData[index] & 0xFF;
            if (length == 0) {
                break;
            }
            if (index + 1 + length > scanData.length) {
                return "NULL";
            }
            int type = scanData[index + 1] & 0xFF;
            String data = new String(scanData, index + 2, length - 1, StandardCharsets.UTF_8);
            if (type == AD_COMPLETE_LOCAL_NAME) {
                completeName = data;
            } else if (type == AD_SHORT_LOCAL_NAME) {
                shortName = data;
            }
            index += 1 + length;
        }
        String name = completeName != null ? completeName : shortName;
        if (name != null && name.startsWith(TAG_NAME_PREFIX)) {
            return name;
        }
        return "NULL";
    }
}

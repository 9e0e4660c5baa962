/*
 * Pulls a device name and Bluetooth address out of NFC NDEF records. parse hands the message's
 * records to getRecords, which lowercases each record's text and searches it for the hex form of
 * one of two device names built by StringToHex. It then takes the twelve hex characters just
 * before that name and reorders them with ConvertBTAddress into a colon-separated address.
 * Hex2String decodes text in the two-digit hex form that StringToHex writes for ASCII chars.
 */
package com.dorsavik.android.allfinder.nfc;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import com.dorsavik.android.allfinder.database.BleConnectedRecordData;
import com.dorsavik.android.allfinder.utility.DebugLogger;

import java.util.Locale;

public class NdefMessageParser {

	
	private static final String TAG = "NFCTAG";
	
	/**
	 * Private, so the class is used only through its static methods.
	 */
	private NdefMessageParser() {
    }

    public static BleConnectedRecordData parse(NdefMessage message) {
        return getRecords(message.getRecords());
    }
    
    /**
     * Appends each char's code in lowercase hex without padding, so "Ab" gives "4162", but a char
     * below 0x10 gives a single digit.
     */
    public static String StringToHex(String inputStr){
        String value = "";
        for (int i = 0; i < inputStr.length(); i++) {
            char cha = inputStr.charAt(i);
            int decimalValue = cha;
            String hexValue = Integer.toHexString(decimalValue);
            value += hexValue;
        }
        DebugLogger.i(TAG,"StringToHex: "+value);
        return value;
    }
    
    /**
     * Reverses the byte order of a 12-hex-char address and inserts colons, so "112233445566" gives
     * "66:55:44:33:22:11". The log shows the value before toUpperCase. Input shorter than 12 chars
     * throws StringIndexOutOfBoundsException, which getRecords catches as
     * IndexOutOfBoundsException.
     */
    public static String ConvertBTAddress(String address){
    	String str = "";
    	str += address.substring(10, 12);
    	str += ":";
    	str += address.substring(8, 10);
    	str += ":";
    	str += address.substring(6, 8);
    	str += ":";
    	str += address.substring(4, 6);
    	str += ":";
    	str += address.substring(2, 4);
    	str += ":";
    	str += address.substring(0, 2);
    	DebugLogger.i(TAG,"ConvertBTAddress: "+str);
    	return str.toUpperCase(Locale.US);
    }
    
    /**
     * Reads two hex digits per byte and decodes the bytes as UTF-8, so "4162" gives "Ab". An odd
     * trailing digit is dropped, a pair that fails to parse leaves a zero byte, and if decoding
     * throws the hex input itself is returned.
     */
    public static String Hex2String(String s) {
    	byte[] baKeyword = new byte[s.length() / 2];  
    	for (int i = 0; i < baKeyword.length; i++) {
    		try {
    			baKeyword[i] = (byte) (0xff & Integer.parseInt(  
    					s.substring(i * 2, i * 2 + 2), 16));  
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	try {
    		s = new String(baKeyword, "utf-8"); //使用同字符集
    	} catch (Exception e1) {
    		e1.printStackTrace();
    	}
    	DebugLogger.i(TAG,"Hex2String: "+s);
    	return s;
    }
    
    /**
     * For each record, the address is the 12 chars ending 4 before the hex-encoded name. For a
     * name at index 40, that is substring(24, 36). Each record starts a fresh result, so the last
     * record decides: one matching neither name sets the result to null.
     */
    public static BleConnectedRecordData getRecords(NdefRecord[] records) {
		String mDevceAddress=null;
		BleConnectedRecordData elements = new BleConnectedRecordData();
    	for (final NdefRecord record : records) {
    		// An empty records array skips the loop and returns the empty object made above, not
    		// null.
    		elements = new BleConnectedRecordData();
    		String mString = "";
    		mString += record.toString();
    		DebugLogger.i(TAG,"Other: "+mString);
    		// StringToHex yields lowercase hex, so lowercasing here lets indexOf match whatever
    		// case the record text uses.
    		mString = mString.toLowerCase(Locale.US);
    		DebugLogger.i(TAG,"mString: "+mString);
    		String mRtrivr_R621 = StringToHex("Rtrivr_R621");
    		int index = mString.indexOf(mRtrivr_R621,0);
    		String mRtrivr_R616 = StringToHex("Rtrivr_R616");
    		int index2 = mString.indexOf(mRtrivr_R616,0);
    		DebugLogger.i(TAG,"getindex: "+index);
    		// R621 is tried before R616, and the floor of 16 keeps index-16 from going negative.
    		if(index>=16) {
    			DebugLogger.i(TAG,"getSubstring: yes");
    			try {
    				// If this throws, mDevceAddress keeps the address from an earlier record, or
    				// null, and that value is still stored below.
    				mDevceAddress=mString.substring(index-16, index-4);
    				mDevceAddress = ConvertBTAddress(mDevceAddress);
    			}catch (IndexOutOfBoundsException e) {
    				DebugLogger.i(TAG,"getSubstringError");
				}
    			elements.setName("Rtrivr_R621");
    			elements.setAddress(mDevceAddress);
    		}else if(index2>=16){
    			DebugLogger.i(TAG,"getSubstring: yes");
    			try {
    				mDevceAddress=mString.substring(index2-16, index2-4);
    				mDevceAddress = ConvertBTAddress(mDevceAddress);
    			}catch (IndexOutOfBoundsException e) {
    				DebugLogger.i(TAG,"getSubstringError");
				}
    			elements.setName("Rtrivr_R616");
    			elements.setAddress(mDevceAddress);
    		}else {
    			elements = null;
    		}
        }
    	return elements;
    }
}

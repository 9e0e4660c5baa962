/*
 * Sorts the running handset into one of five model codes from its manufacturer, model name and API
 * level, then maps that code to a bond limit and a GATT limit. getBondLimit and getGattLimit each
 * call getModel, which calls isHighApiLevel for Nexus models. Nothing is cached, so every call
 * reads the Build fields again.
 */
package com.dorsavik.android.allfinder.utility;

import android.annotation.SuppressLint;
import android.os.Build;

public class DeviceInfo {
    /**
     * The values 18–22 are distinct tags matched by the switches below.
     */
    public static final int MODEL_SAMSUNG = 18;
    public static final int MODEL_HTC = 19;
    public static final int MODEL_NEXUS_HIGH = 20;
    public static final int MODEL_NEXUS_LOW = 21;
    public static final int MODEL_OTHERS = 22;

    public static final int HTC_LIMIT = 4, NEXUS_HIGH_LIMIT = 4, NEXUS_LOW_LIMIT = 0, SAMSUNG_LIMIT = 2;
    public static final int HTC_GATT_LIMIT = 4, NEXUS_HIGH_GATT_LIMIT = 4, NEXUS_LOW_GATT_LIMIT = 4, SAMSUNG_GATT_LIMIT = 7;

    public DeviceInfo() {

    }

    /**
     * JELLY_BEAN_MR2 is API 18, so this is true from API 19 upward.
     */
    public static boolean isHighApiLevel() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2);
    }

    /**
     * The order of checks sets precedence: a manufacturer containing "samsung" wins even if the
     * model contains "nexus". Lowercasing makes the match case-insensitive; it uses the default
     * locale, hence the lint suppression.
     */
    @SuppressLint("DefaultLocale") public static int getModel() {
        if (android.os.Build.MANUFACTURER.toLowerCase().contains("samsung")) {
            return MODEL_SAMSUNG;
        }
        if (android.os.Build.MANUFACTURER.toLowerCase().contains("htc")) {
            return MODEL_HTC;
        }
        if (android.os.Build.MODEL.toLowerCase().contains("nexus")) {
            if (isHighApiLevel()) {
                return MODEL_NEXUS_HIGH;
            } else {
                return MODEL_NEXUS_LOW;
            }
        }
        return MODEL_OTHERS;
    }

    public static int getBondLimit() {
        int limit = NEXUS_HIGH_LIMIT;
        // On API 19 and up the switch is skipped and the limit is always 4. Below that, a Samsung
        // gets 2 and a Nexus, classed as NEXUS_LOW, gets 0.
        if (!isHighApiLevel()) {
            switch (DeviceInfo.getModel()) {
                case MODEL_HTC:
                    limit = HTC_LIMIT;
                    break;
                case MODEL_NEXUS_HIGH:
                    limit = NEXUS_HIGH_LIMIT;
                    break;
                case MODEL_NEXUS_LOW:
                    limit = NEXUS_LOW_LIMIT;
                    break;
                case MODEL_SAMSUNG:
                    limit = SAMSUNG_LIMIT;
                    break;
                default:
                    limit = NEXUS_HIGH_LIMIT;
                    break;
            }
        }
        return limit;
    }

    public static int getGattLimit() {
        int gattLimit = NEXUS_HIGH_GATT_LIMIT;
        // Unlike the bond limit, this applies on every API level: Samsung gets 7 and every other
        // model gets 4.
        switch (DeviceInfo.getModel()) {
            case MODEL_HTC:
                gattLimit = HTC_GATT_LIMIT;
                break;
            case MODEL_NEXUS_HIGH:
                gattLimit = NEXUS_HIGH_GATT_LIMIT;
                break;
            case MODEL_NEXUS_LOW:
                gattLimit = NEXUS_LOW_GATT_LIMIT;
                break;
            case MODEL_SAMSUNG:
                gattLimit = SAMSUNG_GATT_LIMIT;
                break;
            default:
                gattLimit = NEXUS_HIGH_GATT_LIMIT;
                break;
        }
        return gattLimit;

    }

}

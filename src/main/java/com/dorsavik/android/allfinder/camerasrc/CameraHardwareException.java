package com.dorsavik.android.allfinder.camerasrc;

/**
 * An exception class which indicates the camera hardware has failed.
 */
public class CameraHardwareException extends Exception {
    /**
     * The underlying failure is kept as the cause so its stack trace survives.
     */
    public CameraHardwareException(Throwable cause) {
        super(cause);
    }
}

package com.dorsavik.android.allfinder.camerasrc;

/**
 * An exception class which indicates the camera is disabled.
 */
public class CameraDisabledException extends Exception {}

package com.dorsavik.android.allfinder.camerasrc.ui;

/**
 * A view that can show its content turned to follow the device's orientation.
 */
public interface Rotatable {
    void setOrientation(int orientation);
}

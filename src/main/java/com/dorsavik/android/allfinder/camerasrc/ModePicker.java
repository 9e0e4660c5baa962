/*
 * Lays out one rotatable icon that switches between camera and video mode. After inflation it
 * finds the icon and registers itself as that icon's click listener. A click is passed on to the
 * registered OnModeChangeListener, while setCurrentMode stores the mode and swaps the icon
 * background. setOrientation forwards rotation straight to the icon.
 */
package com.dorsavik.android.allfinder.camerasrc;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorsavik.android.allfinder.R;
import com.dorsavik.android.allfinder.camerasrc.ui.Rotatable;
import com.dorsavik.android.allfinder.camerasrc.ui.RotateImageView;

public class ModePicker extends RelativeLayout
        implements View.OnClickListener, Rotatable {

    private static final String TAG = "ModePicker";
    public static final int MODE_CAMERA = 0;
    public static final int MODE_VIDEO = 1;

    private OnModeChangeListener mListener;

    /**
     * The icon background is not set until setCurrentMode is first called.
     */
    private int mCurrentMode = MODE_CAMERA;
    private RotateImageView mCurrentModeIcon;

    public interface OnModeChangeListener {
        /**
         * Called when the mode switcher is clicked.
         */
        boolean onModeChanged();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children only exist once inflation finishes, so the icon is looked up here rather than
        // in the constructor.
        mCurrentModeIcon = (RotateImageView) findViewById(R.id.mode_0);
        registerOnClickListener();
    }

    public ModePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
       context.getResources().getColor(R.color.icon_disabled_color);
       Log.i(TAG,"ModePicker");

    }

    private void registerOnClickListener() {
        // If the layout has no mode_0 view, no listener is attached and clicks never reach
        // changeToSelectedMode.
        if (mCurrentModeIcon != null) {
            mCurrentModeIcon.setOnClickListener(this);
        }
    }

    private void changeToSelectedMode() {
        // With no listener registered, a click does nothing.
        if (mListener != null) {
            boolean modeChanged = mListener.onModeChanged();
            if (modeChanged) {
                Log.e(TAG, "failed:onModeChanged:" + mCurrentMode);
            }
        }
    }

    @Override
    public void onClick(View view) {
            changeToSelectedMode();
    }

    public void setOnModeChangeListener(OnModeChangeListener listener) {
        mListener = listener;
    }

    public void setCurrentMode(int mode) {
        mCurrentMode = mode;
        updateModeState();
    }

    private void updateModeState() {
        // The background shows the mode to switch to. setCurrentMode(1) shows the camera icon,
        // while 0 or any other value shows the video icon.
        if (mCurrentMode == MODE_VIDEO) {
            if (mCurrentModeIcon != null) {
                mCurrentModeIcon.setBackgroundResource(R.drawable.ic_switch_camera_holo_light);
            }
        } else {
            if (mCurrentModeIcon != null) {
                mCurrentModeIcon.setBackgroundResource(R.drawable.ic_switch_video_holo_light);
            }
        }
    }

    @Override
    public void setOrientation(int orientation) {
        mCurrentModeIcon.setOrientation(orientation);
    }
}

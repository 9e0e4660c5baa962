/*
 * Runs a camera screen whose preview is live only between onResume and onPause, and sends every
 * shot request, from the shutter button or from the service's capture broadcast, to onShutter. In
 * photo mode onShutter takes a JPEG that mJpegCallback saves. In video mode it starts or stops a
 * MediaRecorder. mCameraDevice is non-null only while the screen is resumed. mMediaRecorder being
 * non-null marks a recording in progress: it picks start or stop, blocks mode switches, and makes
 * onPause end the recording before the camera is released.
 */
package com.dorsavik.android.allfinder.camerasrc;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;

import com.dorsavik.android.allfinder.R;
import com.dorsavik.android.allfinder.profile.BleProfileService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Camera screen for the tag's remote shutter. While in front it holds the phone's camera with its
 * preview running and tells the service (through CamerOpenReceiver) that the camera is open, so a
 * press of the tag's button arrives here as "com.android.eureka.photomsg" instead of ringing.
 * The shutter button and that broadcast both take a photo, or start and stop a video.
 */
public class Camera extends Activity implements ModePicker.OnModeChangeListener {
    private static final String TAG = "Camera";

    private android.hardware.Camera mCameraDevice;
    private SurfaceHolder mSurfaceHolder;
    private ModePicker mModePicker;
    private int mMode = ModePicker.MODE_CAMERA;
    private MediaRecorder mMediaRecorder;
    private FileOutputStream mVideoStream;

    /**
     * Registered in onResume and unregistered in onPause, so capture broadcasts act only while
     * this screen is in front.
     */
    private final BroadcastReceiver mCaptureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onShutter();
        }
    };

    /**
     * Saves each JPEG to a new IMG_ file in the pictures folder; a failed write is only logged,
     * and the preview is still restarted.
     */
    private final android.hardware.Camera.PictureCallback mJpegCallback = new android.hardware.Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, android.hardware.Camera camera) {
            File file = Util.createMediaFile("IMG_", ".jpg");
            try {
                FileOutputStream out = new FileOutputStream(file);
                out.write(data);
                out.close();
            } catch (IOException e) {
                Log.e(TAG, "failed to save " + file, e);
            }
            // takePicture leaves the preview stopped, so without this call the screen would stay
            // frozen on the shot.
            camera.startPreview();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.camera);
        mSurfaceHolder = ((SurfaceView) findViewById(R.id.camera_preview)).getHolder();
        findViewById(R.id.shutter_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShutter();
            }
        });
        mModePicker = (ModePicker) findViewById(R.id.mode_picker);
        mModePicker.setOnModeChangeListener(this);
        // The picker shows the starting photo mode; later changes come back through onModeChanged.
        mModePicker.setCurrentMode(mMode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCameraDevice = android.hardware.Camera.open();
        int rotation = Util.getDisplayRotation();
        // The +360 keeps the value non-negative before the modulo: rotation 0 gives 90, rotation
        // 90 gives 0, and rotation 270 gives (90 - 270 + 360) % 360 = 180.
        mCameraDevice.setDisplayOrientation((90 - rotation + 360) % 360);
        mModePicker.setOrientation(rotation);
        try {
            mCameraDevice.setPreviewDisplay(mSurfaceHolder);
        } catch (IOException e) {
            Log.e(TAG, "no preview display", e);
        }
        mCameraDevice.startPreview();
        // The receiver and the open state come after startPreview, so a capture that arrives at
        // once finds the camera ready.
        registerReceiver(mCaptureReceiver, new IntentFilter(BleProfileService.BROADCAST_RTRIVR_CAMERA_CAPTURE));
        sendCameraState(true);
    }

    @Override
    protected void onPause() {
        // A running recorder holds the unlocked camera, so it is stopped, and the camera
        // reconnected, before the camera is released below.
        if (mMediaRecorder != null) {
            stopRecording();
        }
        // Sends the closed state and unregisters the receiver before the release, so no capture is
        // routed here once the camera is gone.
        sendCameraState(false);
        unregisterReceiver(mCaptureReceiver);
        mCameraDevice.stopPreview();
        mCameraDevice.release();
        mCameraDevice = null;
        super.onPause();
    }

    /**
     * A system broadcast: CamerOpenReceiver hands it on to the service inside the app.
     */
    private void sendCameraState(boolean open) {
        Intent intent = new Intent(Constant.BRAODCAST_CAMERA);
        intent.putExtra(Constant.BRAODCAST_CAMERA_STATE, open);
        sendBroadcast(intent);
    }

    /**
     * Also guards a click or broadcast that arrives after onPause has cleared the camera.
     */
    private void onShutter() {
        if (mCameraDevice == null) {
            return;
        }
        if (mMode == ModePicker.MODE_CAMERA) {
            mCameraDevice.takePicture(null, null, mJpegCallback);
        } else if (mMediaRecorder == null) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    /**
     * unlock must come before setCamera so the recorder can use the camera. MediaRecorder needs
     * its setters in this order: sources, then the format, then the encoders, the output file and
     * the preview, and only then prepare and start. On IOException, cleanup is handed to
     * stopRecording.
     */
    private void startRecording() {
        File file = Util.createMediaFile("VID_", ".mp4");
        try {
            mVideoStream = new FileOutputStream(file);
            mCameraDevice.unlock();
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setCamera(mCameraDevice);
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setOutputFile(mVideoStream.getFD());
            mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (IOException e) {
            Log.e(TAG, "failed to record " + file, e);
            stopRecording();
        }
    }

    /**
     * Also used when startRecording fails, so each step checks for null. reconnect takes the
     * camera back from the recorder after the unlock.
     */
    private void stopRecording() {
        if (mMediaRecorder != null) {
            mMediaRecorder.stop();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        try {
            if (mVideoStream != null) {
                mVideoStream.close();
            }
            mCameraDevice.reconnect();
        } catch (IOException e) {
            Log.e(TAG, "failed to finish the recording", e);
        }
        mVideoStream = null;
    }

    /**
     * Switches between photo and video. Returns true when the switch failed: not while recording.
     */
    @Override
    public boolean onModeChanged() {
        // Returning true tells the picker the switch was refused, because a recording is running.
        if (mMediaRecorder != null) {
            return true;
        }
        mMode = (mMode == ModePicker.MODE_CAMERA) ? ModePicker.MODE_VIDEO : ModePicker.MODE_CAMERA;
        mModePicker.setCurrentMode(mMode);
        return false;
    }
}

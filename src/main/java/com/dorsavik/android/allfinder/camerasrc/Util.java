package com.dorsavik.android.allfinder.camerasrc;

import android.content.Context;
import android.os.Environment;
import android.view.Surface;
import android.view.WindowManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps what the camera classes need from the application context: the display, for turning the
 * preview and icons, and the folder that photos and videos are saved in.
 */
public class Util {
    private static WindowManager sWindowManager;
    private static File sMediaDir;

    private Util() {
    }

    public static void initialize(Context context) {
        sWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        sMediaDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    /**
     * The display's rotation in degrees: 0, 90, 180 or 270.
     */
    public static int getDisplayRotation() {
        switch (sWindowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * A new file in the pictures folder named by the time, e.g. IMG_20261216_203000.jpg; a second
     * shot in the same second gets IMG_20261216_203000_1.jpg.
     */
    public static File createMediaFile(String prefix, String extension) {
        sMediaDir.mkdirs();
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(sMediaDir, prefix + timeStamp + extension);
        for (int i = 1; file.exists(); i++) {
            file = new File(sMediaDir, prefix + timeStamp + "_" + i + extension);
        }
        return file;
    }
}

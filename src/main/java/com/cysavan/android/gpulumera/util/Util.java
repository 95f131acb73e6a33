package com.cysavan.android.gpulumera.util;

import android.hardware.Camera;
import android.os.Build;

import java.util.Locale;

/**
 * Device traits the capture code corrects for.
 */
public class Util {
    private Util() {
    }

    /** The Sol Prime phone, whose back camera is captured from preview frames. */
    public static boolean isSolPrimeDevice() {
        return Build.MODEL != null && Build.MODEL.toLowerCase(Locale.US).contains("sol prime");
    }

    /** The front sensor is mounted upside down (90 degrees instead of the usual 270). */
    public static boolean isFrontCameraFlipModel() {
        return sensorOrientation(Camera.CameraInfo.CAMERA_FACING_FRONT) == 90;
    }

    /** The back sensor is mounted upside down (270 degrees instead of the usual 90). */
    public static boolean isBackCameraFlipModel() {
        return sensorOrientation(Camera.CameraInfo.CAMERA_FACING_BACK) == 270;
    }

    private static int sensorOrientation(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return info.orientation;
            }
        }
        return -1;
    }
}

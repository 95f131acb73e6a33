/*
 * Gives the camera tests one way to launch the camera screen. prepareDevice grants the app's
 * permissions in the Robolectric shadow and registers two cameras, and start calls it before
 * building the activity, running it to visible and idling the main looper. Tests that need a
 * permission denied deny it after start returns, since each start grants the whole set again.
 */
package com.cysavan.android.gpulumera.camera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the camera screen the way a user does: the app's permissions granted and a device with
 * a back and a front camera.
 */
public final class CameraScreen {

    private CameraScreen() {
    }

    public static void prepareDevice() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.WAKE_LOCK,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        // Camera 0 faces back with sensor orientation 90 and camera 1 faces front with 270.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
    }

    /**
     * The launcher activity, created, resumed and visible; intent may be null.
     */
    public static ActivityController<ActivityCamera> start(Intent intent) {
        prepareDevice();
        // A null intent builds the activity with Robolectric's default launch intent.
        ActivityController<ActivityCamera> controller = intent == null
                ? Robolectric.buildActivity(ActivityCamera.class)
                : Robolectric.buildActivity(ActivityCamera.class, intent);
        // setup runs create, start, post-create, resume and visible; the idle after it runs
        // main-looper work posted while starting, so callers get a screen with its camera ready.
        controller.setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }
}

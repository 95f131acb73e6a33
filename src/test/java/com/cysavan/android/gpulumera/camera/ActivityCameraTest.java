/*
 * Checks that starting the camera screen through CameraScreen leaves the camera manager ready and
 * the shutter button enabled and visible, so a photo can be taken straight after launch.
 */
package com.cysavan.android.gpulumera.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.camera.xiami.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityCameraTest {

    @Test
    public void startShowsTheRunningPreviewWithTheShutterEnabled() {
        ActivityCamera activity = CameraScreen.start(null).get();

        assertTrue(activity.cameraManager.isReady());
        View shutter = activity.findViewById(R.id.btn_switch);
        assertTrue(shutter.isEnabled());
        assertEquals(View.VISIBLE, shutter.getVisibility());
    }
}

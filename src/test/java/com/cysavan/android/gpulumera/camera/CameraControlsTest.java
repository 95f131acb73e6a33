/*
 * Checks the camera screen's top controls one at a time: grid, flash, brightness, beauty level and
 * the photo/video switch. Each test starts the screen through CameraScreen, drives a control with
 * synthetic touches, then checks the in-memory state, the default shared preferences and the
 * views, and ends by restarting the screen to see the choice read back. Values the tests need from
 * inside the activity, the grid overlay or the filter controller are read from private fields with
 * ReflectionHelpers. idle advances the main looper's clock so delayed posts and timed fades finish
 * before the asserts.
 */
package com.cysavan.android.gpulumera.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.b360.android.filter.model.BeautyFilter;
import com.camera.xiami.pro.R;
import com.cysavan.android.gpulumera.control.FilterController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/**
 * The controls of the camera screen: each tap changes the state, the saved preference and the
 * screen, and the next start of the screen comes back with the saved choice.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraControlsTest {

    /**
     * Unregisters the application's FilterController after each test so the next test does not
     * reuse it.
     */
    @After
    public void tearDown() {
        FilterController.unregister(RuntimeEnvironment.getApplication());
    }

    /**
     * The screen keeps each control's choice in the app's default shared preferences, which every
     * assert reads through this.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The user leaves the screen and starts the app again. */
    private static ActivityCamera restart(ActivityController<ActivityCamera> screen) {
        // Pausing closes the old screen's camera before the new screen opens one; the old activity
        // is not destroyed.
        screen.pause();
        return CameraScreen.start(null).get();
    }

    /**
     * Moves the main looper's clock forward by millis and runs every task that falls due, so
     * delayed posts and alpha fades complete.
     */
    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** A finger put down, moved and lifted at this part of the view's width and height. */
    private static void touch(View view, float x, float y) {
        // Fractions become pixels here: on a 200 px wide bar, x of 0.6 is 120 px; 0.5, 0.5 is the
        // centre.
        x *= view.getWidth();
        y *= view.getHeight();
        long now = SystemClock.uptimeMillis();
        // Down, move and up share one down time, are 20 ms apart and stay on one point, so views
        // see a whole gesture rather than a single event.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * A tap is a full down, move and up at the centre of the view.
     */
    private static void tap(View view) {
        touch(view, 0.5f, 0.5f);
    }

    /**
     * Changes the supported flash modes in the running camera's parameters through the shadow and
     * writes them back, so later reads see only these modes; with no arguments it leaves none,
     * which the no-flash test uses.
     */
    private static void setFlashModes(ActivityCamera activity, String... modes) {
        Camera camera = activity.cameraManager.getCameraInfo().getCamera();
        Camera.Parameters params = camera.getParameters();
        shadowOf(params).setSupportedFlashModes(modes);
        camera.setParameters(params);
    }

    @Test
    public void gridCyclesThroughItsGuidesAndComesBack() {
        ActivityController<ActivityCamera> screen = CameraScreen.start(null);
        ActivityCamera activity = screen.get();
        View grid = activity.findViewById(R.id.toolsLayout);
        // The grid overlay starts hidden.
        assertEquals(View.GONE, activity.gridOverlay.getVisibility());

        // Each tap moves to the next grid type: 0 with one guideline, then 1 with two, then -1,
        // which hides the overlay and dims the control to half alpha.
        tap(grid);
        assertGrid(activity, 0, 1);
        tap(grid);
        assertGrid(activity, 1, 2);
        tap(grid);
        // The default 9 differs from every grid type asserted here, so a key never written fails
        // the assert.
        assertEquals(-1, prefs().getInt("mGridType", 9));
        assertEquals(View.GONE, activity.gridOverlay.getVisibility());
        assertEquals(0.5f, grid.getAlpha(), 0f);

        // From -1 a tap starts again at type 0, and the restarted screen must show that saved type
        // with its one guideline.
        tap(grid);
        assertGrid(restart(screen), 0, 1);
    }

    /**
     * Checks the saved type, the overlay shown with the given count in its private guidelines
     * field, and the grid control at full alpha.
     */
    private static void assertGrid(ActivityCamera activity, int type, int guidelines) {
        assertEquals(type, prefs().getInt("mGridType", 9));
        assertEquals(View.VISIBLE, activity.gridOverlay.getVisibility());
        assertEquals(guidelines, (int) ReflectionHelpers.getField(activity.gridOverlay, "guidelines"));
        assertEquals(1f, activity.findViewById(R.id.toolsLayout).getAlpha(), 0f);
    }

    @Test
    public void flashStepsThroughTheModesOfEachFacingOnTheCameraAndComesBack() {
        ActivityController<ActivityCamera> screen = CameraScreen.start(null);
        ActivityCamera activity = screen.get();
        // The back camera is given three modes; each tap steps to the next one, so the first two
        // taps give auto and then torch.
        setFlashModes(activity, "off", "auto", "torch");
        View flash = activity.findViewById(R.id.controlsLayout);

        tap(flash);
        // Flash modes are saved per camera: flash_0 while on camera 0, the back one, and flash_1
        // after switching to the front one.
        assertFlash(activity, "flash_0", "auto");
        tap(flash);
        assertFlash(activity, "flash_0", "torch");

        // After the restart, 300 ms of looper time lets the screen finish opening before the saved
        // torch mode, its icon, the camera settings and the enabled control are checked.
        activity = restart(screen);
        idle(300);
        flash = activity.findViewById(R.id.controlsLayout);
        assertEquals("torch", activity.flashMode);
        ImageView icon = activity.findViewById(R.id.controlsBtn);
        // The torch icon is checked by the drawable resource it was created from.
        assertEquals(com.facebook.R.drawable.screen, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("torch", activity.cameraManager.getSettings().getFilter().getFlashMode());
        assertTrue(flash.isEnabled());
        assertEquals(1f, flash.getAlpha(), 0f);
        // From torch the next tap gives off, which also dims the control to half.
        tap(flash);
        assertFlash(activity, "flash_0", "off");

        // The front camera gets its own modes, off and torch, and its taps alternate between them
        // under flash_1.
        activity.switchCamera();
        setFlashModes(activity, "off", "torch");
        tap(flash);
        assertFlash(activity, "flash_1", "torch");
        tap(flash);
        assertFlash(activity, "flash_1", "off");
    }

    /**
     * Checks the saved mode under key, the mode in the camera settings' filter and the control's
     * alpha: 0.5 for off, 1 for any other mode.
     */
    private static void assertFlash(ActivityCamera activity, String key, String mode) {
        assertEquals(mode, prefs().getString(key, null));
        assertEquals(mode, activity.cameraManager.getSettings().getFilter().getFlashMode());
        assertEquals(mode.equals("off") ? 0.5f : 1f, activity.findViewById(R.id.controlsLayout).getAlpha(), 0f);
    }

    @Test
    public void aCameraWithoutFlashDimsAndDisablesTheFlashControl() {
        ActivityController<ActivityCamera> screen = CameraScreen.start(null);
        // No flash modes are left supported before the restart, so the restarted screen must
        // disable the flash control and dim it.
        setFlashModes(screen.get());

        ActivityCamera activity = restart(screen);
        idle(300);

        View flash = activity.findViewById(R.id.controlsLayout);
        assertFalse(flash.isEnabled());
        assertEquals(0.5f, flash.getAlpha(), 0f);
    }

    @Test
    public void brightnessTogglesTheSliderThatSetsTheFilterBrightness() {
        ActivityController<ActivityCamera> screen = CameraScreen.start(null);
        ActivityCamera activity = screen.get();
        SeekBar slider = activity.findViewById(R.id.brightnessSeekBar);
        // After 250 ms of looper time the slider, not yet turned on, sits at alpha 0.
        idle(250);
        assertEquals(0f, slider.getAlpha(), 0f);

        // A tap saves bright as true and enables the slider; the 250 ms idle lets it fade in to
        // full alpha.
        tap(activity.findViewById(R.id.brightnessLayout));
        idle(250);
        assertTrue(prefs().getBoolean("bright", false));
        assertTrue(slider.isEnabled());
        assertEquals(1f, slider.getAlpha(), 0f);
        // The touch lands at half the bar's width and a fifth of its height; progress must end
        // above 50, and the controller's private brightness field must hold the same value as the
        // slider.
        touch(slider, 0.5f, 0.2f);
        assertTrue(slider.getProgress() > 50);
        assertEquals(slider.getProgress(), (int) ReflectionHelpers.getField(FilterController.getInstance(activity), "brightness"));

        // The restarted screen shows the slider at full alpha because bright was saved true; the
        // next tap saves false, disables the slider and fades it out to 0.
        activity = restart(screen);
        idle(250);
        slider = activity.findViewById(R.id.brightnessSeekBar);
        assertEquals(1f, slider.getAlpha(), 0f);
        tap(activity.findViewById(R.id.brightnessLayout));
        idle(250);
        assertFalse(prefs().getBoolean("bright", true));
        assertFalse(slider.isEnabled());
        assertEquals(0f, slider.getAlpha(), 0f);
    }

    @Test
    public void beautyLevelDraggedOnTheBarSetsTheFilterAndIsKeptPerFacing() {
        ActivityController<ActivityCamera> screen = CameraScreen.start(null);
        ActivityCamera activity = screen.get();

        // A touch at 0.6 of the bar's width must give progress 3, three filters whose third has
        // intensity 0.6, and 3 saved under beautyLevelBack for the back camera, while the
        // beautyLevel key stays unwritten.
        touch(activity.findViewById(R.id.beauty_seekbar), 0.6f, 0.5f);
        assertBeauty(activity, 0.6f);
        assertEquals(3, prefs().getInt("beautyLevelBack", 9));
        assertFalse(prefs().contains("beautyLevel"));

        activity = restart(screen);
        assertBeauty(activity, 0.6f);
        // A touch at the bar's left end sets level 0, which leaves the beauty filter with no
        // filters and saves 0.
        touch(activity.findViewById(R.id.beauty_seekbar), 0f, 0.5f);
        assertTrue(beauty(activity).getFilters().isEmpty());
        assertEquals(0, prefs().getInt("beautyLevelBack", 9));
    }

    /**
     * Reads the activity's private beautyFilter field through reflection.
     */
    private static BeautyFilter beauty(ActivityCamera activity) {
        return ReflectionHelpers.getField(activity, "beautyFilter");
    }

    /**
     * Checks progress 3 on the bar, three filters in the beauty filter and the third one's private
     * intensity within 1e-6 of level.
     */
    private static void assertBeauty(ActivityCamera activity, float level) {
        assertEquals(3, activity.<com.b360.base.ui.NumberSeekbar>findViewById(R.id.beauty_seekbar).getProgress());
        assertEquals(3, beauty(activity).getFilters().size());
        assertEquals(level, (float) ReflectionHelpers.getField(beauty(activity).getFilters().get(2), "intensity"), 1e-6f);
    }

    @Test
    public void photoVideoSwitchSwapsTheShuttersOnArmOnly() {
        // With only an x86_64 ABI reported, a tap on the switch must stay in CAMERA mode and show
        // a toast with the string resource given below; 700 ms of looper time lets the switch
        // finish.
        ShadowBuild.setSupportedAbis(new String[]{"x86_64"});
        ActivityController<ActivityCamera> screen = CameraScreen.start(null);
        ActivityCamera activity = screen.get();
        View studio = activity.findViewById(R.id.btn_studio);
        View shutter = activity.findViewById(R.id.btn_switch);
        View videoShutter = activity.findViewById(R.id.btn_video_shutter);

        tap(studio);
        idle(700);
        assertEquals(ActivityCameraInternal.CaptureMode.CAMERA, activity.captureMode);
        assertEquals(activity.getString(com.facebook.R.string.TextAppearance_AppCompat_Display2),
                ShadowToast.getTextOfLatestToast());

        // Reporting arm64-v8a lets the same tap enter video: the photo shutter is hidden and the
        // video shutter shown.
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a"});
        tap(studio);
        idle(700);
        assertEquals(ActivityCameraInternal.CaptureMode.VIDEO_FROM_CAMERA, activity.captureMode);
        assertEquals(View.GONE, shutter.getVisibility());
        assertEquals(View.VISIBLE, videoShutter.getVisibility());

        tap(studio);
        idle(700);
        assertEquals(ActivityCameraInternal.CaptureMode.CAMERA, activity.captureMode);
        assertEquals(View.VISIBLE, shutter.getVisibility());
        // Going back to photo saves CAMERA under isLastCameraMode, so the restarted screen opens
        // in photo mode with the photo shutter shown and the video shutter hidden.
        assertEquals("CAMERA", prefs().getString("isLastCameraMode", null));

        activity = restart(screen);
        assertEquals(ActivityCameraInternal.CaptureMode.CAMERA, activity.captureMode);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_switch).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_video_shutter).getVisibility());
    }
}

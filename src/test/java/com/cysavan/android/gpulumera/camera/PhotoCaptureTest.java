/*
 * Takes photos from the running camera screen in the ways a user can and checks the files written
 * to a DCIM/test folder under external storage. start launches the screen and points
 * AppConfig.photoDirPath at that folder. The tests feed preview frames one at a time through the
 * shadow camera while waiting until the expected number of files exist and ImageSaver has nothing
 * pending, then decode the newest file to check its size. JpegCamera replaces takePicture in the
 * high quality test so the camera's full picture is a JPEG the test built.
 */
package com.cysavan.android.gpulumera.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.camera.xiami.pro.R;
import com.cysavan.android.gpulumera.config.AppConfig;
import com.cysavan.android.gpulumera.control.ImageSaver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Taking photos from the running screen: shutter, keys, tap, timer, picture modes, camera switch
 * and capture for another app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCaptureTest {
    /**
     * Static so the shadow, which Robolectric creates, can read the JPEG the test sets before
     * starting the screen.
     */
    private static byte[] cameraJpeg;

    /** A camera whose full picture is cameraJpeg. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @RealObject
        private Camera camera;

        /**
         * Calls the jpeg callback at once on the calling thread with cameraJpeg; the shutter and
         * raw callbacks are not called.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(cameraJpeg, camera);
        }
    }

    /**
     * The folder every photo of the current test is written to.
     */
    private File dir;

    private ActivityCamera start(Intent intent) {
        ActivityCamera activity = CameraScreen.start(intent).get();
        // The folder is set after the screen has started and before any capture.
        dir = new File(Environment.getExternalStorageDirectory(), "DCIM/test");
        AppConfig.photoDirPath = dir.getPath();
        return activity;
    }

    private static SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    /**
     * Polls at most 500 times, each round running 10 ms of looper time and sleeping 10 ms so work
     * on other threads can go on, about five seconds in all; the final assert fails the test if
     * done is still false.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            idle(10);
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    private File[] photos() {
        // listFiles gives null while the folder does not exist yet, which counts as no photos.
        File[] files = dir.listFiles();
        return files != null ? files : new File[0];
    }

    /** Feeds one preview frame to the camera. */
    private static boolean frame(ActivityCamera activity) {
        // 640 × 480 × 3 / 2 = 460800 bytes is one YUV 4:2:0 frame of 640 by 480, the size of the
        // preview photos asserted below.
        shadowOf(activity.cameraManager.getCameraInfo().getCamera()).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        return true;
    }

    /** Feeds preview frames until the folder holds count photos; returns the newest. */
    private Bitmap awaitPhotos(final ActivityCamera activity, final int count) throws Exception {
        // frame comes first in the condition so every poll feeds one frame, even before files
        // appear; the pending count keeps the newest file from being read while ImageSaver is
        // still writing.
        waitFor(() -> frame(activity) && photos().length >= count && ImageSaver.getInstance().getPendingCount() == 0);
        File[] files = photos();
        // Names start with date and time digits, so sorting by name puts the newest last; the
        // pattern checks that naming too.
        Arrays.sort(files);
        assertTrue(files[files.length - 1].getName().matches("\\d{8}_\\d{6}_\\d{3}.*\\.jpg"));
        return BitmapFactory.decodeFile(files[files.length - 1].getPath());
    }

    private static void idle(int millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private static void touch(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 5, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 5, toY, 0));
    }

    @Test
    public void shutterSavesThePreviewFrameAndASquareInOneToOne() throws Exception {
        ActivityCamera activity = start(null);
        View shutter = activity.findViewById(R.id.btn_switch);

        // The centre preview icon must show as soon as the shutter is pressed.
        shutter.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.centerPreviewIcon).getVisibility());
        Bitmap photo = awaitPhotos(activity, 1);
        assertEquals(640, photo.getWidth());
        assertEquals(480, photo.getHeight());
        assertNotNull(((ImageView) activity.findViewById(R.id.captureThumb)).getDrawable());
        assertFalse(activity.processing);
        // Two seconds of looper time let the progress ring and the centre icon hide again.
        idle(2000);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressRing).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.centerPreviewIcon).getVisibility());

        // topIcon switches the picture mode to 1:1, and the next photo is cut from 640 by 480 to
        // 480 by 480.
        activity.topIcon.performClick();
        assertEquals(BaseCameraActivity.PictureMode.PIC_1X1, activity.pictureMode);
        shutter.performClick();
        photo = awaitPhotos(activity, 2);
        assertEquals(480, photo.getWidth());
        assertEquals(480, photo.getHeight());
    }

    @Test
    public void volumeKeyCameraKeyAndTapEachTakeAPhoto() throws Exception {
        // isTouchShot is committed before start so the screen reads it when it starts.
        prefs().putBoolean("isTouchShot", true).commit();
        ActivityCamera activity = start(null);

        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        awaitPhotos(activity, 1);
        activity.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        awaitPhotos(activity, 2);
        // The touch on the preview has no vertical travel, 200 to 200, so it counts as a tap
        // rather than the swipe the switch test uses.
        touch(activity.glView, 200, 200);
        awaitPhotos(activity, 3);
    }

    @Test
    @Config(shadows = JpegCamera.class)
    public void highQualitySavesTheCamerasFullPicture() throws Exception {
        // The camera's full picture is a 400 by 300 JPEG; with a 4:3 rear picture mode saved
        // before start and HIGH quality set after, the saved photo keeps that picture's size
        // rather than the 640 by 480 preview frame.
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        cameraJpeg = out.toByteArray();
        prefs().putInt("rearPicMode", BaseCameraActivity.PictureMode.PIC_4X3.ordinal()).commit();
        ActivityCamera activity = start(null);
        AppConfig.quality = AppConfig.Quality.HIGH;

        activity.findViewById(R.id.btn_switch).performClick();
        Bitmap photo = awaitPhotos(activity, 1);
        assertEquals(400, photo.getWidth());
        assertEquals(300, photo.getHeight());
    }

    @Test
    public void anEmptyPictureShowsTheErrorAndClearsTheBusyFlags() throws Exception {
        final ActivityCamera activity = start(null);
        // Here the high quality capture has no picture to save: a toast with the error string must
        // appear, the saving, processing and takingPicture flags must all be false and no file
        // written.
        AppConfig.quality = AppConfig.Quality.HIGH;

        activity.findViewById(R.id.btn_switch).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(com.facebook.R.string.Base_Widget_AppCompat_DrawerArrowToggle_Common),
                ShadowToast.getTextOfLatestToast());
        assertFalse(activity.saving || activity.processing || activity.takingPicture);
        assertEquals(0, photos().length);
    }

    @Test
    public void withoutStorageThePhotoWaitsForThePermission() throws Exception {
        final ActivityCamera activity = start(null);
        // Write storage is denied after start, so the shot stops at a permission request with code
        // 11 while saving stays true; frames are fed until that flag is set.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        activity.findViewById(R.id.btn_switch).performClick();
        waitFor(() -> frame(activity) && activity.saving);
        assertEquals(11, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(0, photos().length);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting and then delivering the result for code 11 lets saving go on, and the frames
        // fed by awaitPhotos give the 640-wide photo.
        activity.onRequestPermissionsResult(11, shadowOf(activity).getLastRequestedPermission().requestedPermissions, new int[]{0, 0});
        assertEquals(640, awaitPhotos(activity, 1).getWidth());
    }

    @Test
    public void timerCyclesAndItsCountdownTakesThePhoto() throws Exception {
        ActivityCamera activity = start(null);
        View timer = activity.findViewById(R.id.filterBarLayout);
        TextView countdown = (TextView) activity.findViewById(R.id.countdownTextView);
        int[] steps = new int[4];
        // Each touch on the timer control saves the next value: 3, 5, 10 and then 0; the fifth
        // touch sets 3 again.
        for (int i = 0; i < 4; i++) {
            touch(timer, 5, 5);
            steps[i] = PreferenceManager.getDefaultSharedPreferences(activity).getInt("timer", -1);
        }
        assertEquals("[3, 5, 10, 0]", Arrays.toString(steps));
        touch(timer, 5, 5);

        // Pausing the choreographer keeps frame callbacks from running while the looper clock
        // moves the countdown.
        ShadowChoreographer.setPaused(true);
        activity.findViewById(R.id.btn_switch).performClick();
        idle(1100);
        // After 1.1 s of a 3 s timer the text reads 2 with a space on each side; back cancels the
        // countdown without finishing the screen, and 3 s later no picture is being taken.
        assertEquals(" 2 ", countdown.getText().toString());
        activity.onBackPressed();
        idle(3000);
        assertFalse(activity.isFinishing() || activity.takingPicture);

        // A new 3 s countdown run for 2 s of looper time has written nothing; awaitPhotos then
        // feeds frames while its rounds move the clock past the remaining second, and the photo is
        // taken.
        activity.findViewById(R.id.btn_switch).performClick();
        idle(2000);
        assertEquals(0, photos().length);
        assertEquals(640, awaitPhotos(activity, 1).getWidth());
    }

    @Test
    public void imageCaptureIntentReturnsThePhotoAndBackCancels() throws Exception {
        // The output file lies in the app's cache folder and is named by EXTRA_OUTPUT; the package
        // manager must resolve ACTION_IMAGE_CAPTURE to ActivityCamera.
        File output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        assertEquals(ActivityCamera.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        final ActivityCamera activity = start(intent);

        activity.findViewById(R.id.btn_switch).performClick();
        // One shutter press writes the photo to the output file, sets RESULT_OK and finishes the
        // screen; a second screen started the same way and sent back finishes with
        // RESULT_CANCELED.
        waitFor(() -> frame(activity) && activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(640, BitmapFactory.decodeFile(output.getPath()).getWidth());

        ActivityCamera second = start(intent);
        second.onBackPressed();
        assertTrue(second.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(second).getResultCode());
    }

    @Test
    public void switchingCameraRestoresEachFacingsSettings() throws Exception {
        // beautyLevel is the front camera's level, since the back one is saved under
        // beautyLevelBack, and flash_0 holds auto for the back camera.
        prefs().putInt("beautyLevel", 5).putString("flash_0", "auto").commit();
        ActivityCamera activity = start(null);
        activity.topIcon.performClick();
        assertEquals(BaseCameraActivity.PictureMode.PIC_1X1, activity.pictureMode);

        // A downward swipe on the preview switches to the front camera, which shows level 5, flash
        // off and the 4:3 mode; the next swipe returns to the back camera with level 0, auto and
        // the 1:1 mode chosen before.
        touch(activity.glView, 100, 300);
        assertTrue(activity.cameraManager.getCameraInfo().isFront() && activity.cameraManager.isReady());
        assertEquals(5, activity.beautySeekBar.getProgress());
        assertEquals("off", activity.flashMode);
        assertEquals(BaseCameraActivity.PictureMode.PIC_4X3, activity.pictureMode);

        touch(activity.glView, 100, 300);
        assertFalse(activity.cameraManager.getCameraInfo().isFront());
        assertEquals(0, activity.beautySeekBar.getProgress());
        assertEquals("auto", activity.flashMode);
        assertEquals(BaseCameraActivity.PictureMode.PIC_1X1, activity.pictureMode);
    }
}

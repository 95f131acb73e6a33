/*
 * Robolectric tests of video recording on the camera screen. They start, pause, resume and finish
 * by shutter, keys and touch, cancel when the screen pauses, stop on low free space and on the
 * time and size limits, and answer an ACTION_VIDEO_CAPTURE intent. startInVideoMode switches each
 * screen to video mode. frame feeds two-byte preview frames through the shadow camera, and rows
 * counts the MediaStore entry matching the file name under Movies/b360/. The fields snapshot
 * static settings before any test changes them, and restore writes every one back so later tests
 * see the defaults.
 */
package com.cysavan.android.gpulumera.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.b360.android.engine.video.record.VideoConfig;
import com.camera.xiami.pro.R;

import java.io.File;
import java.nio.file.Files;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoRecordingTest {
    /**
     * Read when the test object is built, before startInVideoMode overrides them, so restore can
     * put the original values back.
     */
    private final String[] abis = Build.SUPPORTED_ABIS;
    private final int minFreeMb = VideoConfig.MIN_FREE_SPACE_MB;
    private final int maxSizeMb = VideoConfig.MAX_TARGET_SIZE_MB;
    private final long maxDurationMs = VideoConfig.maxDurationMs;
    private final TimeZone zone = TimeZone.getDefault();
    private ActivityController<ActivityCamera> controller;
    private ActivityCamera activity;

    @Before
    public void startInVideoMode() {
        // Fixes the reported ABI list to one entry before the screen starts, so the screen sees
        // the same list on every host.
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"arm64-v8a"});
        // Robolectric's choreographer runs the progress bar's animation to its end at once, moving
        // the clock past any time limit; only the limit's own test keeps one.
        VideoConfig.maxDurationMs = 0;
        // The controller is kept so that tests can pause the activity later.
        controller = CameraScreen.start(null);
        activity = controller.get();
        // btn_studio switches the screen to video mode. The idle lets that switch finish before
        // any test taps the shutter.
        activity.findViewById(R.id.btn_studio).performClick();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void restore() {
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", abis);
        VideoConfig.MIN_FREE_SPACE_MB = minFreeMb;
        VideoConfig.MAX_TARGET_SIZE_MB = maxSizeMb;
        VideoConfig.maxDurationMs = maxDurationMs;
        TimeZone.setDefault(zone);
    }

    /**
     * The file ends up as the frames delivered while recording and not paused, joined in order.
     * For example, 1,2 then 9,9 while paused then 3,4 gives the bytes {1,2,3,4}.
     */
    private void frame(int a, int b) {
        Camera camera = activity.cameraManager.getCameraInfo().getCamera();
        shadowOf(camera).invokePreviewCallback(new byte[]{(byte) a, (byte) b});
    }

    private void tapShutter() {
        activity.findViewById(R.id.btn_video_shutter).performClick();
        // Advancing the looper clock by 300 ms lets delayed actions from the tap run before the
        // caller checks state.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    private void key(int code) {
        activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /**
     * A count of 1 means the recording was published to MediaStore, and 0 means it was not. The
     * relative path matches the b360 folder under the public Movies directory.
     */
    private int rows(File video) {
        Cursor c = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Video.Media.DISPLAY_NAME + "=? AND " + MediaStore.Video.Media.RELATIVE_PATH + "=?",
                new String[]{video.getName(), "Movies/b360/"}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void recordsPausesResumesAndFinishesIntoAMovieWithItsMediaStoreRow() throws Exception {
        // With a +05:30 default zone, elapsed time formatted as a local clock time would read
        // 05:30:0x, so the infoText match checks that the zone does not leak into the timer.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        tapShutter();
        assertTrue(activity.videoRecorder.isRecording());
        File video = new File(VideoConfig.outputVideoPath);
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "b360"), video.getParentFile());
        frame(1, 2);
        // Real time passes as well as the looper clock, so the timer text reaches at least one
        // second whichever of the two it reads.
        Thread.sleep(1100);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(((TextView) activity.findViewById(R.id.infoText)).getText().toString().matches("00:00:0[1-9]"));

        // Back while recording neither stops the recording nor finishes the screen. It opens
        // bottomPanel2, which bottomPanelClose hides again.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.videoRecorder.isRecording());
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomPanel2).getVisibility());
        activity.findViewById(R.id.bottomPanelClose).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, activity.findViewById(R.id.bottomPanel2).getVisibility());

        // The second tap pauses and the third resumes. The 9,9 frame arrives in between and must
        // not reach the file.
        tapShutter();
        assertTrue(activity.videoRecorder.isPaused());
        frame(9, 9);
        tapShutter();
        frame(3, 4);
        View finish = activity.findViewById(R.id.controlPanel);
        // A down-up touch pair on controlPanel finishes the recording, which writes the file and
        // its single MediaStore row.
        finish.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        finish.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();

        assertFalse(activity.videoRecorder.isRecording());
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(video.toPath()));
        assertEquals(1, rows(video));
    }

    @Test
    public void keysStartAndFinishAndPausingTheScreenCancels() {
        // The first volume-down starts a recording and the second finishes it. The path is read
        // right after the start because outputVideoPath changes with each recording.
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        File kept = new File(VideoConfig.outputVideoPath);
        frame(1, 2);
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertFalse(activity.videoRecorder.isRecording());
        assertEquals(1, rows(kept));

        key(KeyEvent.KEYCODE_CAMERA);
        assertTrue(activity.videoRecorder.isRecording());
        File dropped = new File(VideoConfig.outputVideoPath);
        frame(1, 2);
        // Pausing the activity mid-recording cancels it: the new file is deleted and gets no row,
        // while the earlier finished file stays.
        controller.pause();
        ShadowLooper.idleMainLooper();

        assertFalse(activity.videoRecorder.isRecording());
        assertTrue(kept.exists());
        assertFalse(dropped.exists());
        assertEquals(0, rows(dropped));
    }

    @Test
    public void lowFreeSpaceRefusesToStartAndFinishesARunningRecording() {
        String lowStorage = activity.getString(com.facebook.R.string.TextAppearance_AppCompat_Caption);
        // A minimum of Integer.MAX_VALUE megabytes can never be met, so the start is refused and
        // the toast text is checked.
        VideoConfig.MIN_FREE_SPACE_MB = Integer.MAX_VALUE;
        tapShutter();
        assertFalse(activity.videoRecorder.isRecording());
        assertTrue(ShadowToast.showedToast(lowStorage));

        VideoConfig.MIN_FREE_SPACE_MB = minFreeMb;
        // Clears recorded toasts so the later showedToast check counts only toasts from the
        // running recording.
        ShadowToast.reset();
        tapShutter();
        File video = new File(VideoConfig.outputVideoPath);
        frame(1, 2);
        // The minimum is raised after the start. The 5-second idle lets the screen's space check
        // run, which finishes the recording rather than cancelling it: the 2-byte file and its row
        // remain.
        VideoConfig.MIN_FREE_SPACE_MB = Integer.MAX_VALUE;
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        assertFalse(activity.videoRecorder.isRecording());
        assertTrue(ShadowToast.showedToast(lowStorage));
        assertEquals(2, video.length());
        assertEquals(1, rows(video));
    }

    @Test
    public void theTimeLimitAndAFullFileEachFinishTheRecordingWithTheMaxLengthMessage() {
        String maxLength = activity.getString(com.facebook.R.string.TextAppearance_AppCompat_Display1);
        // Only this test brings back the real limit, as the setup comment explains. One plain idle
        // is then enough to pass it.
        VideoConfig.maxDurationMs = maxDurationMs;
        tapShutter();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        File timed = new File(VideoConfig.outputVideoPath);
        frame(1, 2);
        ShadowLooper.idleMainLooper();
        assertFalse(activity.videoRecorder.isRecording());
        assertTrue(ShadowToast.showedToast(maxLength));
        assertEquals(1, rows(timed));

        VideoConfig.maxDurationMs = 0;
        // The time limit is turned off again and the size cap set to 0 megabytes, so the first
        // written frame already fills the file and finishing comes from the size check alone.
        VideoConfig.MAX_TARGET_SIZE_MB = 0;
        ShadowToast.reset();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tapShutter();
        File full = new File(VideoConfig.outputVideoPath);
        frame(1, 2);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(activity.videoRecorder.isRecording());
        assertTrue(ShadowToast.showedToast(maxLength));
        assertEquals(1, rows(full));
    }

    @Test
    public void aVideoCaptureIntentReturnsTheRecordingAndFinishes() {
        // Pauses the screen started in setup before a second screen is started with the capture
        // intent.
        controller.pause();
        controller = CameraScreen.start(new Intent(MediaStore.ACTION_VIDEO_CAPTURE));
        activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_video_shutter).getVisibility());

        tapShutter();
        File video = new File(VideoConfig.outputVideoPath);
        frame(5, 6);
        // In capture mode, finishing ends the activity with RESULT_OK. The result URI resolves to
        // the MediaStore row whose display name is the recorded file's.
        key(KeyEvent.KEYCODE_VOLUME_DOWN);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Cursor c = activity.getContentResolver().query(shadowOf(activity).getResultIntent().getData(),
                new String[]{MediaStore.Video.Media.DISPLAY_NAME}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(video.getName(), c.getString(0));
        c.close();
    }
}

/*
 * Tests two engine pieces apart from the screen: CameraManager's one-shot capture of a preview
 * frame into bitmaps, and VideoRecorder writing the frames a GLTextureAll in video mode hands it.
 * Native graphics mode makes decoded pixel colours readable from the bitmaps. The first test
 * registers a back camera with orientation 90, sets a 4x2 preview and checks that only the frame
 * after capturePreviewFrame is delivered. The second test drives the recorder directly and
 * collects the what codes it posts to a main-looper handler.
 */
package com.cysavan.android.gpulumera.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.b360.android.engine.video.model.CollageCommand;
import com.b360.android.engine.video.model.Rotation;
import com.b360.android.engine.video.record.RecordEvent;
import com.b360.android.engine.video.record.VideoRecorder;
import com.b360.android.engine.view.GLTextureAll;
import com.b360.android.engine.view.GLView;
import com.b360.android.engine.view.PreviewView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureAndRecordTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theNextPreviewFrameBecomesBitmapsOfItsSizeAndColours() {
        // The info must be registered with ShadowCamera before openCamera so that the manager
        // finds a back-facing camera with id 0.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        CameraManager manager = new CameraManager(context, new GLTextureAll(context), Camera.CameraInfo.CAMERA_FACING_BACK);
        manager.openCamera();
        Camera camera = manager.getCameraInfo().getCamera();
        Camera.Parameters params = camera.getParameters();
        // A 4x2 preview needs 4*2*3/2 = 12 NV21 bytes, which is the length of the frame below.
        params.setPreviewSize(4, 2);
        camera.setParameters(params);
        manager.startPreview();

        final List<Bitmap> captured = new ArrayList<>();
        GLView.GLViewListener listener = new GLView.GLViewListener() {
            @Override
            public boolean onBitmapsCaptured(Bitmap original, Bitmap preview) {
                captured.add(original);
                captured.add(preview);
                return true;
            }

            @Override
            public void onCapturedFilteredBitmap(Bitmap bitmap) {
            }
        };
        // Arms a single capture. The frame is delivered twice, yet captured ends with one pair, so
        // the second delivery is ignored.
        manager.capturePreviewFrame(listener, Bitmap.Config.ARGB_8888, null, true, false);
        // NV21 4x2: left half red, right half blue (Y plane, then V,U per 2x2 block).
        byte[] frame = {82, 82, 41, 41, 82, 82, 41, 41, (byte) 240, 90, 110, (byte) 240};
        shadowOf(camera).invokePreviewCallback(frame);
        shadowOf(camera).invokePreviewCallback(frame);

        assertEquals(2, captured.size());
        Bitmap original = captured.get(0);
        assertEquals(4, original.getWidth());
        assertEquals(2, original.getHeight());
        // Pixel (0,1) lies in the left half and (3,0) in the right half. The first check reads the
        // original bitmap and the second the preview bitmap.
        assertEquals(Color.RED, original.getPixel(0, 1));
        assertEquals(Color.BLUE, captured.get(1).getPixel(3, 0));
        // The reported orientation is the one registered in the camera info.
        assertEquals(90, manager.getCameraInfo().getOrientation());

        // After stopCamera, a capture request calls the listener at once with a null original,
        // which lands at index 2.
        manager.stopCamera();
        manager.capturePreviewFrame(listener, Bitmap.Config.ARGB_8888, null, true, false);
        assertNull(captured.get(2));
    }

    @Test
    public void theRecorderWritesTheFramesItIsGivenAndIgnoresASecondCancel() throws Exception {
        final List<Integer> messages = new ArrayList<>();
        // Records each message's what in order. The handler runs on the main looper, so nothing is
        // recorded until the explicit idle near the end.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        };
        GLTextureAll view = new GLTextureAll(context);
        view.setPreviewMode(PreviewView.PreviewMode.VIDEO);
        VideoRecorder recorder = new VideoRecorder(view, handler);

        File kept = new File(context.getCacheDir(), "movies/kept.mp4");
        // startRecording returns true on success. The 2x1 rectangle matches the two-byte frames
        // passed with width 2 and height 1.
        assertTrue(recorder.startRecording(new CollageCommand(kept.getPath(), null, new Rect(0, 0, 2, 1), Rotation.CW_0, true), true));
        view.onPreviewFrame(new byte[]{1, 2}, 2, 1);
        // The frame sent between the two togglePause calls is dropped, so the file holds only 1,2
        // and 3,4.
        recorder.togglePause();
        view.onPreviewFrame(new byte[]{9, 9}, 2, 1);
        recorder.togglePause();
        view.onPreviewFrame(new byte[]{3, 4}, 2, 1);
        recorder.handleEvent(RecordEvent.FINISH);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(kept.toPath()));

        File dropped = new File(context.getCacheDir(), "movies/dropped.mp4");
        recorder.startRecording(new CollageCommand(dropped.getPath(), null, new Rect(0, 0, 2, 1), Rotation.CW_0, true), true);
        view.onPreviewFrame(new byte[]{5, 6}, 2, 1);
        // Cancelling deletes the partial file and stops recording. A second CANCEL changes
        // neither.
        recorder.handleEvent(RecordEvent.CANCEL);
        recorder.handleEvent(RecordEvent.CANCEL);
        assertFalse(dropped.exists());
        assertFalse(recorder.isRecording());

        shadowOf(Looper.getMainLooper()).idle();
        // The exact list pins the order of codes posted across both sessions, so any added or
        // missing post breaks this check.
        assertEquals("[5880, 5881, 5885, 5883, 5880, 5881, 5883]", messages.toString());
    }
}

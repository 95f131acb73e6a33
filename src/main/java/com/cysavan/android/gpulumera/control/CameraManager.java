package com.cysavan.android.gpulumera.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.b360.android.engine.base.render.RenderMode;
import com.b360.android.engine.filter.FilterChain;
import com.b360.android.engine.view.GLTextureAll;
import com.b360.android.engine.view.GLView;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Drives the device camera for the camera screen: opens the camera of the chosen facing, sets
 * its parameters and flash mode, runs the preview with a callback that gives every frame to the
 * preview view, turns the next preview frame (NV21) into bitmaps on request, and takes pictures.
 * Camera calls run on the thread that opened the camera, except where noted.
 */
public class CameraManager {
    private static final String TAG = "CameraManager";

    private final Context context;
    private final GLTextureAll glView;
    private final CameraInfo cameraInfo = new CameraInfo();
    private final Settings settings = new Settings();

    private volatile Camera camera;
    private int facing;
    private int cameraId = -1;
    private int orientation;
    private String flashMode;
    private volatile boolean previewing;
    private volatile boolean paused;
    private int previewWidth;
    private int previewHeight;
    private SurfaceTexture previewTexture;
    private volatile FrameRequest frameRequest;

    /** facing is Camera.CameraInfo.CAMERA_FACING_BACK or CAMERA_FACING_FRONT. */
    public CameraManager(Context context, GLTextureAll glView, int facing) {
        this.context = context;
        this.glView = glView;
        this.facing = facing;
    }

    /** The camera the next open uses; an open camera is reopened with the new facing. */
    public synchronized void setFacing(int facing) {
        if (this.facing == facing) {
            return;
        }
        this.facing = facing;
        if (camera != null) {
            restart();
        }
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public Settings getSettings() {
        return settings;
    }

    public boolean isOpened() {
        return camera != null;
    }

    /** Open and previewing. */
    public boolean isReady() {
        return camera != null && previewing;
    }

    /** Open and not paused. */
    public boolean isActive() {
        return camera != null && !paused;
    }

    public boolean hasPreview() {
        return previewing;
    }

    /** While paused, preview frames are not passed on to the preview view. */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setPreviewing(boolean previewing) {
        this.previewing = previewing;
    }

    /** Opens the camera of the chosen facing, or the first camera when there is none; throws when there is no camera. */
    public synchronized void openCamera() {
        if (camera != null) {
            return;
        }
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = -1;
        for (int i = 0; i < count && id < 0; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                id = i;
            }
        }
        if (id < 0) {
            if (count == 0) {
                throw new RuntimeException("no camera");
            }
            id = 0;
            Camera.getCameraInfo(id, info);
        }
        Camera opened = Camera.open(id);
        cameraId = id;
        facing = info.facing;
        orientation = info.orientation;

        Camera.Parameters params = opened.getParameters();
        params.setPreviewFormat(ImageFormat.NV21);
        List<String> focusModes = params.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        List<String> flashModes = params.getSupportedFlashModes();
        if (flashMode != null && flashModes != null && flashModes.contains(flashMode)) {
            params.setFlashMode(flashMode);
        }
        opened.setParameters(params);
        opened.setDisplayOrientation(displayOrientation());
        camera = opened;
    }

    private int displayOrientation() {
        int degrees = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            switch (windowManager.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90: degrees = 90; break;
                case Surface.ROTATION_180: degrees = 180; break;
                case Surface.ROTATION_270: degrees = 270; break;
                default: break;
            }
        }
        if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (orientation + degrees) % 360) % 360;
        }
        return (orientation - degrees + 360) % 360;
    }

    /** Opens the camera if needed and starts the preview. */
    public synchronized void startPreview() {
        if (camera == null) {
            openCamera();
        }
        startPreviewInternal();
    }

    /** Starts the preview of the open camera. */
    public synchronized void startPreviewInternal() {
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        try {
            if (previewTexture == null) {
                previewTexture = new SurfaceTexture(0);
            }
            camera.setPreviewTexture(previewTexture);
        } catch (IOException e) {
            Log.e(TAG, "preview target", e);
        }
        camera.setPreviewCallback(frameCallback);
        camera.startPreview();
        previewing = true;
    }

    /** Stops the preview and releases the camera. */
    public synchronized void stopCamera() {
        Camera closing = camera;
        camera = null;
        previewing = false;
        if (closing != null) {
            closing.setPreviewCallback(null);
            closing.stopPreview();
            closing.release();
        }
    }

    /** Reopens the camera and starts the preview again. */
    public synchronized void restart() {
        stopCamera();
        startPreview();
    }

    /** Drops a preview-frame capture that has not been served yet. */
    public void clear() {
        frameRequest = null;
    }

    private final Camera.PreviewCallback frameCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            FrameRequest request = frameRequest;
            if (request != null) {
                frameRequest = null;
                Camera.Size size = cam.getParameters().getPreviewSize();
                request.serve(data, size.width, size.height);
            }
            if (!paused && glView != null) {
                glView.onPreviewFrame(data, previewWidth, previewHeight);
            }
        }
    };

    /**
     * Turns the next preview frame into two bitmaps (the frame and a copy for the preview, both
     * mirrored when flip is set) in the given config, shrunk by the options' inSampleSize, and
     * hands them to listener.onBitmapsCaptured; without a running preview it hands two nulls.
     * May be called from any thread. isBack tells the facing the capture was asked for.
     */
    public void capturePreviewFrame(GLView.GLViewListener listener, Bitmap.Config config, BitmapFactory.Options options,
                                    boolean isBack, boolean flip) {
        Log.d(TAG, "capture preview frame, back " + isBack + ", flip " + flip);
        if (!isReady()) {
            listener.onBitmapsCaptured(null, null);
            return;
        }
        int sample = options != null && options.inSampleSize > 1 ? options.inSampleSize : 1;
        frameRequest = new FrameRequest(listener, config != null ? config : Bitmap.Config.ARGB_8888, sample, flip);
    }

    private static final class FrameRequest {
        final GLView.GLViewListener listener;
        final Bitmap.Config config;
        final int sample;
        final boolean flip;

        FrameRequest(GLView.GLViewListener listener, Bitmap.Config config, int sample, boolean flip) {
            this.listener = listener;
            this.config = config;
            this.sample = sample;
            this.flip = flip;
        }

        void serve(byte[] nv21, int width, int height) {
            Bitmap original = toBitmap(nv21, width, height, sample, config, flip);
            listener.onBitmapsCaptured(original, original.copy(config, true));
        }
    }

    /** NV21 (full-size Y plane, then interleaved V and U at half size) to RGB, BT.601 video range. */
    static Bitmap toBitmap(byte[] nv21, int width, int height, int sample, Bitmap.Config config, boolean mirror) {
        int outWidth = width / sample;
        int outHeight = height / sample;
        int[] pixels = new int[outWidth * outHeight];
        int frameSize = width * height;
        for (int y = 0; y < outHeight; y++) {
            int sourceY = y * sample;
            int uvRow = frameSize + (sourceY >> 1) * width;
            for (int x = 0; x < outWidth; x++) {
                int sourceX = x * sample;
                int luma = Math.max(0, (nv21[sourceY * width + sourceX] & 0xff) - 16) * 1192;
                int uv = uvRow + (sourceX & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                int r = clamp(luma + 1634 * v);
                int g = clamp(luma - 833 * v - 400 * u);
                int b = clamp(luma + 2066 * u);
                pixels[y * outWidth + (mirror ? outWidth - 1 - x : x)] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(outWidth, outHeight, config);
        bitmap.setPixels(pixels, 0, outWidth, 0, 0, outWidth, outHeight);
        return bitmap;
    }

    private static int clamp(int value) {
        return Math.min(262143, Math.max(0, value)) >> 10;
    }

    /**
     * Takes a full picture; the call is made on the activity's main thread, where the camera
     * runs, and the preview stops until it is started again. Without a running preview the
     * callback gets no data.
     */
    public void takePicture(Activity activity, final Camera.PictureCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Camera cam = camera;
                if (cam == null || !previewing) {
                    callback.onPictureTaken(null, cam);
                    return;
                }
                previewing = false;
                cam.takePicture(null, null, callback);
            }
        });
    }

    /**
     * Runs a captured bitmap through a filter chain for saving and hands the result to the
     * listener, if any. The chain's passes are drawn by the preview's GL renderer; here the
     * bitmap is only mirrored as asked.
     */
    public void process(Bitmap bitmap, GLView.GLViewListener listener, FilterChain chain, RenderMode mode,
                        boolean flipX, boolean flipY) {
        Bitmap result = bitmap;
        if (flipX || flipY) {
            Matrix matrix = new Matrix();
            matrix.setScale(flipX ? -1 : 1, flipY ? -1 : 1);
            result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        if (listener != null) {
            listener.onCapturedFilteredBitmap(result);
        }
    }

    /** The chosen camera: its facing and sensor orientation, and the Camera while open. */
    public class CameraInfo {
        public boolean isFront() {
            return facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        }

        public int getFacing() {
            return facing;
        }

        public Camera getCamera() {
            return camera;
        }

        public int getCameraId() {
            return cameraId;
        }

        public int getOrientation() {
            return orientation;
        }
    }

    /** The open camera's parameters and flash modes. */
    public class Settings {
        /** The camera API the settings drive: 1, android.hardware.Camera. */
        public int getType() {
            return 1;
        }

        /** The parameters the camera runs with, or null while it is closed. */
        public Camera.Parameters getFilter() {
            Camera cam = camera;
            return cam != null ? cam.getParameters() : null;
        }

        /** The supported flash modes; empty when the camera has no flash or is closed. */
        public List<String> getFlashModes() {
            Camera.Parameters params = getFilter();
            List<String> modes = params != null ? params.getSupportedFlashModes() : null;
            return modes != null ? modes : Collections.<String>emptyList();
        }

        /** Applies the mode now if the camera supports it, and again on each open. */
        public void setFlashMode(String mode) {
            flashMode = mode;
            Camera cam = camera;
            if (cam != null && getFlashModes().contains(mode)) {
                Camera.Parameters params = cam.getParameters();
                params.setFlashMode(mode);
                cam.setParameters(params);
            }
        }
    }
}

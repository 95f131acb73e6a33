package com.cysavan.android.gpulumera.camera;

import android.Manifest;
import android.animation.ValueAnimator;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;

import com.b360.android.engine.view.GLTextureAll;
import com.b360.android.engine.video.record.VideoRecorder;
import com.b360.base.BaseActivity;
import com.camera.xiami.pro.R;
import com.cysavan.android.gpulumera.config.AppConfig;
import com.cysavan.android.gpulumera.config.AppLayoutHelper;
import com.cysavan.android.gpulumera.config.guide.ActionGuide;
import com.cysavan.android.gpulumera.control.CameraManager;
import com.cysavan.android.gpulumera.ui.CameraSettingView;
import com.cysavan.android.gpulumera.ui.FocusCirclularView;
import com.cysavan.android.gpulumera.ui.NotificationDialog;
import com.cysavan.android.gpulumera.ui.ScaleRotateImageView;

import java.util.List;

/**
 * Base of the camera screen. It owns the camera (cameraManager), the recorder and the guide,
 * opens the camera on resume once the CAMERA permission is held and closes it on pause, picks the
 * preview size for the picture mode, turns taps and flings on the preview into handleTouch and
 * handleFling, follows the device orientation, and keeps the picture mode, flash mode and facing
 * of the camera in the preferences. The subclass builds the views in its onCreate; the initial
 * message, handled after that, connects the camera and the recorder to the preview view.
 */
public class BaseCameraActivity extends BaseActivity {

    public enum PictureMode {
        PIC_1X1, PIC_4X3, PIC_FULL
    }

    /**
     * Request code of the CAMERA permission asked for on resume.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 5;

    protected GLTextureAll glView;
    protected GLTextureAll glRenderer;
    protected VideoRecorder videoRecorder;
    protected CameraManager cameraManager;
    protected ActionGuide actionGuide;
    protected AppLayoutHelper layoutHelper;
    protected CameraSettingView cameraSettingView;
    protected FocusCirclularView focusView;
    protected OrientationEventListener orientationHelper;
    /**
     * Never started by this screen: no countdown of its own runs here.
     */
    protected ValueAnimator countdownTimer;
    protected Runnable delayedRunnable;

    protected PictureMode pictureMode = PictureMode.PIC_4X3;
    protected boolean fullPicEnabled = true;
    /**
     * Height in pixels of the preview, the picture's longer side.
     */
    protected int previewScale;
    protected String flashMode = Camera.Parameters.FLASH_MODE_OFF;
    protected ActivityCameraInternal.CaptureMode selectedMode = ActivityCameraInternal.CaptureMode.CAMERA;
    protected int cameraIndex;
    protected int deviceOrientation;
    protected float rotationDegrees;
    protected float swipeThreshold;
    protected String savedName;

    protected boolean cameraFirst, isTouchShot, remoteFlag, isBusy, saving, processing, savePending;
    protected boolean captureBusy, previewBusy, takingPicture, captureFinished;
    protected boolean settingsOpen, menuOpen, panelOpen, switching, previewStopped, pendingPreview;
    protected boolean waitingForShot, pendingResume, wasResumed, filterPanelOpen, inputLocked;
    protected boolean previewRunning, windowReady, retryCapture, overlayShown, panelVisible, quickSave;

    protected ScaleRotateImageView modeButton;
    protected View bottomSpacer, albumButton, menuButton, leftButton, rightButton;
    protected View menuLayout, leftMenuLayout, rightMenuLayout, leftTopView, leftMiddleView, rightTopView;
    protected ImageView topIcon, zoomIcon;

    private GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeThreshold = 60 * getResources().getDisplayMetrics().density;
        actionGuide = new ActionGuide(new ActionGuide.Listener() {
            @Override
            public void onGuideAction(ActionGuide.CameraAction action) {
                onCameraEvent(action);
            }
        });
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return handleTouch(e);
            }

            @Override
            public boolean onFling(MotionEvent from, MotionEvent to, float velocityX, float velocityY) {
                return from != null && handleFling(from, to);
            }
        });
        orientationHelper = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation != ORIENTATION_UNKNOWN) {
                    onDeviceOrientation(orientation);
                }
            }
        };
    }

    /**
     * Connects the views the subclass built in its onCreate to the camera.
     */
    @Override
    protected void handleMessage(Message msg) {
        if (msg.what == MSG_INITIAL && cameraManager == null) {
            cameraManager = new CameraManager(this, glView, getCameraFacing());
            videoRecorder = new VideoRecorder(glView, handler);
            glRenderer = glView;
            focusView = (FocusCirclularView) findViewById(R.id.focusPointEffectLayout);
            bottomSpacer = findViewById(R.id.bottomSpacer);
            albumButton = findViewById(R.id.captureThumb);
            menuButton = findViewById(R.id.flashBtn);
            menuLayout = findViewById(R.id.cameraLayout);
            leftButton = findViewById(R.id.upperMenu);
            rightButton = findViewById(R.id.lowerlMenu);
            leftTopView = findViewById(R.id.btn_choose);
            leftMiddleView = findViewById(R.id.brightnessSeekBar);
            rightTopView = findViewById(R.id.modeIcon);
            topIcon = (ImageView) findViewById(R.id.topIcon);
            topIcon.setOnClickListener(this);
            glView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }
    }

    @Override
    public void onClickView(View v) {
        super.onClickView(v);
        if (v.getId() == R.id.topIcon && !takingPicture && !isRecording()) {
            applyAspectRatio();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (orientationHelper.canDetectOrientation()) {
            orientationHelper.enable();
        }
        if (checkPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION) == PermissionResult.ALL_GRANTED) {
            startCamera();
        }
    }

    @Override
    protected void onPause() {
        orientationHelper.disable();
        pauseCamera();
        super.onPause();
    }

    @Override
    protected void handleAction(int code) {
        super.handleAction(code);
        if (code == REQUEST_CAMERA_PERMISSION) {
            startCamera();
        }
    }

    /**
     * The facing the screen opens with: the preference "cameraId", the back camera by default.
     */
    private int getCameraFacing() {
        return prefs.getInt("cameraId", Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * Opens the camera of the saved facing with its saved flash mode and the preview size of the
     * picture mode, starts the preview and tells the subclass through the camera hooks. A camera
     * that can't be opened is reported through onCameraStatus.
     */
    protected void startCamera() {
        if (cameraManager == null || cameraManager.isReady()) {
            return;
        }
        try {
            cameraManager.setFacing(getCameraFacing());
            cameraManager.openCamera();
            int facing = cameraManager.getCameraInfo().getFacing();
            flashMode = prefs.getString("flash_" + facing, Camera.Parameters.FLASH_MODE_OFF);
            cameraManager.getSettings().setFlashMode(flashMode);
            configurePreview();
            cameraManager.startPreviewInternal();
        } catch (RuntimeException e) {
            onCameraStatus(String.valueOf(e.getMessage()));
            return;
        }
        cameraIndex = cameraManager.getCameraInfo().getCameraId();
        AppConfig.isFrontCamera = cameraManager.getCameraInfo().isFront();
        previewRunning = true;
        previewStopped = false;
        applyBeautyLevel();
        onCameraReady();
        onStartPreview();
        onReady();
        // After onReady, which enables the controls: a camera without flash leaves its control off.
        List<String> flashModes = cameraManager.getSettings().getFlashModes();
        onFlashModesChanged(flashModes.isEmpty() ? null : flashModes, flashMode);
    }

    /**
     * Sets the preview size chosen for the picture mode and lays the preview out.
     */
    private void configurePreview() {
        Camera camera = cameraManager.getCameraInfo().getCamera();
        Camera.Parameters params = camera.getParameters();
        int width = AppConfig.screenSize.x > 0 ? AppConfig.screenSize.x : getResources().getDisplayMetrics().widthPixels;
        int height = AppConfig.screenSize.y > 0 ? AppConfig.screenSize.y : getResources().getDisplayMetrics().heightPixels;
        Camera.Size size = selectPreviewSize(params.getSupportedPreviewSizes(), width, height, pictureMode);
        if (size != null) {
            params.setPreviewSize(size.width, size.height);
            camera.setParameters(params);
        }
        Camera.Size preview = params.getPreviewSize();
        previewScale = Math.max(preview.width, preview.height);
        layoutPreview(0, 0, pictureMode == PictureMode.PIC_1X1, preview.width, preview.height);
    }

    /**
     * Picks the largest supported size whose shape is closest to the picture mode: 4:3 for 1:1
     * and 4:3, the screen's shape for full.
     */
    protected Camera.Size selectPreviewSize(List<Camera.Size> sizes, int width, int height, PictureMode mode) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        float target = mode == PictureMode.PIC_FULL ? (float) Math.max(width, height) / Math.min(width, height) : 4f / 3f;
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float diff = Math.abs((float) Math.max(size.width, size.height) / Math.min(size.width, size.height) - target);
            if (best == null || diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = Math.min(diff, bestDiff);
            }
        }
        return best;
    }

    /**
     * Places the preview; the subclass sizes its bars around it.
     */
    protected void layoutPreview(int left, int top, boolean cropState, int width, int height) {
    }

    /**
     * Releases the camera, leaving the recorder alone.
     */
    protected void pauseCamera() {
        if (cameraManager != null) {
            cameraManager.stopCamera();
        }
        previewRunning = false;
    }

    protected void stopPreview(boolean release) {
        if (cameraManager != null) {
            if (release) {
                cameraManager.stopCamera();
            } else {
                cameraManager.setPreviewing(false);
            }
        }
        previewRunning = false;
        previewStopped = true;
    }

    /**
     * Reopens the preview, as after the start permissions are granted.
     */
    protected void refreshPreview() {
        if (cameraManager != null && !cameraManager.isReady()) {
            startCamera();
        }
    }

    /**
     * Runs after a downward swipe on the stopped preview: the capture goes on with the other
     * camera.
     */
    protected void startCapture() {
        switchCamera();
    }

    /**
     * Reopens the preview with the other facing, which is saved as "cameraId"; the picture mode,
     * flash mode and beauty level of that facing come back with it.
     */
    protected void switchCamera() {
        if (cameraManager == null || switching || isRecording()) {
            return;
        }
        switching = true;
        boolean front = !cameraManager.getCameraInfo().isFront();
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        prefEditor.putInt("cameraId", facing).apply();
        cameraManager.stopCamera();
        pictureMode = PictureMode.values()[prefs.getInt(front ? "frontPicMode" : "rearPicMode",
                (front ? PictureMode.PIC_4X3 : PictureMode.PIC_FULL).ordinal())];
        if (!supportsFullPicture() && pictureMode == PictureMode.PIC_FULL) {
            pictureMode = PictureMode.PIC_1X1;
        }
        startCamera();
        onPictureModeChanged(pictureMode);
        switching = false;
        onCameraChanged();
    }

    protected void onCameraChanged() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        windowReady = hasFocus;
    }

    @Override
    protected void onReturnFromBackground() {
        super.onReturnFromBackground();
        wasResumed = true;
    }

    /**
     * Releases the camera and the recorder before the screen closes.
     */
    protected void exitCamera() {
        pauseCamera();
        if (videoRecorder != null) {
            videoRecorder.release();
        }
    }

    /**
     * Whether the full-screen picture mode is offered: it is when the screen is longer than 4:3.
     */
    protected boolean supportsFullPicture() {
        int w = AppConfig.screenSize.x > 0 ? AppConfig.screenSize.x : getResources().getDisplayMetrics().widthPixels;
        int h = AppConfig.screenSize.y > 0 ? AppConfig.screenSize.y : getResources().getDisplayMetrics().heightPixels;
        return (float) Math.max(w, h) / Math.min(w, h) > 4f / 3f + 0.01f;
    }

    /**
     * Runs before the subclass steps to the next picture mode: full is offered only where the
     * screen supports it.
     */
    protected void applyAspectRatio() {
        fullPicEnabled = supportsFullPicture();
    }

    /**
     * Stores the mode for the camera's facing, sizes the preview for it and tells the subclass.
     */
    protected void setPictureMode(PictureMode mode) {
        pictureMode = mode;
        boolean front = cameraManager != null ? cameraManager.getCameraInfo().isFront()
                : getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT;
        prefEditor.putInt(front ? "frontPicMode" : "rearPicMode", mode.ordinal()).apply();
        if (cameraManager != null && cameraManager.isOpened()) {
            cameraManager.stopCamera();
            startCamera();
        }
        onPictureModeChanged(mode);
    }

    protected void onPictureModeChanged(PictureMode mode) {
    }

    /**
     * Tells the guide and the flash control which flash modes the open camera offers; null when
     * it has no flash. A saved mode the camera lacks falls back to off.
     */
    protected void onFlashModesChanged(List<String> flashModes, String currentFlashMode) {
        if (flashModes == null || !flashModes.contains(currentFlashMode)) {
            flashMode = Camera.Parameters.FLASH_MODE_OFF;
        }
    }

    protected void onCameraReady() {
    }

    protected void onStartPreview() {
        takingPicture = false;
        captureFinished = true;
    }

    /**
     * The camera reports a failure; the subclass shows it.
     */
    public void onCameraStatus(String status) {
        previewRunning = false;
    }

    /**
     * The camera is open and previewing.
     */
    public void onReady() {
        AppConfig.isPreviewing = true;
    }

    protected void applyBeautyLevel() {
    }

    protected boolean isRecording() {
        return videoRecorder != null && videoRecorder.isRecording();
    }

    /**
     * A tap on the preview; true when it was consumed.
     */
    protected boolean handleTouch(MotionEvent event) {
        if (focusView != null) {
            focusView.focusAt(301, (int) event.getX(), (int) event.getY());
        }
        return true;
    }

    /**
     * A fling over the preview; true when it was consumed.
     */
    protected boolean handleFling(MotionEvent from, MotionEvent to) {
        return false;
    }

    /**
     * Rounds the sensor angle to the nearest quarter turn and, when it changed, turns the
     * controls so they stay upright.
     */
    private void onDeviceOrientation(int orientation) {
        int current = ((orientation + 45) / 90 * 90) % 360;
        if (current == deviceOrientation) {
            return;
        }
        int prev = deviceOrientation;
        deviceOrientation = current;
        int delta = (current - prev + 540) % 360 - 180;
        rotationDegrees -= delta;
        applyRotation(prev, current, delta, rotationDegrees, true);
    }

    protected void applyRotation(int prev, int current, int delta, float targetDegree, boolean animate) {
    }

    protected void onCameraEvent(ActionGuide.CameraAction action) {
    }

    /**
     * The guide is on screen.
     */
    protected boolean isFilterShown() {
        return actionGuide != null && actionGuide.isShown();
    }

    protected boolean isCountingDown() {
        return countdownTimer != null && countdownTimer.isRunning();
    }

    /**
     * Shows the settings panel, or hides it when it is showing.
     */
    protected void onMenuButtonClick() {
        if (settingsOpen) {
            closeSettings();
        } else if (cameraSettingView != null) {
            settingsOpen = true;
            cameraSettingView.setShown(true);
        }
    }

    protected void closeSettings() {
        settingsOpen = false;
        if (cameraSettingView != null) {
            cameraSettingView.setShown(false);
        }
    }

    protected void closeMenu() {
        menuOpen = false;
    }

    protected void hideSeriesPanel() {
        filterPanelOpen = false;
    }

    /**
     * Tells a new user where the settings are; the subclass shows it on the first start only.
     */
    protected void showFirstRunAlert() {
        new NotificationDialog(this, getString(R.string.first_alert_title), getString(R.string.first_alert_message), null).show();
    }

    /**
     * The shutter was pressed: a shot is awaited until the back key or a key press drops it.
     */
    protected void prepareShutter() {
        waitingForShot = true;
    }

    protected void onShutterPressed() {
        if (focusView != null) {
            focusView.setFocusState(300);
        }
    }

    /**
     * Runs before a shot with a filter on; the filter is already saved by the subclass when it
     * changes, so the base keeps nothing more.
     */
    protected void saveFilterState(boolean reset) {
    }

    /**
     * Runs after the beauty level of the facing was applied; the subclass shows it.
     */
    protected void updateBeautyState(boolean animate, boolean enabled) {
    }

    /**
     * A decoded capture of the given size and channel count arrived; the base has nothing to
     * check for a still camera.
     */
    protected void checkVideoClosedState(int width, int height, int channels) {
    }

    /**
     * A setting was changed in the settings panel. The panel has already put the others into
     * AppConfig; tap to shoot is this screen's own field, read again here.
     */
    public void onActivitySetting() {
        isTouchShot = prefs.getBoolean("isTouchShot", false);
    }

    /**
     * A message from the settings panel.
     */
    public void handleSettingMessage(String message) {
    }
}

/*
 * Runs the camera screen: onCreate sets up a full-screen window, checks network and wake-lock
 * permissions, picks the capture mode from intent extras, loads preferences into AppConfig, then
 * builds the views and sends the first message. For a photo, pictureCallback takes the JPEG bytes
 * and restarts the preview. A chain then decodes the bytes into a mutable bitmap, wraps it in a
 * BitmapSet, crops it square and hands it to the observer from createSaveObserver. The beauty seek
 * bar sets the beautyFilter strength and saves it for each camera facing. The filter listener
 * swaps the shader, shows the filter name and saves the last filter per category. The saving and
 * processing flags, prefEditor and handler message 91001 are shared by these callbacks.
 */
package com.cysavan.android.gpulumera.camera;

import a.b.c_2;
import a.b.d_2;
import a.b.e_2;
import a.b.g_2;
import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.b360.android.engine.base.util.FileUtils;
import com.b360.android.engine.filter.ShaderProgram;
import com.b360.android.engine.video.record.VideoCommand;
import com.b360.android.engine.video.record.VideoConfig;
import com.b360.android.engine.video.record.VideoInfo;
import com.b360.android.engine.view.GLView;
import com.b360.android.filter.manager.FilterManager;
import com.b360.android.filter.model.BeautyFilter;
import com.b360.android.filter.model.FilterItem;
import com.b360.base.PermissionChecker;
import com.b360.base.ui.LetterSpacingTextView;
import com.b360.base.ui.NumberSeekbar;
import com.b360.base.ui.RoundedImageView;
import com.b360.base.ui.ScaleLinearLayout;
import com.b360.base.ui.ScaleRelativeLayout;
import com.b360.base.ui.StartPointSeekBar;
import com.b360.base.util.WorkState;
import com.b360.base.util.log.Logger;
import com.cysavan.android.gpulumera.R;
import com.cysavan.android.gpulumera.config.AppConfig;
import com.cysavan.android.gpulumera.config.AppLayoutHelper;
import com.cysavan.android.gpulumera.config.FontManager;
import com.cysavan.android.gpulumera.control.FilterController;
import com.cysavan.android.gpulumera.control.ImageSaver;
import com.cysavan.android.gpulumera.edit.EditFragment;
import com.cysavan.android.gpulumera.ui.ArcProgress;
import com.cysavan.android.gpulumera.ui.GuideOverlayView;
import com.cysavan.android.gpulumera.ui.RotateImageView;
import com.cysavan.android.gpulumera.ui.RotateTextView;
import com.cysavan.android.gpulumera.ui.ScaleRotateImageView;
import com.cysavan.android.gpulumera.ui.VerticalSeekBar;
import com.cysavan.android.gpulumera.ui.VideoShutterView;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Queue;

@TargetApi(17)
public class ActivityCameraInternal extends BaseCameraActivity implements ImageSaver.CameraCallback,
        GLView.GLViewListener {

    /**
     * Holds the bitmaps for one capture. pictureCallback fills only the preview slot, leaves
     * original and thumbnail null, and sets enabled to false.
     */
    private class BitmapSet {
        public Bitmap original;
        public Bitmap preview;
        public Bitmap thumbnail;
        public boolean enabled = true;

        public BitmapSet(Bitmap original, Bitmap preview, Bitmap thumbnail) {
            this.original = original;
            this.preview = preview;
            this.thumbnail = thumbnail;
        }
    }

    /**
     * Each constant answers isVideo itself, so callers branch on isVideo() rather than comparing
     * constants.
     */
    public enum CaptureMode {
        CAMERA {
            @Override
            public boolean isVideo() {
                return false;
            }
        },

        VIDEO_FROM_CAMERA {
            @Override
            public boolean isVideo() {
                return true;
            }
        };

        public abstract boolean isVideo();
    }

    enum SizeFitMode {
        FIT_IN_OUTSIZE, MULTIPLE_OF_OUTSIZE, MIN_SIZE
    }

    protected ScaleLinearLayout bottomBar;
    protected RotateImageView flashButton;

    protected ScaleRelativeLayout bottomPanel;

    protected TextView hintLabel;

    protected RelativeLayout bottomBar2;
    protected RelativeLayout bottomBar3;
    protected LetterSpacingTextView titleText;

    protected ScaleLinearLayout bottomBar4;
    protected TextView effectLabel;
    protected RotateImageView effectIcon;

    protected RelativeLayout menuBarLayout;
    protected ScaleLinearLayout firstMenuLayout;
    protected RotateImageView firstMenuIcon;
    protected TextView firstMenuLabel;
    protected ScaleLinearLayout secondMenuLayout;
    protected RotateImageView secondMenuIcon;
    protected TextView secondMenuLabel;
    protected ScaleLinearLayout thirdMenuLayout;
    protected RotateImageView thirdMenuIcon;
    protected TextView thirdMenuLabel;

    protected ScaleRotateImageView overlayButton, switchButton;
    protected ScaleRotateImageView cameraSwitchButton;
    protected RotateTextView countdownText;
    protected NumberSeekbar beautySeekBar;
    protected VerticalSeekBar brightnessSeekBar;

    protected GuideOverlayView gridOverlay;
    protected VideoShutterView videoShutter;

    protected CameraFragment cameraHelper = null;

    protected ScaleRelativeLayout topPanel;

    /**
     * The two modes are set separately: onCreate and applyPreferences can leave captureMode as
     * VIDEO_FROM_CAMERA while currentMode stays CAMERA. captureMode is the one the recording check
     * and filter analytics read.
     */
    protected CaptureMode currentMode = CaptureMode.CAMERA;
    protected CaptureMode captureMode = CaptureMode.CAMERA;

    /**
     * Passed to showToast as the duration of the capture error toast in jpegObserver.
     */
    private int toastDuration = 2000;
    private static VideoInfo sharedVideoInfo;
    private String audioPath;
    private String thumbnailPath;
    /**
     * Loaded from the "timer" preference and defaults to 0 when nothing is stored.
     */
    private int pendingCommand;
    private boolean filterEnabled;
    private SimpleDateFormat dateFormatter;
    private Date captureDate;
    private ImageView gridIcon;
    private LetterSpacingTextView titleText2;
    private TextView infoText;
    private ImageView captureIcon;
    private ProgressBar progressBar;
    private TextView labelText;
    private TextView galleryLabel;
    private TextView statusText;
    private ImageView blankView, filterLeft, filterRight;
    private ImageView centerPreviewIcon;
    /**
     * Cleared in onCreate whenever the screen starts in video mode; it stays true only for a photo
     * start.
     */
    private boolean isFirstResume = true;
    private TextView controlLabel;
    private RelativeLayout previewLayout;
    private RelativeLayout bottomLeftLayout;
    private RelativeLayout overlayLayout;
    private RelativeLayout controlBar;
    private RelativeLayout cameraBarLayout;
    private RelativeLayout sideBar;
    private RelativeLayout bottomPanel2;
    private ScaleRelativeLayout indicatorLayout;
    private ScaleRelativeLayout controlPanel;
    private View bottomView;
    private View bottomDividerView;
    private View coverView;
    private TextView countdownText2;
    private int captureIndex;
    private ScaleRotateImageView chooseButton;
    private int outputHeight;
    private long accumulatedRecordTime;
    private int fpsTickCount;
    private boolean permissionDenied;
    private CameraStorageHandler cameraStorageHandler;
    private CameraStateHandler cameraStateHandler;
    private int stepCount = 1;
    /**
     * Gets the capture result. The a_ callback casts its value to Bitmap and passes it to
     * onBitmap. The Throwable callback shows a toast and logs. The e_ callback ends the capture
     * and resets the busy flags.
     */
    private g_2 jpegObserver = new g_2() {
        @Override
        public void a_(Object o) {
            onBitmap((Bitmap) o);
        }

        @Override
        public void a(a.b.b.b_2 d) {

        }

        public void onBitmap(Bitmap bitmap) {

        }

        @Override
        public void a(Throwable e) {
            showToast(getString(com.facebook.R.style.Base_Widget_AppCompat_DropDownItem_Spinner), toastDuration, false);

            // The log compares the main looper's thread with the current thread, so it records
            // which thread delivered the error.
            Logger.e("devlog onBitmapThreadJPEG onError " + (Looper.getMainLooper().getThread() == Thread.currentThread()) + " / " + e.getLocalizedMessage());
        }

        @Override
        public void e_() {
            Logger.e("devlog onBitmapThreadJPEG onComplete " + (Looper.getMainLooper().getThread() == Thread.currentThread()));

            completeProgress();

            // When AppConfig.holdSavingState is set, saving stays true and must be cleared
            // elsewhere; processing is always cleared here.
            if (!AppConfig.holdSavingState) {
                saving = false;
            }
            processing = false;

            // WorkState is released last, after the progress and flags have been reset.
            WorkState.release();
        }
    };

    private Bitmap firstBitmap, pendingOverlay, pendingExtraBitmap;
    private boolean jpegInProgress = false;
    private ScaleRotateImageView captureButton;
    private ArcProgress progressRing;
    private boolean resumePending = false;

    private RoundedImageView captureThumb;

    /**
     * Drives the beauty filter from the seek bar, delays the handler message while the user drags,
     * and saves the chosen level when the drag ends.
     */
    private StartPointSeekBar.SeekListener seekBarListener = new StartPointSeekBar.SeekListener() {
        @Override
        public void onProgressChanged(StartPointSeekBar seekBar, double progress) {
            switch (seekBar.getId()) {
                case R.id.beauty_seekbar:
                    if (beautyFilter != null) {
                        // A progress of 0 turns the filter off instead of setting intensity 0; any
                        // other value goes through interpolate with the bounds 0.0 and 1.0.
                        if (progress == 0) {
                            beautyFilter.setEnabled(false);
                        } else {
                            beautyFilter.setEnabled(true);
                            beautyFilter.setIntensity(interpolate((int) progress, 0.0f, 1.0f));
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(StartPointSeekBar seekBar) {

            // Message 91001 is removed when a drag starts and posted again with a delay of 1000 on
            // release. Its handling therefore happens one delay after the last touch ends, and
            // never during a drag.
            if (handler != null && handler.hasMessages(91001)) {
                handler.removeMessages(91001);
            }
        }

        @Override
        public void onStopTrackingTouch(StartPointSeekBar seekBar) {
            if (handler != null) {
                handler.sendEmptyMessageDelayed(91001, 1000);
            }

            if (prefEditor != null) {
                switch (seekBar.getId()) {
                    //@formatter:off
                    case R.id.beauty_seekbar:
                        // The level is stored per facing: "beautyLevel" for the front camera and
                        // "beautyLevelBack" for the back. If getCameraInfo throws, for example
                        // because cameraController is null, the level falls back to "beautyLevel".
                        if (beautySeekBar != null && prefEditor != null) {
                            try {
                                if (cameraController.getCameraInfo().isFront()) {
                                    prefEditor.putInt("beautyLevel", beautySeekBar.getProgress());
                                } else {
                                    prefEditor.putInt("beautyLevelBack", beautySeekBar.getProgress());
                                }
                            } catch (Exception e) {
                                prefEditor.putInt("beautyLevel", beautySeekBar.getProgress());
                            }
                        }
                        break;
                    default:
                        break;
                    //@formatter:on
                }

                // apply runs for any seek bar id, even when nothing was put.
                prefEditor.apply();
            }
        }
    };
    private Queue<VideoCommand> commandQueue;
    private int frameCount;
    private boolean recordingActive;

    private boolean reopenCamera = false;
    private boolean captureLocked;
    private ObjectAnimator blinkAnimator;
    private long recordStartTime;
    /**
     * Only the callback that receives the b_2 argument does work: it logs and forwards to
     * shutterCallback. The other three callbacks ignore their input.
     */
    private g_2<Object> shutterObserver = new g_2<Object>() {
        @Override
        public void a(a.b.b.b_2 d) {
            Logger.e("devlog capture shutter callback ");

            if (shutterCallback != null) {
                shutterCallback.onShutter();
            }
        }

        @Override
        public void a_(Object o) {

        }

        @Override
        public void a(Throwable e) {

        }

        @Override
        public void e_() {

        }
    };
    /**
     * Starts the flash fade-in at the moment of the shutter; it is reached through shutterObserver
     * as well as directly.
     */
    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            fadeInFlash();
        }
    };
    /**
     * Gets the JPEG bytes of a still capture and sends them off the callback through a chain that
     * ends in the save observer.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(final byte[] data, Camera camera) {
            Logger.e("onPictureTaken");

            // With no data or no camera nothing is saved: the progress is ended, the preview
            // restarts if there is a controller, and saving is cleared before returning.
            if (data == null || camera == null) {
                completeProgress();

                if (cameraController != null) {
                    cameraController.startPreview();
                }

                saving = false;
                return;
            }

            // applyPreferences always sets restartPreviewOnCapture to true, so the preview
            // restarts here, before decoding begins.
            if (AppConfig.restartPreviewOnCapture && cameraController != null) {
                cameraController.startPreview();
            }

            // The first step emits the bytes, or null when the array is empty. The next step maps
            // them to a BitmapSet. The last call subscribes the observer returned by
            // createSaveObserver. Each step logs whether it runs on the main thread.
            c_2.a(new e_2<byte[]>() {
                @Override
                public void a(d_2<byte[]> e) throws Exception {
                    Logger.e("devlog 유음 create " + (Looper.getMainLooper().getThread() == Thread.currentThread()));

                    if (data != null && data.length != 0) {
                        e.a(data);
                    } else {
                        e.a(null);
                    }
                }
            }).a(new a.b.d.e<byte[], ActivityCameraInternal.BitmapSet>() {
                @Override
                public ActivityCameraInternal.BitmapSet a(byte[] o) throws Exception {
                    Logger.e("devlog 유음 change bytes -> bitmap " + (Looper.getMainLooper().getThread() == Thread.currentThread()));

                    try {
                        ByteArrayInputStream bais = new ByteArrayInputStream(o);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A mutable result lets later steps such as cropToSquare change the
                        // decoded bitmap.
                        options.inMutable = true;
                        Bitmap bmp = BitmapFactory.decodeStream(bais, null, options);
                        // If decoding fails, decodeStream returns null and getWidth throws. The
                        // exception leaves the map step and reaches the observer as an error.
                        checkVideoClosedState(bmp.getWidth(), bmp.getHeight(), 4);
                        ActivityCameraInternal.BitmapSet set = null;
                        // The capture goes on only when isSecondBitmapPresent(null, bmp) is true.
                        // Otherwise the thrown NullPointerException ends the chain with an error.
                        // enabled is set to false again after cropToSquare, because that call
                        // returns a set whose flag this step does not control.
                        if (isSecondBitmapPresent(null, bmp)) {
                            set = new ActivityCameraInternal.BitmapSet(null, bmp, null);
                            set.enabled = false;

                            set = cropToSquare(set);
                            set.enabled = false;
                        } else {
                            throw new NullPointerException();
                        }

                        return set;
                    } catch (Exception e) {
                        throw e;
                    }
                }
            }).b(a.b.h.a_2.a()).a(a.b.a.b.a_2.a()).a(createSaveObserver());
        }
    };

    private boolean cameraReady = true;

    private ObjectAnimator bounceScaleX, bounceScaleY, shrinkScaleX, shrinkScaleY, fadeInAlpha, fadeOutAlpha;
    private float filterIntensity = 0;

    private ScaleRelativeLayout controlsLayout;

    private Animation fadeAnimation;

    private int captureCount = 0;

    private boolean animationCancelled = false;
    private float touchStartX = -1;
    private float touchStartY = -1;

    private long recordStartTimeUnused;
    private int outputWidth;
    private BeautyFilter beautyFilter;
    private FilterItem savedFilter;
    private FilterController filterController;

    /**
     * Counts as recording only when glView exists, captureMode is a video mode and glView reports
     * recording. In photo mode this is always false, even if glView is recording.
     */
    private VideoShutterView.RecordingStateProvider recordingStateProvider = new VideoShutterView.RecordingStateProvider() {
        @Override
        public boolean isRecording() {
            return glView != null && captureMode.isVideo() && glView.isRecording();
        }
    };

    private FilterManager.FilterChangeListener filterListener = new FilterManager.FilterChangeListener() {
        @Override
        public void onRenderRequest() {
            if (glView != null) {
                glView.requestRender();
            }
        }

        @Override
        public void onFilterChanged(final ShaderProgram shader, final FilterItem item, final boolean clearCache) {
            if (glView != null) {
                glView.setShader(shader);

                if (filterController != null) {
                    final String mode;
                    if (captureMode == null) {
                        mode = "Unknown";
                    } else {
                        mode = captureMode.isVideo() ? "Video" : "Camera";
                    }

                    sendImpressionAnalytics(mode);
                }
            }

            // Any filter change hides a visible overlay.
            if (isOverlayVisible()) {
                setOverlayVisible(false, true);
            }

            // The name is shown only for a non-null item when clearCache is false. The running
            // fade is cancelled and restarted, so quick filter changes always fade the newest name
            // from full opacity. animationCancelled is set to true before the cancel.
            if (item != null && !clearCache) {
                if (titleText != null) {
                    titleText.setText(item.getDisplayName());
                    titleText.setAlpha(1.0f);
                    titleText.setVisibility(View.VISIBLE);

                    animationCancelled = true;
                    fadeAnimation.cancel();

                    titleText.clearAnimation();
                    titleText.startAnimation(fadeAnimation);
                }

                String pref = null;
                // Categories 0, 1 and 2 map to their own preference keys. Any other category
                // leaves pref null, so neither the category nor the name is saved.
                switch (item.getCategoryMode()) {
                    case 0:
                        pref = "lastBeautyFilterNameClassic";
                        break;
                    case 1:
                        pref = "lastBeautyFilterNameSelfie";
                        break;
                    case 2:
                        pref = "lastBeautyFilterNameUnique";
                        break;
                }

                if (pref != null && prefEditor != null) {
                    prefEditor.putInt("BEAUTY_FILTER_CATE_MODE", item.getCategoryMode());
                    prefEditor.putString(pref, item.getName());
                    prefEditor.apply();
                }
            }
        }
    };
    private boolean isVideoPending = false;
    private boolean backPressed = false;

    private boolean fixedUiVisible, fixedUiEnabled;

    private boolean flashExposure = false;

    /**
     * These sets have a fixed duration of 300, while fadeInSet2 and fadeOutSet2 are left unset
     * here.
     */
    private AnimatorSet fadeInSet = new AnimatorSet().setDuration(300);
    private AnimatorSet fadeOutSet = new AnimatorSet().setDuration(300);
    private AnimatorSet fadeInSet2;
    private AnimatorSet fadeOutSet2;
    private AnimatorSet rotateInSet = new AnimatorSet().setDuration(300);
    private AnimatorSet rotateOutSet = new AnimatorSet().setDuration(300);

    /**
     * A tension of 1.7 gives a visible overshoot; the decelerate factor of 3 slows the end more
     * sharply than defaultInterpolator's factor of 1.
     */
    private Interpolator overshootInterpolator = new OvershootInterpolator(1.7f);
    private Interpolator decelerateInterpolator = new DecelerateInterpolator(3);

    private Interpolator defaultInterpolator = new DecelerateInterpolator();

    private EditFragment editFragment = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2131361820);
        // The stable, full-screen layout flags with translucent status and navigation bars let the
        // camera view draw under the system bars. FLAG_FULLSCREEN also hides the status bar.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        Logger.e("devlog oncratest ");

        String[] permissions = new String[]{
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.WAKE_LOCK,
        };

        // The check uses request code 10. onPermissionsGranted is called here only when every
        // permission is already granted; otherwise nothing in this method calls it.
        PermissionChecker.Result permissionCheck = checkPermissions(permissions, 10);

        if (permissionCheck == PermissionChecker.Result.ALL_GRANTED) {
            onPermissionsGranted();
        }

        if (getIntent() != null) {
            // fixedUiVisible comes from the image-capture extra and fixedUiEnabled from the
            // video-capture extra; without an intent both stay false.
            fixedUiVisible = getIntent().getBooleanExtra("isImageCaptureIntent", false);
            fixedUiEnabled = getIntent().getBooleanExtra("isVideoCaptureIntent", false);
        }

        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();

        // OpenGL ES 3.0 or newer
        AppConfig.supportsGles3 = configurationInfo.reqGlEsVersion >= 0x30000;

        isFirstResume = true;

        // Both modes are reset to CAMERA only when sharedPrefs exists; otherwise the field values
        // are kept.
        if (sharedPrefs != null) {
            currentMode = captureMode = CaptureMode.CAMERA;
        }

        // A video-capture intent comes first and forces video mode. An image-capture intent then
        // copies currentMode into captureMode. Otherwise a captureMode that is already video also
        // clears isFirstResume.
        if (fixedUiEnabled) {
            isFirstResume = false;

            currentMode = CaptureMode.VIDEO_FROM_CAMERA;
            captureMode = CaptureMode.VIDEO_FROM_CAMERA;
        } else if (fixedUiVisible) {
            captureMode = currentMode;
        } else if (captureMode != null) {
            if (captureMode.isVideo()) {
                isFirstResume = false;
            }
        }

        // layoutHelper is assigned first because setupViews calls applyFont on it.
        // applyPreferences reads the captureMode chosen above. setupViews runs after initViews and
        // uses videoShutter.
        layoutHelper = AppLayoutHelper.getInstance(this);

        setupFilterPipeline();

        applyPreferences();

        initViews();
        setupViews();

        // The first message is sent only after the views and preferences are ready.
        handleMessage(initialMessage);

        Logger.e("devlog oncratest  end");
    }

    /**
     * Copies stored preferences into the static AppConfig fields and settles the capture mode. It
     * dereferences sharedPrefs and, on the downgrade path, prefEditor without null checks, so both
     * must already be set.
     */
    private void applyPreferences() {
        //capture method
        isCameraFirst = sharedPrefs.getBoolean("isCameraFirst", true);

        // picture path
        AppConfig.photoDirPath = sharedPrefs.getString("imageSavePath", AppConfig.photoDir);

        // These two settings are forced to true whatever is stored.
        AppConfig.restartPreviewOnCapture = true;

        AppConfig.shutterSoundEnabled = true;

        // save original
        AppConfig.saveOriginal = sharedPrefs.getBoolean("isSaveOrig", false);

        // geo tag
        AppConfig.geoTag = sharedPrefs.getBoolean("isGeoTag", false);

        // flip
        if (AppConfig.flipByDefault) {
            // Only the default depends on AppConfig.flipByDefault; a stored value always wins.
            AppConfig.flipLeft = sharedPrefs.getBoolean("isFlipLeft", true);
        } else {
            AppConfig.flipLeft = sharedPrefs.getBoolean("isFlipLeft", false);
        }

        // quality
        int tmpQuality = sharedPrefs.getInt("isPicQuality",
                AppConfig.Quality.NORMAL.ordinal());

        // Stored HIGH or MEDIUM becomes NORMAL on low-spec devices, and that downgrade is written
        // back. For example, a stored HIGH ordinal on a low-spec device saves NORMAL, so the next
        // launch reads NORMAL directly. Any other stored ordinal becomes NORMAL without a write.
        if (tmpQuality == AppConfig.Quality.HIGH.ordinal()) {
            if (FileUtils.isLowSpecDevice()) {
                AppConfig.quality = AppConfig.Quality.NORMAL;
                prefEditor.putInt("isPicQuality", AppConfig.Quality.NORMAL.ordinal())
                        .apply();
            } else {
                AppConfig.quality = AppConfig.Quality.HIGH;
            }
        } else if (tmpQuality == AppConfig.Quality.MEDIUM.ordinal()) {
            if (FileUtils.isLowSpecDevice()) {
                AppConfig.quality = AppConfig.Quality.NORMAL;
                prefEditor.putInt("isPicQuality", AppConfig.Quality.NORMAL.ordinal())
                        .apply();
            } else {
                AppConfig.quality = AppConfig.Quality.MEDIUM;
            }
        } else {
            AppConfig.quality = AppConfig.Quality.NORMAL;
        }

        // Missing keys give -1 for both indices, 0 for the timer and false for isCapturing.
        AppConfig.previousIndex = sharedPrefs.getInt("isPreviewBlur", -1);
        AppConfig.currentIndex = sharedPrefs.getInt("mGridType", -1);
        pendingCommand = sharedPrefs.getInt("timer", 0);
        AppConfig.isCapturing = sharedPrefs.getBoolean("bright", false);

        // Without a video-capture intent, photo mode sets both fields to CAMERA. Video mode sets
        // captureMode to VIDEO_FROM_CAMERA but still resets currentMode to CAMERA.
        if (!fixedUiEnabled) {
            if (!captureMode.isVideo()) {
                captureMode = CaptureMode.CAMERA;
                currentMode = CaptureMode.CAMERA;
            } else {
                captureMode = CaptureMode.VIDEO_FROM_CAMERA;
                currentMode = CaptureMode.CAMERA;
            }
        }
    }

    private void setupViews() {
        // The video file paths are rebuilt under the app's internal files directory only when
        // useInternalStorage is set; otherwise the VideoConfig paths keep their earlier values.
        if (VideoConfig.useInternalStorage) {
            VideoConfig.baseDir = getFilesDir().getAbsolutePath();
            VideoConfig.videoPath = VideoConfig.baseDir + "/b360.mp4";
            VideoConfig.pcmPath = VideoConfig.baseDir + "/b360.pcm";
            VideoConfig.pngDir = VideoConfig.baseDir + "/png";
            VideoConfig.tempAudioPath = VideoConfig.baseDir + "/temp_audio.mp4";
            VideoConfig.bgmDir = VideoConfig.baseDir + "/bgm";
        }

        infoText = (TextView) findViewById(R.id.infoText);
        // The info text and progress bar start hidden, with the progress at 0, until a capture
        // shows them.
        infoText.setVisibility(View.INVISIBLE);

        layoutHelper.applyFont(FontManager.primaryFont,
                com.facebook.R.drawable.com_facebook_auth_dialog_header_background, new TextView[]{infoText});

        // The video mode goes back to its default on every create.
        VideoConfig.currentMode = VideoConfig.defaultMode;

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.INVISIBLE);

        String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
        };

        // Lacking any of the storage or audio permissions turns off the shutter's touch animation.
        // The shutter is hidden in either case.
        if (!hasPermissions(permissions)) {
            Logger.e("viddddk 0");

            videoShutter.setTouchAnimation(false);
        }

        videoShutter.setVisibility(View.INVISIBLE);
    }

}

/*
 * Builds and wires the camera screen. It finds its views, points their clicks at this activity and
 * restores the beauty level and picture mode saved for the current camera. initViews must run
 * before the other methods, because they read the views and filters it sets up. While video is
 * being captured, the GLView FPS callback also runs the on-screen record timer and the storage
 * checks that send error messages to the handler. onResume2 records first-run date defaults,
 * slides the tool bars into place and switches the view mode.
 */
package com.cysavan.android.gpulumera.camera;
import a.b.d_2;
import a.b.e_2;
import android.Manifest;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.b360.android.engine.base.storage.FileUtils;
import com.b360.android.engine.base.storage.StorageUtils;
import com.b360.android.engine.util.FpsCounter;
import com.b360.android.engine.video.record.VideoConfig;
import com.b360.android.engine.view.GLTextureAll;
import com.b360.android.engine.view.GLView;
import com.b360.android.filter.beauty.BeautyFilter;
import com.b360.base.analytics.Analytics;
import com.b360.base.debug.log.Logger;
import com.b360.base.ui.LetterSpacingTextView;
import com.b360.base.ui.NumberSeekbar;
import com.b360.base.ui.RoundedImageView;
import com.b360.base.ui.ScaleLinearLayout;
import com.b360.base.ui.ScaleRelativeLayout;
import com.b360.base.util.BaseContext;
import com.camera.xiami.pro.R;
import com.cysavan.android.gpulumera.config.AppConfig;
import com.cysavan.android.gpulumera.config.FontManager;
import com.cysavan.android.gpulumera.control.FilterController;
import com.cysavan.android.gpulumera.controller.callback.CameraCallback;
import com.cysavan.android.gpulumera.ui.ArcProgress;
import com.cysavan.android.gpulumera.ui.CameraSettingView;
import com.cysavan.android.gpulumera.ui.GuideOverlayView;
import com.cysavan.android.gpulumera.ui.RotateImageView;
import com.cysavan.android.gpulumera.ui.RotateTextView;
import com.cysavan.android.gpulumera.ui.ScaleRotateImageView;
import com.cysavan.android.gpulumera.ui.VerticalSeekBar;
import com.cysavan.android.gpulumera.ui.VideoShutterView;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Camera activity that receives camera callbacks and GLView events. Most of its fields are views
 * that stay null until initViews has run.
 */
@TargetApi(17)
public class ActivityCameraInternal extends BaseCameraActivity
        implements CameraCallback, GLView.GLViewListener {

    enum SizeFitMode {
        FIT_IN_OUTSIZE,
        MULTIPLE_OF_OUTSIZE,
        MIN_SIZE,
    }

    /**
     * Holds three bitmaps for one image, with an enabled flag that starts as true.
     */
    private class BitmapSet {
        public boolean enabled = true;
        public Bitmap original;
        public Bitmap preview;
        public Bitmap thumbnail;

        public BitmapSet(Bitmap original, Bitmap preview, Bitmap thumbnail) {
            this.original = original;
            this.preview = preview;
            this.thumbnail = thumbnail;
        }
    }

    /**
     * Each constant says whether it captures video. The shutter listener and the FPS callback
     * check this before running any recording logic.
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

    protected CameraFragment cameraHelper = null;

    protected TextView hintLabel;
    protected ScaleLinearLayout bottomBar;
    protected RotateImageView flashButton;
    protected TextView labelText;

    protected ScaleRelativeLayout topPanel;
    protected ScaleRelativeLayout bottomPanel;
    protected RelativeLayout bottomBar2;
    protected RelativeLayout bottomBar3;
    protected ScaleRotateImageView cameraSwitchButton;
    protected ScaleRotateImageView switchButton;
    protected RotateTextView countdownText;
    protected ScaleRotateImageView flashButton2;
    protected NumberSeekbar beautySeekBar;
    protected GuideOverlayView gridOverlay;
    protected VideoShutterView videoShutter;
    protected LetterSpacingTextView titleText;

    protected VerticalSeekBar brightnessSeekBar;

    protected RelativeLayout cameraBarLayout;

    protected ScaleLinearLayout filterBar;
    protected RotateImageView filterButton;
    protected TextView galleryLabel;

    protected ScaleLinearLayout controlsLayout;
    protected RotateImageView filterIcon;
    protected TextView filterTitle;

    protected ScaleLinearLayout bottomBar4;
    protected RotateImageView effectIcon;
    protected TextView effectLabel;

    protected ScaleLinearLayout brightnessBar;
    protected RotateImageView rotateButton;

    /**
     * Starts in CAMERA mode, so the FPS callback skips its timer and storage work until the mode
     * becomes a video mode.
     */
    protected CaptureMode captureMode = CaptureMode.CAMERA;

    private TextView countdownText2;
    private ImageView placeholderImage;
    private ImageView previewDividerImage;

    /**
     * Created on the first timer tick that needs it and reused on every later tick.
     */
    private SimpleDateFormat dateFormatter;
    private Date captureDate;
    private String freeStorageText;
    /**
     * Read as a millisecond timestamp; the timer updates only while it is above zero.
     */
    private long recordStartTime;
    /**
     * Time from earlier recording segments, added to the current segment's elapsed time.
     */
    private long accumulatedRecordTime;
    private int frameCount;
    /**
     * Counts FPS ticks in video mode so that the storage check runs only on some of them.
     */
    private int fpsTickCount;
    private int outputHeight;
    private String audioPath;

    private boolean isFirstResume = true;
    private boolean fixedUiVisible;
    private boolean fixedUiEnabled;
    private RoundedImageView captureThumb;
    private ArcProgress progressRing;
    private View bottomView;
    private ScaleRotateImageView chooseButton;
    private ScaleRelativeLayout controlPanel;
    private View bottomDividerView;
    private ImageView leftIcon;
    private TextView leftLabel;
    private ImageView rightIcon;
    private TextView rightLabel;
    private RelativeLayout flashLayout;
    private RelativeLayout previewLayout;
    private RelativeLayout overlayLayout;
    private RelativeLayout bottomLeftLayout;
    private ImageView beautyIcon;
    private ScaleRotateImageView captureButton;
    private PendingTask cameraSettings;
    private TextView bottomInfoText;
    private TextView infoText;
    private FilterController filterController;
    private BeautyFilter beautyFilter;
    private ImageView captureIcon;
    private LetterSpacingTextView titleText2;
    private TextView controlLabel;
    private View blankView;

    /**
     * Recording is allowed only when glView exists, the mode is a video mode and the recorder
     * reports ready. Because && stops early, glView is null-checked before it is used.
     */
    private VideoShutterView.ShutterListener videoShutterListener = new VideoShutterView.ShutterListener() {
        @Override
        public boolean isRecordable() {
            return glView != null && captureMode.isVideo() && glView.isRecorderReady();
        }
    };

    /**
     * Looks up every view and attaches this activity as the click listener. It then restores the
     * beauty and picture settings from prefs. beautyFilter must already be set before this runs,
     * and prefs must be non-null when the beauty level is read.
     */
    private void initViews() {
        bottomView = findViewById(R.id.bottomLayout);
        // The bottom area is 4:3 of the screen width, cut down to a whole number. A width of 1080
        // gives 1439.99…, which becomes 1439.
        BaseContext.setViewHeight((int) (AppConfig.screenSize.x * 1.33333333333333), bottomView);

        bottomDividerView = findViewById(R.id.cameraFunctionLine);
        BaseContext.setViewHeight(AppConfig.functionLineHeight, bottomDividerView);

        bottomBar2 = (RelativeLayout) findViewById(R.id.bottomLayout2);
        flashLayout = (RelativeLayout) bottomBar2.findViewById(R.id.flashLayout);

        bottomBar3 = (RelativeLayout) findViewById(R.id.bottomLayout3);
        previewLayout = (RelativeLayout) findViewById(R.id.previewLayout);

        switchButton = (ScaleRotateImageView) bottomBar2.findViewById(R.id.btn_switch);
        switchButton.setOnClickListener(this);

        videoShutter = (VideoShutterView) bottomBar2.findViewById(R.id.btn_video_shutter);
        videoShutter.setOnClickListener(this);
        videoShutter.setOnVideoShutterListener(videoShutterListener);

        bottomPanel = (ScaleRelativeLayout) bottomBar2.findViewById(R.id.lowerlMenu);
        bottomPanel.setOnClickListener(this);
        rightIcon = (ImageView) bottomPanel.findViewById(R.id.labelRight);

        topPanel = (ScaleRelativeLayout) bottomBar2.findViewById(R.id.upperMenu);
        topPanel.setOnClickListener(this);
        leftIcon = (ImageView) topPanel.findViewById(R.id.labelLeft);

        controlPanel = (ScaleRelativeLayout) bottomBar3.findViewById(R.id.controlPanel);
        controlPanel.setOnClickListener(this);
        captureIcon = (ImageView) controlPanel.findViewById(R.id.captureIcon);

        bottomLeftLayout = (RelativeLayout) findViewById(R.id.bottomLayoutLeft);

        overlayLayout = (RelativeLayout) findViewById(R.id.layerLayout);

        flashButton2 = (ScaleRotateImageView) overlayLayout.findViewById(R.id.flashIcon);
        flashButton2.setOnClickListener(this);

        beautyIcon = (ImageView) overlayLayout.findViewById(R.id.betaIcon);

        captureButton = (ScaleRotateImageView) overlayLayout.findViewById(R.id.btn_capture);
        captureButton.setOnClickListener(this);

        leftLabel = (TextView) topPanel.findViewById(R.id.leftDot);
        leftLabel.setTag(true);

        rightLabel = (TextView) bottomPanel.findViewById(R.id.rightDot);
        rightLabel.setTag(true);

        BaseContext.getInstance(this)
                .applyFont(FontManager.primaryFont, R.style.AppThemeMed, new TextView[]{leftLabel, rightLabel});

        switchButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_normal1n));
        cameraSwitchButton = (ScaleRotateImageView) findViewById(R.id.btn_studio);
        // If either fixed-UI flag is set, the studio switch is hidden and gets no click listener.
        // fixedUiVisible wins: it saves camera mode, and the CPU check runs only when just
        // fixedUiEnabled is set.
        if (fixedUiVisible || fixedUiEnabled) {
            cameraSwitchButton.setVisibility(View.GONE);
            Logger.info("movie setupgl-111 " + fixedUiEnabled + " " + fixedUiVisible);
            if (fixedUiVisible) {
                saveCameraMode();
            } else if (fixedUiEnabled) {
                checkCpuArch();
            }
        } else {
            cameraSwitchButton.setOnClickListener(this);
        }

        textStyler
                .applyFont(FontManager.primaryFont, R.style.AppThemeReg, new TextView[]{controlLabel});

        chooseButton = (ScaleRotateImageView) findViewById(R.id.btn_choose);
        chooseButton.setOnClickListener(this);

        titleText2 = (LetterSpacingTextView) controlPanel.findViewById(R.id.title2);
        textStyler.applyFont(FontManager.primaryFont, R.style.AppThemeMedBold, new TextView[]{titleText2});

        modeButton = (ScaleRotateImageView) findViewById(R.id.modeIcon);
        modeButton.setOnClickListener(this);

        cameraBarLayout = (RelativeLayout) findViewById(R.id.cameraLayout);

        filterBar = (ScaleLinearLayout) findViewById(R.id.filterBarLayout);
        filterBar.setOnClickListener(this);

        filterButton = (RotateImageView) findViewById(R.id.filterBtn);
        galleryLabel = (TextView) findViewById(R.id.filterText);
        galleryLabel.setTypeface(FontManager.primaryFont);

        controlsLayout = (ScaleLinearLayout) findViewById(R.id.controlsLayout);
        controlsLayout.setOnClickListener(this);

        filterIcon = (RotateImageView) findViewById(R.id.controlsBtn);
        filterTitle = (TextView) findViewById(R.id.controlsText);
        filterTitle.setTypeface(FontManager.primaryFont);

        bottomBar4 = (ScaleLinearLayout) findViewById(R.id.toolsLayout);
        bottomBar4.setOnClickListener(this);

        effectIcon = (RotateImageView) findViewById(R.id.toolsBtn);
        effectLabel = (TextView) findViewById(R.id.toolsText);
        effectLabel.setTypeface(FontManager.primaryFont);

        brightnessBar = (ScaleLinearLayout) findViewById(R.id.brightnessLayout);
        brightnessBar.setOnClickListener(this);

        rotateButton = (RotateImageView) findViewById(R.id.rotateBtn);
        hintLabel = (TextView) findViewById(R.id.hintTextView);
        hintLabel.setTypeface(FontManager.primaryFont);

        bottomBar = (ScaleLinearLayout) findViewById(2131230804);
        bottomBar.setOnClickListener(this);
        flashButton = (RotateImageView) findViewById(R.id.flashBtn);

        labelText = (TextView) findViewById(R.id.xml_menu_label);
        labelText.setTypeface(FontManager.primaryFont);

        gridOverlay = (GuideOverlayView) findViewById(R.id.gridOverlay);
        // Uses a software layer before the grid is drawn for the first time.
        gridOverlay.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        updateGrid();

        // isTouchShot falls back to false when the key is missing, and keeps its current value
        // when prefs is null.
        if (prefs != null) {
            isTouchShot = prefs.getBoolean("isTouchShot", false);
        }

        countdownText = (RotateTextView) findViewById(R.id.countdownTextView);
        textStyler
                .applyTextStyle(FontManager.primaryFont, 1, com.facebook.R.drawable.com_facebook_auth_dialog_background,
                        new TextView[]{countdownText});
        resetCountdown();

        placeholderImage = (ImageView) findViewById(R.id.placeholderImage);
        brightnessSeekBar = (VerticalSeekBar) findViewById(R.id.brightnessSeekBar);
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                // Brightness reaches the filter only when the feature is enabled in AppConfig and
                // a FilterController exists, so moving the bar earlier does nothing.
                if (AppConfig.brightnessEnabled && filterController != null) {
                    filterController.setBrightness(i);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // One dimension sets both the thumb offset and the left and right padding, so the thumb
        // and the track's ends stay aligned.
        final int thumb = (int) textStyler.getDimension(R.dimen.brightness_thumb_margin);
        brightnessSeekBar.setThumbOffset(thumb);
        brightnessSeekBar.setPadding(thumb, 0, thumb, 0);
        final Drawable thumbDrawable = getResources().getDrawable(R.drawable.path);
        brightnessSeekBar.setThumb(thumbDrawable);
        // The bar starts at 50 and updateBrightness then applies the current brightness state.
        brightnessSeekBar.setProgressAndThumb(50);
        updateBrightness();

        titleText = (LetterSpacingTextView) findViewById(R.id.titleText);
        titleText.setCustomLetterSpacing(0.01f);

        updateBottomMargin(false);

        int beautyLevel;
        // A camera id equal to CAMERA_FACING_FRONT (1) reads the front level, which defaults to 3.
        // Any other id reads the back level, which defaults to 0.
        if (getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            beautyLevel = prefs.getInt("beautyLevel", 3);
        } else {
            beautyLevel = prefs.getInt("beautyLevelBack", 0);
        }
        // Level 0 turns the beauty filter off. Any other level is mapped into the 0 to 1 range by
        // mapLevel before it is applied.
        if (beautyLevel == 0) {
            beautyFilter.setEnabled(false);
        } else {
            beautyFilter.setEnabled(true);
            float max = 1.0f;
            float min = 0.0f;
            float f = mapLevel(beautyLevel, min, max);
            beautyFilter.setLevel(f);
        }

        beautySeekBar = (NumberSeekbar) findViewById(R.id.beautySeekBar);
        beautySeekBar.setTypeface(FontManager.primaryFont);
        beautySeekBar.setFontSize(40);
        beautySeekBar.setOnSeekBarChangeListener(beautySeekBarListener);
        beautySeekBar.setThumb(ContextCompat.getDrawable(this, R.drawable.sample_letter));
        beautySeekBar.setPeekDrawable(ContextCompat.getDrawable(this, R.drawable.sample_advanced_options));
        // The seek bar starts at the same level as the filter, and its zero position is labelled
        // "OFF", matching the level at which the filter is disabled.
        beautySeekBar.setValue(beautyLevel, true);
        beautySeekBar.setFontSize(textStyler.scaleSize(11.0F));
        beautySeekBar.setZero("OFF");
        beautySeekBar.setMagnetic(true);

        bottomInfoText = (TextView) findViewById(R.id.bottomInfo);
        textStyler
                .applyFont(FontManager.primaryFont, R.style.AppThemeMed, new TextView[]{bottomInfoText});

        // The overlay starts hidden.
        setOverlayVisible(false, false);

        previewDividerImage = (ImageView) findViewById(R.id.previewDividerLine);
        previewDividerImage.setVisibility(View.GONE);

        // glView must be assigned here, before setFps and before CameraSettingView, which both use
        // it.
        glView = (GLTextureAll) findViewById(R.id.gv_gplu);
        countdownText2 = (TextView) findViewById(R.id.countdownTextView2);
        countdownText2.setTypeface(FontManager.primaryFont);

        glView.setFps(new FpsCounter(new FpsCounter.FpsListener() {

            @Override
            public void onFpsUpdate(int fps) {
                // The FPS value is shown only in debug mode.
                if (AppConfig.debugMode) {
                    countdownText2.setText("fps: " + fps);
                }

                if (captureMode.isVideo()) {
                    // outputHeight counts ticks that report 0 fps and is only logged.
                    if (fps == 0) {
                        outputHeight++;
                    }

                    // The timer text changes only while infoText is visible, recording is running
                    // and not paused, and a start time has been set.
                    if (infoText != null &&
                            infoText.getVisibility() == View.VISIBLE &&
                            glView != null && glView.isRecording() && !glView.isRecordingPaused() && recordStartTime > 0) {

                        if (captureDate == null) {
                            captureDate = new Date();
                        }

                        if (dateFormatter == null) {
                            dateFormatter = new SimpleDateFormat("hh:mm:ss");
                        }

                        // elapsed recording time is read back through Date fields, shifted by nine hours
                        final long now = System.currentTimeMillis();
                        // Despite its name, this is the time elapsed since recordStartTime. For
                        // example, a start 10 000 ms ago plus 5 000 ms accumulated gives 15 000
                        // ms.
                        final long recordStartTimeMillis = now - recordStartTime;
                        captureDate.setTime(recordStartTimeMillis + accumulatedRecordTime);
                        int hour = captureDate.getHours() - 9;
                        // Date getters use the default time zone. In a UTC+9 zone, 15 000 ms reads
                        // as 09:00:15 and prints as 00:00:15; a negative hour in other zones is
                        // clamped to 0.
                        if (hour < 0) {
                            hour = 0;
                        }
                        final String timeText = String.format("%02d:%02d:%02d", hour,
                                captureDate.getMinutes(), captureDate.getSeconds());
                        infoText.setText(timeText);
                    }

                    Logger.debug("mLeftMBStr:" + freeStorageText + ":mFPS0Count:" + outputHeight);

                    // storage is checked on every fifth tick
                    if (fpsTickCount++ % 5 == 0) {
                        // Because the counter is incremented after the test, the check runs on
                        // ticks 0, 5, 10 and so on. Free space is measured on the video output
                        // directory and cut down to whole MB.
                        int freeStorage = (int) StorageUtils.getFreeSpaceMb(new File(VideoConfig.outputDir));
                        freeStorageText = "" + freeStorage;
                        if (VideoConfig.hasOutputFile() && glView.isRecording()) {
                            // The output file size is turned from bytes into whole MB; 5 242 880
                            // bytes gives 5.
                            int audioFileSize = (int) (FileUtils.getFileSize(VideoConfig.getOutputPath()) / 1024L / 1024L);
                            audioPath = "" + audioFileSize;
                            // Low free space is tested first, so a single check sends at most one
                            // of the two error messages. The size-limit message is sent when the
                            // file's MB reaches frameCount.
                            if (freeStorage < VideoConfig.minFreeStorageMb) {
                                Logger.error("ERROR_STORAGE_INSUFFICIENT");
                                handler.sendEmptyMessage(6051);
                            } else if (audioFileSize >= frameCount) {
                                Logger.error("ERROR_STORAGE_MAXSIZE_EXCEED");
                                handler.sendEmptyMessage(6052);
                            }
                        }

                        // Debug mode sends one more message to the handler on each checked tick.
                        if (AppConfig.debugMode && handler != null) {
                            handler.sendEmptyMessage(6030);
                        }
                    }
                }
            }
        }));

        // The settings view starts hidden, tied to glView and the current camera id, and reports
        // through this activity and the handler.
        cameraSettingView = new CameraSettingView(this, glView, getCameraId());
        cameraSettingView.setCallback(this, handler);
        cameraSettingView.setShown(false);

        if (getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Picture modes are stored by ordinal, so changing the order of PictureMode changes
            // what saved values mean. An out-of-range saved value makes the array index throw.
            picMode = PictureMode.values()[prefs.getInt("frontPicMode", PictureMode.PIC_4X3.ordinal())];
        } else {
            if ("sub6".equalsIgnoreCase("sub8")) {
                picMode = PictureMode.values()[prefs.getInt("rearPicMode", PictureMode.PIC_1X1.ordinal())];
            } else {
                picMode = PictureMode.values()[prefs.getInt("rearPicMode", PictureMode.PIC_FULL.ordinal())];
            }
        }

        // Only PIC_FULL is changed on devices without full-picture support: it becomes PIC_1X1 and
        // fullPicEnabled is cleared.
        if (!supportsFullPicture()) {
            if (picMode == PictureMode.PIC_FULL) {
                fullPicEnabled = false;
                picMode = PictureMode.PIC_1X1;
            }
        }

        captureThumb = (RoundedImageView) findViewById(R.id.captureThumb);
        progressRing = (ArcProgress) findViewById(R.id.progressRing);

        blankView = findViewById(R.id.blankView);
        // Runs after beautyIcon has been found, so the update callback can change it.
        checkSeriesUpdate();

        if ("sub6".equalsIgnoreCase("filtertest") || "sub6".equals("filtertest2")) {
            showFragment("frag_filter_test", false);
        }

    }

    /**
     * The icon is picked from picMode and the current captureMode field. The step that saves mode
     * or checks the CPU follows the mode argument.
     */
    private void applyMode(CaptureMode mode) {
        if (picMode == PictureMode.PIC_FULL) {
            cameraSwitchButton.setImageResource(
                    captureMode == CaptureMode.CAMERA ?
                            R.drawable.main_icon_cinemagraph2n :
                            R.drawable.btn_picsw2n_full_selecter
            );
        } else {
            cameraSwitchButton.setImageResource(
                    captureMode == CaptureMode.CAMERA ?
                            com.facebook.R.id.progress_bar :
                            R.drawable.btn_picsw2n_selecter
            );
        }
        if (mode == CaptureMode.CAMERA) {
            saveCameraMode();
        } else if (mode == CaptureMode.VIDEO_FROM_CAMERA) {
            checkCpuArch();
        }
    }

    /**
     * Returns 0 when prefs is null or the key is missing, so the camera whose id is 0 is the
     * default.
     */
    protected int getCameraId() {
        return prefs != null ? prefs.getInt("cameraId", 0) : 0;
    }

    /**
     * Logs the app-open event and, when storage permissions are granted, records the date
     * defaults. It then fades the overlay, slides the tool bars, hides the panel and switches the
     * view mode.
     */
    @Override
    protected void onResume2() {
        super.onResume2();
        Logger.start();

        try {
            // An analytics failure is caught so that the rest of resume still runs.
            Analytics.getInstance(this).logEvent("APP_OPEN", "App", "Open", "normal");
        } catch (Exception e) {
            // analytics failures are ignored
        }

        final String[] requestPerms = new String[2];
        requestPerms[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
        requestPerms[1] = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        // The date work runs only when both read and write storage permissions are held.
        if (hasPermissions(requestPerms)) {
            a.b.e.e.b.a_2.a(new e_2<Object>() {

                @Override
                public void a(final d_2<Object> emitter) {

                    if (prefs != null) {
                        // The log records whether this body is running on the main thread.
                        Logger.info("get album new data start " +
                                (Thread.currentThread() == Looper.getMainLooper().getThread()));
                        // defDate2 is set to the current time in seconds when lastImageDate2 or
                        // lastVideoDate2 is missing and defDate2 is not set yet. apply() updates
                        // the in-memory prefs at once, so the second block sees the first write
                        // and defDate2 is written at most once.
                        long last = prefs.getLong("lastImageDate2", -1);
                        long last2 = prefs.getLong("lastVideoDate2", -1);
                        if (last == -1) {
                            if (prefs.getLong("defDate2", -1) == -1) {
                                final long current = System.currentTimeMillis() / 1000;
                                editor.putLong("defDate2", current)
                                        .apply();
                            }
                        }
                        if (last2 == -1) {
                            if (prefs.getLong("defDate2", -1) == -1) {
                                final long current = System.currentTimeMillis() / 1000;
                                editor.putLong("defDate2", current)
                                        .apply();
                            }
                        }
                    }
                    // One plain Object is emitted once the date work is done, and also when prefs
                    // is null.
                    emitter.a(new Object());
                }
            }).b(a.b.h.a_2.a()).a(a.b.a.b.a_2.a()).b();
        }

        fadeOverlay();

        // Each bar gets an offset equal to the vertical distance from it to the mode button. A
        // mode button at y 1800 and a bar at y 1600 give 200.
        slideAnimate(controlsLayout, modeButton.getY() - controlsLayout.getY());
        slideAnimate(bottomBar4, modeButton.getY() - bottomBar4.getY());
        slideAnimate(filterBar, modeButton.getY() - filterBar.getY());
        slideAnimate(brightnessBar, modeButton.getY() - brightnessBar.getY());
        slideAnimate(bottomBar, modeButton.getY() - bottomBar.getY());
        slideAnimate(bottomSpacer, modeButton.getY() - bottomSpacer.getY());

        hidePanelImmediately();

        // isFirstResume is passed as the first argument.
        switchViewMode(isFirstResume, false);

        disableForExternalIntent();
    }

    /**
     * Once remote config is loaded, the filter controller reloads its config if it exists.
     */
    @Override
    protected void onRemoteConfigLoaded() {
        super.onRemoteConfigLoaded();
        Logger.log("Robin", "onFirebaseRemoteConfigLoadComplete!! " + remoteFlag + " / " + fixedUiVisible + " / " + fixedUiEnabled);

        if (filterController != null) {
            filterController.reloadConfig();
        }
    }

    /**
     * Reports false while cameraHelper is null.
     */
    protected boolean isOverlayVisible() {
        return cameraHelper != null && cameraHelper.isVisible();
    }

    protected boolean isSeriesPanelVisible() {
        return cameraSettings != null && cameraSettings.isVisible();
    }

    /**
     * Checks for a series update. If there is one, it shows a tinted "new" icon on beautyIcon, and
     * it refreshes the settings panel whenever that panel is visible.
     */
    private void checkSeriesUpdate() {
        PendingTask.checkUpdate(this, prefs, new PendingTask.SeriesUpdateListener() {
            @Override
            public void onResult(boolean isUpdate) {
                Logger.info("morgan is update : " + isUpdate);
                if (isUpdate) {
                    Logger.info("morgan series is Update");
                    if (beautyIcon != null) {
                        Drawable unwrappedDrawable = getResources().getDrawable(R.drawable.series_icon_new);
                        // The colour is fully opaque ARGB. SRC_ATOP keeps the drawable's own alpha
                        // and replaces only its colour.
                        unwrappedDrawable.setColorFilter(0xFFFF9CB4, PorterDuff.Mode.SRC_ATOP);
                        beautyIcon.setImageDrawable(unwrappedDrawable);
                        unwrappedDrawable.invalidateSelf();
                        beautyIcon.setVisibility(View.VISIBLE);
                    }
                }
                // This refresh runs whether or not there was an update.
                if (cameraSettings != null && cameraSettings.isVisible()) {
                    cameraSettings.refresh();
                }
            }

            @Override
            public void onError(String message) {
                // Errors are only logged; the icon and the panel stay as they were.
                Logger.info("morgan series e : " + message);
            }
        });
    }
}

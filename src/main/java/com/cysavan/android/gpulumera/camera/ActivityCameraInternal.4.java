/*
 * Runs the camera screen: it turns taps on its controls into changes to timer, grid, flash,
 * brightness slider, filter panel and still/video mode, and saves each choice through prefEditor.
 * onClickView is the single entry point. It drops taps while input is locked, the progress ring
 * shows or a tutorial is up, and most branches also refuse while a video is recording or while
 * mainHandler has message 112 queued. showFragment builds the filter, series and filter-test
 * fragments and wires their listeners back into filterController and filterEnabled.
 * toggleRecording starts, pauses and resumes recording, and switchViewMode swaps the shutter views
 * and the preview mode so that captureMode stays in step.
 */
package com.cysavan.android.gpulumera.camera;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.b360.android.engine.video.recorder.RecordState;
import com.b360.android.engine.video.recorder.VideoConfig;
import com.b360.android.engine.view.GLPreviewView;
import com.b360.android.engine.view.PreviewView;
import com.b360.android.filter.model.BeautyFilter;
import com.b360.android.filter.model.FilterItem;
import com.b360.base.BaseActivity;
import com.b360.base.util.log.Logger;
import com.b360.base.ui.ScaleLinearLayout;
import com.b360.base.ui.ScaleRelativeLayout;
import com.cysavan.android.gpulumera.config.AppConfig;
import com.cysavan.android.gpulumera.config.AppLayoutHelper;
import com.cysavan.android.gpulumera.config.base.BaseFragment;
import com.cysavan.android.gpulumera.config.base.TutorialManager;
import com.cysavan.android.gpulumera.control.FilterController;
import com.cysavan.android.gpulumera.control.ImageSaver;
import com.cysavan.android.gpulumera.gallery.ActivityAlbum;
import com.cysavan.android.gpulumera.ui.ArcProgress;
import com.cysavan.android.gpulumera.ui.GuideOverlayView;
import com.cysavan.android.gpulumera.ui.RotateImageView;
import com.cysavan.android.gpulumera.ui.ScaleRotateImageView;
import com.cysavan.android.gpulumera.ui.VerticalSeekBar;
import com.cysavan.android.gpulumera.ui.VideoShutterView;
import java.util.List;

/**
 * Fields such as previewView, cameraManager, prefEditor, mainHandler, flashMode, inputLocked,
 * settingsOpen and fragmentTransaction are not declared here, so they are inherited; this class
 * only reads and drives them.
 */
@TargetApi(17)
public class ActivityCameraInternal extends BaseCameraActivity implements ImageSaver.CameraCallback, GLPreviewView.GLViewListener {

    protected ScaleLinearLayout bottomBar;
    protected RotateImageView flashButton;
    protected ScaleRotateImageView cameraSwitchButton;
    protected ScaleRotateImageView switchButton;
    protected GuideOverlayView gridOverlay;
    protected VideoShutterView videoShutter;
    protected VerticalSeekBar brightnessSeekBar;
    protected RelativeLayout cameraBarLayout;
    protected ScaleLinearLayout filterBar;
    protected RotateImageView filterButton;
    protected TextView filterLabel;
    protected ScaleLinearLayout effectIcon;
    protected RotateImageView rotateButton;
    protected TextView effectLabel;
    protected ScaleLinearLayout brightnessBar;
    protected RotateImageView brightnessIcon;
    /**
     * Used only when VideoConfig.useSystemClock() is true. On each pause, accumulatedRecordTime
     * grows by now minus recordStartTime, and on each resume recordStartTime is reset to now, so
     * pauses never count toward the total.
     */
    private long accumulatedRecordTime, recordStartTime;
    /**
     * Used as the recording clock when useSystemClock() is false. Its play time is saved into
     * pausedPlayTime on pause and restored on resume.
     */
    private ObjectAnimator blinkAnimator;
    private int pausedPlayTime;
    /**
     * recordingActive becomes true once the finish button stops a recording, and from then on
     * toggleRecording returns early. captureLocked also blocks toggleRecording, but nothing shown
     * sets it.
     */
    private boolean recordingActive, captureLocked;
    private ImageView placeholderImage;
    /**
     * While fixedUiVisible or fixedUiEnabled is true, openAlbum does nothing. fixedUiVisible also
     * stops checkCpuArch, and fixedUiEnabled also stops saveCameraMode.
     */
    private boolean fixedUiVisible;
    private boolean fixedUiEnabled;
    /**
     * Holds the filter that was active when the album was opened, captured just before the filter
     * listener is removed.
     */
    private FilterItem savedFilter;
    /**
     * While this ring is VISIBLE, onClickView ignores every tap.
     */
    private ArcProgress progressRing;
    private ScaleRelativeLayout controlPanel;
    /**
     * Timer length in seconds, cycled by cycleTimer through 0, 3, 5, 10 and back to 0, and saved
     * under "timer". A value above 0 makes one button reset the countdown.
     */
    private int pendingCommand;
    /**
     * True from the commit of the filter fragment until its dismiss listener runs. Several click
     * branches close the panel only when this is set.
     */
    private boolean filterEnabled;
    private ImageView beautyIcon;
    private FilterTestFragment cameraHelper2;
    private SeriesFragment cameraSettings;
    private TextView infoText;
    private FilterController filterController;
    private BeautyFilter beautyFilter;
    private boolean permissionDenied;
    /**
     * Display time passed to showToast when the CPU check fails.
     */
    private int toastDuration = 2000;
    /**
     * Stays null until the filter panel is first shown, and a new instance is created each time
     * the panel opens.
     */
    protected FilterFragment cameraHelper = null;
    /**
     * When true, toggleRecording will not start a new recording through handleShutterClick,
     * although pausing and resuming still work.
     */
    private boolean isVideoPending = false;
    protected CaptureMode captureMode = CaptureMode.CAMERA;
    private float filterIntensity = 0.0f;

    /**
     * Moves the timer to the next step: 0→3, 3→5, 5→10, 10→0. Any other stored value is left as it
     * is but is still re-saved.
     */
    private void cycleTimer() {
        switch (pendingCommand) {
            case 0:
                pendingCommand = 3;
                break;
            case 3:
                pendingCommand = 5;
                break;
            case 5:
                pendingCommand = 10;
                break;
            case 10:
                pendingCommand = 0;
                break;
        }

        // The countdown is reset after each change so that a countdown in progress does not keep
        // the old length.
        resetCountdown();

        if (prefEditor != null) {
            prefEditor.putInt("timer", pendingCommand);
            prefEditor.apply();
        }
    }

    /**
     * Maps AppConfig.currentIndex to the grid overlay. -1 dims the icon to half alpha, sets
     * guidelines 0 and hides the grid; 0 and 1 show the grid with guidelines 1 and 2. Any other
     * index leaves the views untouched.
     */
    private void updateGrid() {
        // -1: off, 0 and 1: guideline types
        switch (AppConfig.currentIndex) {
            case -1:
                effectIcon.setAlpha(0.5f);
                rotateButton.setImageResource(com.facebook.R.id.scrollIndicatorDown);
                if (effectLabel != null) {
                    effectLabel.setText(getString(com.facebook.R.style.RtlOverlay_Widget_AppCompat_Search_DropDown_Text));
                }
                gridOverlay.setGuidelines(0);
                gridOverlay.setVisibility(View.GONE);
                break;
            case 0:
                effectIcon.setAlpha(1f);
                rotateButton.setImageResource(com.facebook.R.id.scrollIndicatorDown);
                gridOverlay.setGuidelines(1);
                gridOverlay.setVisibility(View.VISIBLE);
                break;
            case 1:
                effectIcon.setAlpha(1f);
                rotateButton.setImageResource(com.facebook.R.id.scrollIndicatorUp);
                if (effectLabel != null) {
                    effectLabel.setText(getString(com.facebook.R.style.RtlOverlay_Widget_AppCompat_Search_DropDown_Icon2));
                }
                gridOverlay.setGuidelines(2);
                gridOverlay.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * AppConfig.isCapturing acts here as the on/off state of the brightness slider. The slider
     * fades over 250 ms, and it is disabled when hidden so an invisible slider gets no drags.
     */
    private void updateBrightness() {
        if (AppConfig.isCapturing) {
            brightnessBar.setAlpha(1f);
            brightnessSeekBar.animate().setDuration(250).alpha(1f).start();
            brightnessSeekBar.setEnabled(true);
        } else {
            brightnessBar.setAlpha(0.5f);
            brightnessSeekBar.animate().setDuration(250).alpha(0f).start();
            brightnessSeekBar.setEnabled(false);
        }
    }

    /**
     * The base call runs first. Each branch then uses the inherited fragmentTransaction to put a
     * fresh fragment into its container and commit it, allowing state loss.
     */
    @Override
    protected void showFragment(String tag, boolean isPop) {
        super.showFragment(tag, isPop);
        switch (tag) {
            case "frag_filter":
                // The check stops a second filter fragment from being created while one is already
                // showing.
                if (!isOverlayVisible()) {
                    cameraHelper = new FilterFragment();
                    cameraHelper.setBeautyFilter(beautyFilter);
                    cameraHelper.setFilterController(filterController);
                    cameraHelper.setIntensity(filterIntensity);
                    // On dismiss the controller's panel flag, filterEnabled and the bottom margin
                    // are all reset together, so the click handlers see the panel as closed.
                    cameraHelper.setOnDismissListener(new BaseFragment.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            if (filterController != null) {
                                filterController.setPanelOpen(false);
                            }
                            filterEnabled = false;
                            updateBottomMargin(false);
                        }
                    });
                    // When the panel starts to open, the preview animation runs, the fragment gets
                    // the preview layout, the overlay is hidden and the settings are closed so
                    // both are never open at once. When it starts to close, the entry animation
                    // runs and the tooltips come back.
                    cameraHelper.setPanelAnimationListener(new BaseFragment.PanelAnimationListener() {
                        @Override
                        public void onOpenStart() {
                            runPreviewAnimation();
                            if (previewLayout != null && cameraHelper != null) {
                                cameraHelper.setPreviewLayout(previewLayout);
                            }
                            setOverlayVisible(false, true);
                            if (settingsOpen) {
                                closeSettings();
                            }
                        }

                        @Override
                        public void onOpenEnd() {

                        }

                        @Override
                        public void onCloseStart() {
                            startEntryAnimation();
                            updateTooltipVisibility(true, true);
                        }

                        @Override
                        public void onCloseEnd() {

                        }

                        @Override
                        public void onExpand() {

                        }

                        @Override
                        public void onCollapse() {

                        }
                    });
                    // The layout helper and filter controller singletons are fetched here if still
                    // null. The current filter is then selected so that the panel opens on the
                    // filter already in use.
                    cameraHelper.setOnReadyListener(new BaseFragment.OnReadyListener() {
                        @Override
                        public void onReady() {
                            if (cameraHelper != null) {
                                if (layoutHelper == null) {
                                    layoutHelper = AppLayoutHelper.getInstance(ActivityCameraInternal.this);
                                }

                                if (filterController == null) {
                                    filterController = FilterController.getInstance(ActivityCameraInternal.this);
                                }

                                if (filterController != null && filterController.getCurrentFilter() != null && cameraHelper != null) {
                                    cameraHelper.selectFilter(filterController.getCurrentFilter().getFilterId(), true);
                                }
                            }

                        }
                    });
                    // The controller is told the panel is open before the commit, and
                    // filterEnabled is set right after it.
                    if (filterController != null) {
                        filterController.setPanelOpen(true);
                    }
                    fragmentTransaction.replace(2131230966, cameraHelper, tag);
                    fragmentTransaction.commitAllowingStateLoss();
                    filterEnabled = true;
                }
                break;
            case "frag_series":
                cameraSettings = new SeriesFragment();
                fragmentTransaction.replace(2131230849, cameraSettings, tag);
                fragmentTransaction.commitAllowingStateLoss();
                break;
            case "frag_filter_test":
                cameraHelper2 = new FilterTestFragment();
                cameraHelper2.setFilterController(filterController);
                // Ids 999 and the three listed resource ids all lead to the same action: releasing
                // the filter manager.
                cameraHelper2.setOnButtonClickListener(new FilterTestFragment.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int id) {
                        switch (id) {
                            case 999:
                            case 2131230780:
                            case 2131230781:
                            case 2131230783:
                                releaseFilterManager();
                                break;
                        }
                    }
                });
                fragmentTransaction.replace(2131230848, cameraHelper2, tag);
                // Unlike the other branches, this commit runs at once instead of being queued.
                fragmentTransaction.commitNowAllowingStateLoss();
                break;
        }
    }

    /**
     * Dispatches a tap by view id. The guards at the top consume taps on a locked screen and turn
     * any tap during a tutorial into a dismissal.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onClickView(View v) {
        super.onClickView(v);
        Logger.e("casey test0");
        if (inputLocked || (progressRing != null && progressRing.getVisibility() == View.VISIBLE)) {
            return;
        }
        if (isTutorialShowing()) {
            // tutorialActive is cleared only when dismiss() reports success, but the tap is
            // consumed either way.
            if (tutorialManager.dismiss()) {
                tutorialActive = false;
            }
            return;
        }
        switch (v.getId()) {
            case 2131230767: {
                onMenuButtonClick();
                break;
            }
            // Toggles the brightness slider, except while a video is recording, and saves the new
            // state under "bright".
            case 2131230768: {
                if (captureMode.isVideo() && previewView != null && previewView.isRecording()) {
                    break;
                }

                AppConfig.isCapturing = !AppConfig.isCapturing;

                updateBrightness();

                if (prefEditor != null) {
                    prefEditor.putBoolean("bright", AppConfig.isCapturing);
                    prefEditor.apply();
                }
                break;
            }
            case 2131230773: {
                animateBottomPanel(false);
                break;
            }
            // Closes the bottom panel, cancels any running countdown if a timer is set, and then
            // shows the overlay.
            case 2131230777: {
                animateBottomPanel(false);
                if (pendingCommand > 0) {
                    resetCountdown();
                }
                showOverlay();
                break;
            }
            case 2131230784: {
                // && binds tighter than ||, so this stops when video is recording or when
                // cameraManager is null.
                if (captureMode.isVideo() && previewView != null && previewView.isRecording() || cameraManager == null) {
                    break;
                }

                try {
                    // The front camera toggles off↔torch, and the back camera cycles
                    // off→auto→torch→off. For example, a back camera (facing 0) on "auto" moves to
                    // "torch" and is saved as "flash_0". Any other mode string stays unchanged.
                    if (cameraManager.getCameraInfo().getFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        if (flashMode.equals("off")) {
                            flashMode = "torch";
                        } else if (flashMode.equals("torch")) {
                            flashMode = "off";
                        }
                    } else {
                        if (flashMode.equals("off")) {
                            flashMode = "auto";
                        } else if (flashMode.equals("auto")) {
                            flashMode = "torch";
                        } else if (flashMode.equals("torch")) {
                            flashMode = "off";
                        }
                    }

                    updateFlashIcon();
                    applyFlashMode();

                    if (prefEditor != null) {
                        prefEditor.putString("flash_" + cameraManager.getCameraInfo().getFacing(), flashMode);
                        prefEditor.apply();
                    }
                } catch (Exception e) {
                    // flash state is left unchanged when the camera can't be queried
                }
                break;
            }
            case 2131230785: {
                // Unlike other buttons, the filter button still works during a paused recording,
                // because the check also requires !isPaused(). It opens the panel, or closes it if
                // it is open.
                if (captureMode.isVideo() && previewView != null && previewView.isRecording() && !previewView.isPaused()) {
                    break;
                }

                if (mainHandler != null && mainHandler.hasMessages(112)) {
                    break;
                }
                if (!isOverlayVisible()) {
                    showFragment("frag_filter", false);
                } else {
                    cameraHelper.close();
                }
                break;
            }
            // Closes an open filter panel first, then opens the album and asks for storage
            // permission.
            case 2131230786: {
                if (isOverlayVisible() && filterEnabled) {
                    cameraHelper.close();
                }
                openAlbum(true);
                break;
            }
            case 2131230787: {
                if (captureMode.isVideo() && previewView != null && previewView.isRecording()) {
                    break;
                }

                // Grid steps are -1→0→1→-1, and the new value is saved under "mGridType".
                switch (AppConfig.currentIndex) {
                    case -1:
                        AppConfig.currentIndex = 0;
                        break;
                    case 0:
                        AppConfig.currentIndex = 1;
                        break;
                    case 1:
                        AppConfig.currentIndex = -1;
                        break;
                }

                updateGrid();

                if (prefEditor != null) {
                    prefEditor.putInt("mGridType", AppConfig.currentIndex);
                    prefEditor.apply();
                }
                break;
            }
            case 2131230790: {
                if (mainHandler != null && mainHandler.hasMessages(112)) {
                    break;
                }
                if (captureMode.isVideo() && previewView != null && previewView.isRecording()) {
                    break;
                }
                togglePanel();
                break;
            }
            case 2131230791: {
                // The switch button is disabled for 600 ms so that quick repeated taps cannot
                // start overlapping mode changes.
                if (cameraSwitchButton != null) {
                    cameraSwitchButton.setEnabled(false);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cameraSwitchButton.setEnabled(true);
                        }
                    }, 600L);
                }
                // Flips between CAMERA and VIDEO_FROM_CAMERA through applyMode.
                if (captureMode == CaptureMode.CAMERA) {
                    applyMode(CaptureMode.VIDEO_FROM_CAMERA);
                } else if (captureMode == CaptureMode.VIDEO_FROM_CAMERA) {
                    applyMode(CaptureMode.CAMERA);
                }
                break;
            }
            case 2131230795: {
                // Hides the update badge and clears the update flag both in prefs and in
                // SeriesFragment.hasUpdate before opening the series screen.
                if (beautyIcon != null && beautyIcon.getVisibility() == View.VISIBLE) {
                    beautyIcon.setVisibility(View.GONE);
                }
                if (prefEditor != null) {
                    prefEditor.putBoolean("seriesUpdate", false);
                    prefEditor.apply();
                }
                SeriesFragment.hasUpdate = false;
                showFragment("frag_series", false);
                break;
            }
            case 2131230800: {
                // Takes a photo only in still mode with the camera ready. The filter panel and
                // settings are closed first so they are not open during capture, and
                // prepareCapture runs only if the preview is not already taking a picture.
                if (!captureMode.isVideo() && cameraReady) {
                    if (isOverlayVisible()) {
                        if (filterEnabled) {
                            cameraHelper.close();
                        }
                    }

                    if (settingsOpen) {
                        closeSettings();
                    }

                    prepareShutter();

                    onShutterPressed();

                    if (!previewView.isTakingPicture()) {
                        prepareCapture();
                    }
                }
                break;
            }
            case 2131230803: {
                if (captureMode.isVideo() && previewView != null && previewView.isRecording()) {
                    break;
                }

                if (mainHandler != null && mainHandler.hasMessages(112)) {
                    break;
                }

                cycleTimer();
                break;
            }
            case 2131230804: {
                restartWithFilterRetry();
                break;
            }
            case 2131230805: {
                // In video mode this button shows the overlay only while recording.
                if (captureMode.isVideo() && previewView != null && !previewView.isRecording()) {
                    break;
                }
                showOverlay();
                break;
            }
            case 2131230806: {
                Logger.e("robin click : " + controlPanel.isEnabled());
                // Finishes a recording only while one is in progress and the camera is open. It
                // fades out the info text, restores the hidden UI if hideUiOnRecording is set, and
                // sets recordingActive so that toggleRecording ignores later taps.
                if (cameraReady && previewView.isRecording()) {
                    if (cameraManager != null) {
                        if (cameraManager.isOpened()) {
                            previewView.setRecordState(RecordState.FINISH);
                            if (infoText != null && infoText.getVisibility() == View.VISIBLE) {
                                infoText.setVisibility(View.INVISIBLE);
                                Animation animation = AnimationUtils.loadAnimation(this, 2130771982);
                                infoText.startAnimation(animation);
                            }
                            if (AppConfig.hideUiOnRecording) {
                                animateOverlay(false);
                                showControlsAnimated(true);
                            }
                            if (videoShutter != null) {
                                videoShutter.setTouchAnimation(false);
                            }
                            recordingActive = true;
                        }
                    }
                }
                break;
            }
            case 2131230807: {
                // Closes the filter panel and settings before recording so that neither stays over
                // the preview.
                if (isOverlayVisible() && filterEnabled) {
                    cameraHelper.close();
                }

                if (settingsOpen) {
                    closeSettings();
                }

                toggleRecording(true);
                break;
            }
        }
    }

    /**
     * Detaches the filter listener before starting a new ActivityCamera with the retry flag, so
     * this screen stops getting filter events. The result comes back with request code 1989.
     */
    private void restartWithFilterRetry() {
        if (isOverlayVisible()) {
            cameraHelper.close();
        }

        if (filterController != null && filterListener != null) {
            filterController.removeListener(filterListener);
        }

        Intent i = new Intent(this, ActivityCamera.class);
        i.putExtra("isFilterExRetry", true);
        startActivityForResult(i, 1989);
    }

    /**
     * Opens the album. During a recording it only opens the bottom panel. When requestPermission
     * is true and storage access is not fully granted, the request goes out with code 12,
     * permissionDenied is set and nothing else happens.
     */
    private void openAlbum(boolean requestPermission) {
        if (captureMode.isVideo() && previewView != null && previewView.isRecording()) {
            animateBottomPanel(true);
            return;
        }

        if (fixedUiVisible || fixedUiEnabled) {
            return;
        }

        if (mainHandler != null && mainHandler.hasMessages(112)) {
            return;
        }

        final String[] gotPermission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (requestPermission) {
            if (checkPermissions(gotPermission, 12) != BaseActivity.PermissionState.ALL_GRANTED) {
                permissionDenied = true;
                return;
            }
        }

        if (captureMode.isVideo()) {
            if (videoShutter != null) {
                videoShutter.setTouchAnimation(false);
            }
        }

        // Before leaving, the preview is marked not running, input is unlocked, the current filter
        // is saved and its listener removed, the overlay is hidden and the camera is paused.
        previewRunning = false;

        inputLocked = false;

        if (filterController != null) {
            filterController.removeListener(filterListener);

            savedFilter = filterController.getCurrentFilter();
        }

        setOverlayVisible(false, true);

        if (cameraManager != null) {
            cameraManager.setPaused(true);
        }

        Intent i = new Intent(this, ActivityAlbum.class);

        // The extra tells the album whether it was opened from still mode ("isFromCamera") or from
        // any video mode ("fromVideo"). The result comes back with request code 56.
        if (captureMode == CaptureMode.CAMERA) {
            i.putExtra("isFromCamera", true);
        } else {
            i.putExtra("fromVideo", true);
        }
        startActivityForResult(i, 56);
        overridePendingTransition(2130771990, 0);
    }

    /**
     * Offers video mode only on an ARM CPU. The ABI comes from CPU_ABI below API 21 and from the
     * first SUPPORTED_ABIS entry otherwise.
     */
    private void checkCpuArch() {
        if (isOverlayVisible()) {
            return;
        }
        if (fixedUiVisible) {
            return;
        }
        String abi = "";
        try {
            if (Build.VERSION.SDK_INT < 21) {
                //noinspection deprecation
                abi = Build.CPU_ABI;
            } else {
                abi = Build.SUPPORTED_ABIS[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // video recording is only offered on ARM CPUs
        boolean isCpuSupported = abi.contains("arm");
        if (!isCpuSupported) {
            showToast(getString(com.facebook.R.style.TextAppearance_AppCompat_Display2), toastDuration, false);
        } else if (mainHandler == null || !mainHandler.hasMessages(112)) {
            switchViewMode(false, true);
        }
    }

    /**
     * Returns to the still-image view and saves the mode's enum name, such as "CAMERA", under
     * "isLastCameraMode". It does nothing during a recording, with the overlay showing, with
     * message 112 queued or with fixedUiEnabled set.
     */
    private void saveCameraMode() {
        if (captureMode.isVideo() && previewView != null && previewView.isRecording()) {
            return;
        }

        if (isOverlayVisible()) {
            return;
        }

        if (mainHandler != null && mainHandler.hasMessages(112)) {
            return;
        }

        if (fixedUiEnabled) {
            return;
        }

        switchViewMode(true, true);

        if (prefEditor != null && captureMode != null) {
            prefEditor.putString("isLastCameraMode", captureMode.toString()).apply();
        }
    }

    /**
     * Starts, pauses or resumes video. The guards run in order: camera ready, shutter not
     * animating, permissions granted (request code 4, with audio), no finished or locked
     * recording, and recorder ready.
     */
    private void toggleRecording(boolean requestPermission) {
        if (!cameraReady) {
            return;
        }

        if (videoShutter != null && videoShutter.isAnimating()) {
            return;
        }

        final String[] gotPermission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

        if (requestPermission) {
            if (checkPermissions(gotPermission, 4) != BaseActivity.PermissionState.ALL_GRANTED) {
                permissionDenied = true;
                return;
            }
        }

        if (recordingActive || captureLocked || previewView == null) {
            return;
        }

        if (!previewView.isRecorderReady()) {
            Logger.e("video isn't ready recording not yet");
            return;
        }

        if (previewView.isRecording()) {
            // The pause state is read again after togglePause, so the branch below follows the new
            // state and not the old one.
            previewView.togglePause();

            Logger.e("shot paused2 " + previewView.isPaused());

            if (previewView.isPaused()) {
                // Pausing with the system clock, for example a start at 10000 ms and a pause at
                // 13500 ms, adds 3500 ms to accumulatedRecordTime. Without it, the blink
                // animator's position is saved and the animator is stopped.
                if (!VideoConfig.useSystemClock()) {
                    if (blinkAnimator != null && blinkAnimator.isRunning()) {
                        pausedPlayTime = (int) blinkAnimator.getCurrentPlayTime();
                        blinkAnimator.cancel();
                    }
                } else {
                    accumulatedRecordTime += (System.currentTimeMillis() - recordStartTime);
                }
                // paused
                fadeInControls();

                fadeOutImage(com.camera.xiami.pro.R.id.message, placeholderImage);
            } else {
                // Resuming either restarts the animator from the saved position or sets a new
                // start time, so that the time spent paused is not counted.
                if (!VideoConfig.useSystemClock()) {
                    if (blinkAnimator != null) {
                        blinkAnimator.setCurrentPlayTime(pausedPlayTime);
                        blinkAnimator.start();
                    }
                } else {
                    recordStartTime = System.currentTimeMillis();
                }
                // resumed
                hideTopControls();

                fadeOutImage(com.facebook.R.id.icon_group, placeholderImage);
            }
        } else {
            // With no recording running, a new one starts through the shutter handler unless a
            // video is already pending.
            if (!isVideoPending) {
                handleShutterClick();
            }
        }
    }

    /**
     * Passes straight through to the base class's size choice with no change.
     */
    @Override
    protected Camera.Size selectPreviewSize(List<Camera.Size> sizes, int width, int height, PictureMode pm) {
        return super.selectPreviewSize(sizes, width, height, pm);
    }

    /**
     * A true cameraToAlbum shows switchButton and puts the preview into STILL_IMAGE mode. A false
     * one hides switchButton, shows the video shutter and puts the preview into VIDEO mode.
     * withAnimation picks between a 500 ms alpha fade and an instant change through
     * setViewsVisible.
     */
    private void switchViewMode(boolean cameraToAlbum, boolean withAnimation) {
        if (cameraToAlbum) {
            switchButton.clearAnimation();
            switchButton.setVisibility(View.VISIBLE);

            if (withAnimation) {
                // In the animated still-mode path the video shutter stays visible in NORMAL mode
                // rather than being hidden.
                videoShutter.setAlpha(1f);
                videoShutter.setVisibility(View.VISIBLE);
                videoShutter.setMode(VideoShutterView.Mode.NORMAL);

                switchButton.setAlpha(0f);
                // The button is disabled while it fades so that it cannot be tapped halfway
                // through. onAnimationEnd, which Android also calls after a cancel, turns it back
                // on.
                switchButton.animate().setDuration(500).alpha(1f).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (switchButton != null) {
                            switchButton.setEnabled(false);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (switchButton != null) {
                            switchButton.setVisibility(View.VISIBLE);
                            switchButton.setEnabled(true);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
            } else {
                setViewsVisible(true, switchButton);
                setViewsVisible(false, videoShutter);
            }

            if (previewView != null) {
                previewView.setDisablePreview(false);
                previewView.setPreviewMode(PreviewView.PreviewMode.STILL_IMAGE);
            }

            // Either camera mode becomes CAMERA.
            if ((captureMode == CaptureMode.CAMERA) || (captureMode == CaptureMode.VIDEO_FROM_CAMERA)) {
                captureMode = CaptureMode.CAMERA;
            }
        } else {
            if (withAnimation) {
                if (videoShutter != null) {
                    videoShutter.setVisibility(View.VISIBLE);
                    videoShutter.setAlpha(1f);
                    videoShutter.setMode(VideoShutterView.Mode.SHOW);
                }
                switchButton.setAlpha(1f);
                // The fade-out hides switchButton with GONE only at the end, and re-enables it so
                // that it works when shown again.
                switchButton.animate().setDuration(500).alpha(0f).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (switchButton != null) {
                            switchButton.setEnabled(false);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (switchButton != null) {
                            switchButton.setVisibility(View.GONE);
                            switchButton.setEnabled(true);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
            } else {
                setViewsVisible(true, videoShutter);
                setViewsVisible(false, switchButton);
            }

            if (previewView != null) {
                previewView.setDisablePreview(false);
                previewView.setPreviewMode(PreviewView.PreviewMode.VIDEO);
            }

            // Only CAMERA is moved to VIDEO_FROM_CAMERA, and any mode that is already a video mode
            // is kept.
            if (captureMode == CaptureMode.CAMERA) {
                captureMode = CaptureMode.VIDEO_FROM_CAMERA;
            }
        }
    }

    /**
     * Visible means alpha 1 and VISIBLE, and hidden means alpha 0 and GONE.
     */
    private void setViewsVisible(final boolean visible, final View... views) {
        if (visible) {
            applyViewState(1f, View.VISIBLE, views);
        } else {
            applyViewState(0f, View.GONE, views);
        }
    }

    /**
     * Each view's running view animation is cleared first so that it cannot overwrite the alpha
     * and visibility set here. Null views and an empty array are skipped.
     */
    private void applyViewState(final float alpha, final int visibility, final View... views) {
        if (views != null && views.length > 0) {
            for (View v : views) {
                if (v != null) {
                    v.clearAnimation();
                    v.setAlpha(alpha);
                    v.setVisibility(visibility);
                }
            }
        }
    }

    /**
     * Ends the tutorial if it is on the camera-switch step, and turns the shutter's touch
     * animation back on in video mode.
     */
    @Override
    protected void onCameraChanged() {
        if (tutorialManager != null && tutorialManager.getCurrentStep() == TutorialManager.Step.CAMERA_CHANGE_CAMERA) {
            tutorialManager.dismiss();
        }

        if (captureMode != null) {
            if (captureMode.isVideo()) {
                if (videoShutter != null) {
                    videoShutter.setTouchAnimation(true);
                }
            }
        }
    }

    /**
     * Each constant answers isVideo itself, and the click guards test that answer instead of
     * comparing constants. The lone semicolon ends the constant list before the abstract method.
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
        },

        ;

        public abstract boolean isVideo();
    }

    enum SizeFitMode {
        FIT_IN_OUTSIZE,
        MULTIPLE_OF_OUTSIZE,
        MIN_SIZE,
    }

    /**
     * Groups a full-size bitmap with its preview and thumbnail copies. The constructor's scaled
     * argument is stored as preview, and enabled starts true.
     */
    private class BitmapSet {
        public Bitmap original, preview, thumbnail;
        public boolean enabled = true;

        public BitmapSet(Bitmap original, Bitmap scaled, Bitmap thumbnail) {
            this.original = original;
            this.preview = scaled;
            this.thumbnail = thumbnail;
        }
    }
}

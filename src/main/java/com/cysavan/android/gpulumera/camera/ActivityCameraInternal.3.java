/*
 * Camera screen logic that turns taps and flings into capture, recording, filter changes and
 * overlay handling, runs a per-second countdown through handler messages, and reacts to save,
 * recording and returning-screen events. The touch and fling handlers check shared base-class
 * state in a fixed order before acting: isBusy, the filter guide, settings, menu and overlay.
 * handleMessage is the hub. MSG_COUNTDOWN re-posts itself each second with arg1 lowered by one
 * until 0 fires the shot, and resetCountdown then rebuilds the timer UI from pendingCommand.
 * Lifecycle overrides stop the preview and cancel recording on pause, reopen the camera after the
 * camera screen returns, and restore the filter controller when the album screen returns.
 */
package com.cysavan.android.gpulumera.camera;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.b360.android.engine.video.record.RecordEvent;
import com.b360.android.engine.video.record.RecordInfo;
import com.b360.android.engine.video.record.VideoConfig;
import com.b360.android.engine.video.record.VideoSegment;
import com.b360.android.engine.view.CameraGLView;
import com.b360.android.filter.manager.FilterManager;
import com.b360.android.filter.model.BeautyFilter;
import com.b360.android.filter.model.FilterItem;
import com.b360.base.ui.ScaleLinearLayout;
import com.b360.base.ui.ScaleRelativeLayout;
import com.b360.base.util.ResourceUtils;
import com.b360.base.util.ViewUtils;
import com.b360.base.util.log.Logger;
import com.cysavan.android.gpulumera.config.AppConfig;
import com.cysavan.android.gpulumera.config.guide.ActionGuide;
import com.cysavan.android.gpulumera.control.EngineManager;
import com.cysavan.android.gpulumera.control.FilterController;
import com.cysavan.android.gpulumera.control.ImageSaver;
import com.cysavan.android.gpulumera.ui.RotateImageView;
import com.cysavan.android.gpulumera.ui.RotateTextView;
import com.cysavan.android.gpulumera.ui.VerticalSeekBar;
import com.cysavan.android.gpulumera.ui.VideoShutterView;
import java.io.File;
import java.util.List;
import java.util.Queue;

/**
 * Extends the base camera activity by overriding its touch, fling, message and lifecycle hooks.
 * Most of the state read here is inherited rather than declared: isBusy, handler, videoRecorder,
 * cameraEngine, filterAction and the overlay flags.
 */
@TargetApi(17)
public class ActivityCameraInternal extends ActivityCameraBase implements ImageSaver.CameraCallback, CameraGLView.GLViewListener {

    /**
     * Fragment tag passed to showFragment when the user swipes from bottom to top.
     */
    private static final String FRAGMENT_FILTER = "frag_filter";
    /**
     * Handler message codes. Each what value selects exactly one case in handleMessage, so every
     * code must stay distinct from the others and from those the base class handles.
     */
    private static final int MSG_PREPARE_CAPTURE = 581;
    private static final int MSG_COUNTDOWN = 112;
    private static final int MSG_VIDEO_READY = 5880;
    private static final int MSG_RECORDING_STOPPED = 5881;
    private static final int MSG_TOOLTIP_SHOW = 5883;
    private static final int MSG_EMPTY_CONTENT = 5885;
    private static final int MSG_VIDEO_PREPARED = 5890;
    private static final int MSG_VIDEO_RELEASED = 5891;
    private static final int MSG_STATS_UPDATE = 6030;
    private static final int MSG_PIXEL = 6050;
    private static final int MSG_ABORT = 6051;
    private static final int MSG_MAX_LENGTH = 6052;
    private static final int MSG_ERROR = 6053;
    private static final int MSG_PIXEL_RED = 6040;
    private static final int MSG_PIXEL_INIT = 6041;
    private static final int MSG_OPEN_CAMERA = 91001;
    private static final int MSG_CONSHOT_SAVED = 113;
    /**
     * Request codes matched in onActivityResult to decide which restore path runs.
     */
    private static final int REQUEST_CAMERA = 3848;
    private static final int REQUEST_CAMERA_ALBUM = 56;
    /**
     * Read when MSG_EMPTY_CONTENT is handled, for its timeline duration and its first segment's
     * path. That path needs at least one segment in recordInfo.segments, or get(0) throws.
     */
    private static RecordInfo recordInfo;
    protected TextView hintLabel;
    protected ScaleRelativeLayout topPanel;
    protected ScaleRelativeLayout bottomPanel;
    protected RotateTextView countdownText;
    protected VideoShutterView videoShutter;
    protected VerticalSeekBar brightnessSeekBar;
    protected ScaleLinearLayout filterBar;
    protected RotateImageView filterButton;
    protected TextView galleryLabel;
    protected ScaleLinearLayout controlsLayout;
    protected RotateImageView filterIcon;
    protected RotateImageView effectIcon;
    protected TextView effectLabel;
    protected RotateImageView rotateButton;
    /**
     * While this queue still holds segments, MSG_EMPTY_CONTENT hands off to consumeNextCommand
     * instead of finishing the video.
     */
    private Queue<VideoSegment> commandQueue;
    /**
     * Cleared once an auto-saved video has been registered and its message shown.
     */
    private boolean recordingActive;
    /**
     * Released when MSG_TOOLTIP_SHOW restores the shutter and controls.
     */
    private boolean captureLocked;
    private TextView countdownText2;
    private boolean fixedUiVisible;
    /**
     * When set, a finished video is returned to the caller as the activity result and the activity
     * finishes. If both this and fixedUiVisible are false, onDestroy ends the whole process.
     */
    private boolean fixedUiEnabled;
    /**
     * Re-applied, together with its level, when the album screen returns.
     */
    private FilterItem savedFilter;
    /**
     * Selected countdown length in seconds. resetCountdown reacts to 0, 3, 5 and 10. The value can
     * be replaced by the "timer" extra when the camera screen returns.
     */
    private int pendingCommand;
    /**
     * Copy of cameraIndex taken by saveCurrentState.
     */
    private int captureIndex;
    private ProgressBar progressBar;
    private FilterController filterController;
    private BeautyFilter beautyFilter;
    /**
     * When true, onPause skips stopping the preview and the camera engine.
     */
    private boolean permissionDenied;
    /**
     * Built anew on every countdown tick. resetCountdown cancels both sets, strips their listeners
     * and nulls them.
     */
    private AnimatorSet fadeInSet2;
    private AnimatorSet fadeOutSet2;
    /**
     * Created once, bound to countdownText, and reused by every tick's animator sets.
     */
    private ObjectAnimator bounceScaleX;
    private ObjectAnimator bounceScaleY;
    private ObjectAnimator shrinkScaleX;
    private ObjectAnimator shrinkScaleY;
    private ObjectAnimator fadeInAlpha;
    private ObjectAnimator fadeOutAlpha;
    /**
     * Display time in milliseconds passed to every showMessage call here.
     */
    private int toastDuration = 2000;
    protected CameraFragment cameraHelper = null;
    /**
     * Decides whether the end of the countdown starts a recording or takes a picture, and whether
     * a 10 second timer is kept.
     */
    protected CaptureMode captureMode = CaptureMode.CAMERA;
    /**
     * Reset to 0 whenever the album screen returns.
     */
    private int captureCount = 0;
    /**
     * Set when the camera screen returns RESULT_OK. onCameraReady consumes it by reopening the
     * camera after a delay.
     */
    private boolean reopenCamera = false;

    /**
     * Checks state in priority order and only the first match acts: busy, filter guide, settings,
     * menu, overlay, then tap-to-shoot. Returning true while busy or while the overlay helper is
     * active reports the tap as handled. The base handler sees the event only when no early branch
     * returned.
     */
    @Override
    protected boolean handleTouch(MotionEvent event) {
        if (isBusy) {
            return true;
        }
        if (isFilterShown()) {
            if (filterAction.isApplied()) {
                panelOpen = false;
            }
            return false;
        }

        if (settingsOpen) {
            refreshOverlay();
            return false;
        }

        if (menuOpen) {
            closeMenu();
            return false;
        }

        // A visible but inactive overlay is deactivated. If a video recording is paused at that
        // moment, the overlay animation is replayed.
        if (isOverlayVisible()) {
            if (cameraHelper.isActive()) {
                return true;
            } else {
                cameraHelper.deactivate();
                if (captureMode.isVideo() && videoRecorder != null && videoRecorder.isRecording() && videoRecorder.isPaused()) {
                    animateOverlay(true);
                }
                return false;
            }
        }
        // Under settings type 1, a tap either refreshes the overlay (isVideoCapture false) or acts
        // as the shutter (isVideoCapture true). Other types go straight to the base handler.
        if (cameraEngine.getSettings().getType() == 1) {
            if (!isVideoCapture) {
                if (isOverlayVisible() && cameraHelper.isActive()) {
                    return true;
                }
                // An enabled current filter swallows the tap, so the overlay is not refreshed.
                if (filterController != null) {
                    FilterItem filter = filterController.getCurrentFilter();
                    if (filter != null && filter.isEnabled()) {
                        return true;
                    }
                }

                // The overlay is refreshed except while a video recording is running.
                if (!captureMode.isVideo() || videoRecorder == null || !videoRecorder.isRecording()) {
                    refreshOverlay();
                }
                return false;
            }

            // In video mode a tap starts a recording only if none is running, switching the
            // shutter icon to pause first. In picture mode it goes through prepareCapture.
            if (captureMode.isVideo()) {
                if (videoRecorder != null && !videoRecorder.isRecording()) {
                    if (videoShutter != null) {
                        videoShutter.setMode(VideoShutterView.Mode.PAUSE);
                    }
                    handleShutterClick();
                }
            } else {
                prepareCapture();
            }
        }
        return super.handleTouch(event);
    }

    /**
     * Classifies the gesture by its dominant axis, then requires more than swipeThreshold along
     * that axis. Example: from (500,400) to (200,450) gives dX=300 and dY=50, so the gesture is
     * horizontal. 500-200=300 beats a smaller threshold, so it counts as right-to-left and selects
     * the next filter. The result stays false except for a downward swipe, which returns
     * handleSwipeUp's value. Any exception leaves the result as it stood.
     */
    @Override
    protected boolean handleFling(final MotionEvent motionEventFrom, final MotionEvent motionEventTo) {
        if (isBusy) {
            return false;
        }
        final boolean horizontal;
        boolean result = false;
        try {
            float dX = Math.abs(motionEventTo.getX() - motionEventFrom.getX());
            float dY = Math.abs(motionEventTo.getY() - motionEventFrom.getY());
            if (dX > dY) {
                horizontal = true;
            } else {
                horizontal = false;
            }
            if (horizontal) {
                // Filters cannot be switched by swipe while a recording is running and not paused.
                if (videoRecorder != null && videoRecorder.isRecording() && !videoRecorder.isPaused()) {
                    return false;
                }
                if (motionEventFrom.getX() - motionEventTo.getX() > swipeThreshold) {
                    // RIGHT-TO-LEFT
                    if (isFilterShown()) {
                        // In guide mode the swipe is passed to the guide action as NEXT_FILTER. If
                        // the current guide step is CAMERA_SWITCH_FILTER, it is reset first. Once
                        // the guide counts as applied, panelOpen is cleared.
                        if (filterAction != null && filterAction.getAction() != null) {
                            if (filterAction.getAction() == ActionGuide.CameraAction.CAMERA_SWITCH_FILTER) {
                                filterAction.reset(true);
                            }
                            filterAction.getAction().perform(ActionGuide.CameraAction.NEXT_FILTER);
                            if (filterAction.isApplied()) {
                                panelOpen = false;
                            }
                        }
                        return false;
                    }
                    if (filterController != null) {
                        // Outside the guide, the change is marked as swipe-driven before the
                        // controller moves to the next filter. The left-to-right branch mirrors
                        // this with the previous filter.
                        filterController.setFilterState(FilterManager.FilterState.SWIPE);
                        filterController.selectNext(true);
                    }
                } else if (motionEventTo.getX() - motionEventFrom.getX() > swipeThreshold) {
                    // LEFT-TO-RIGHT
                    if (isFilterShown()) {
                        if (filterAction != null && filterAction.getAction() != null) {
                            if (filterAction.getAction() == ActionGuide.CameraAction.CAMERA_SWITCH_FILTER) {
                                filterAction.reset(true);
                            }
                            filterAction.getAction().perform(ActionGuide.CameraAction.PREVIOUS_FILTER);
                            if (filterAction.isApplied()) {
                                panelOpen = false;
                            }
                        }
                        return false;
                    }
                    if (filterController != null) {
                        filterController.setFilterState(FilterManager.FilterState.SWIPE);
                        filterController.selectPrevious(true);
                    }

                }
            } else {
                if (motionEventFrom.getY() - motionEventTo.getY() > swipeThreshold) {
                    // BOTTOM-TO-TOP
                    if (videoRecorder != null && videoRecorder.isRecording() && !videoRecorder.isPaused()) {
                        return false;
                    }
                    if (isFilterShown()) {
                        if (filterAction != null && filterAction.getAction() != null) {
                            if (filterAction.getAction() == ActionGuide.CameraAction.CAMERA_SHOW_FILTER) {
                                filterAction.reset(true);
                            }
                            if (filterAction.isApplied()) {
                                panelOpen = false;
                            }
                        }
                        return false;
                    } else if ((handler != null && handler.hasMessages(MSG_COUNTDOWN)) || isOverlayVisible()) {
                        return false;
                    }

                    showFragment(FRAGMENT_FILTER, false);
                } else if (motionEventTo.getY() - motionEventFrom.getY() > swipeThreshold) {
                    // TOP-TO-BOTTOM
                    if (motionEventFrom.getY() < 50) {
                        return false;
                    }

                    if (isFilterShown()) {
                        if (filterAction != null && filterAction.getAction() != null) {
                            if (filterAction.getAction() == ActionGuide.CameraAction.CAMERA_CHANGE_CAMERA) {
                                filterAction.reset(true);
                            }
                            if (filterAction.isApplied()) {
                                panelOpen = false;
                            }
                        }
                        return false;
                    }
                    // The downward swipe ends in handleSwipeUp, whose return value becomes the
                    // fling's result.
                    result = handleSwipeUp();
                }
            }
        } catch (Exception exception) {
        }
        return result;
    }

    /**
     * Runs its guards in order: pending countdown, picture in progress, finishing, filter guide,
     * settings, overlay, recording, switching. Only when none applies does it stop the preview and
     * call startCapture. It returns true only when the overlay is visible and its helper is
     * active.
     */
    protected boolean handleSwipeUp() {
        if (handler != null && handler.hasMessages(MSG_COUNTDOWN)) {
            return false;
        }
        if (isPictureTaking()) {
            return false;
        }
        if (isFinishing()) {
            return false;
        }
        if (isFilterShown()) {
            if (filterAction.isApplied()) {
                panelOpen = false;
            }
            return false;
        }
        if (settingsOpen) {
            setOverlayVisible(false, true);
            return false;
        }
        if (isOverlayVisible()) {
            if (cameraHelper.isActive()) {
                return true;
            } else {
                cameraHelper.deactivate();
            }
            return false;
        }
        if (captureMode.isVideo() && videoRecorder != null && videoRecorder.isRecording()) {
            return false;
        } else {
            if (switching) {
                return false;
            }
            // The preview is halted before startCapture is called, so the capture always starts
            // from a stopped preview.
            stopPreview(true);
            startCapture();
        }
        return false;
    }

    /**
     * Returns the countdown UI to rest. It cancels both animator sets and removes their listeners
     * so the next tick builds fresh ones, restores the scale and alpha of countdownText, then
     * redraws the timer button, label and number for pendingCommand.
     */
    private void resetCountdown() {
        if (fadeInSet2 != null) {
            if (fadeInSet2.isRunning() || fadeInSet2.isStarted()) {
                fadeInSet2.cancel();
            }
            fadeInSet2.removeAllListeners();
            fadeInSet2 = null;
        }
        if (fadeOutSet2 != null) {
            if (fadeOutSet2.isRunning() || fadeOutSet2.isStarted()) {
                fadeOutSet2.cancel();
            }
            fadeOutSet2.removeAllListeners();
            fadeOutSet2 = null;
        }
        if (countdownText != null) {
            countdownText.setAlpha(1f);
            countdownText.setScaleX(1f);
            countdownText.setScaleY(1f);
            // Example: pendingCommand 3 gives a full-alpha filterBar, the 3-second icon and " 3 "
            // shown. Values other than 0, 3, 5 and 10 leave the controls untouched.
            switch (pendingCommand) {
                case 0:
                    filterBar.setAlpha(0.5f);
                    if (galleryLabel != null) {
                        galleryLabel.setText(getString(com.facebook.R.style.RtlUnderlay_Widget_AppCompat_ActionButton));
                    }
                    filterButton.setImageResource(com.facebook.R.id.search_src_text);
                    countdownText.setVisibility(View.GONE);
                    break;
                case 3:
                    filterBar.setAlpha(1.0f);
                    if (galleryLabel != null) {
                        galleryLabel.setText(getString(com.facebook.R.style.RtlOverlay_Widget_AppCompat_Search_DropDown));
                    }
                    filterButton.setImageResource(com.facebook.R.id.select_dialog_listview);
                    countdownText.setVisibility(View.VISIBLE);
                    countdownText.setText(" 3 ");
                    break;
                case 5:
                    filterBar.setAlpha(1.0f);
                    if (galleryLabel != null) {
                        galleryLabel.setText(getString(com.facebook.R.style.RtlOverlay_Widget_AppCompat_Search_DropDown_Icon1));
                    }
                    filterButton.setImageResource(com.facebook.R.id.shortcut);
                    countdownText.setVisibility(View.VISIBLE);
                    countdownText.setText(" 5 ");
                    break;
                case 10:
                    if (captureMode == CaptureMode.CAMERA) {
                        filterBar.setAlpha(1.0f);
                        if (galleryLabel != null) {
                            galleryLabel.setText(getString(com.camera.xiami.pro.R.style.TextAppearance_AppCompat_Headline));
                        }
                        filterButton.setImageResource(com.facebook.R.id.search_voice_btn);
                        countdownText.setVisibility(View.VISIBLE);
                        countdownText.setText(" 10 ");
                    } else {
                        // a 10 second timer is only offered for pictures
                        pendingCommand = 0;
                        filterBar.setAlpha(0.5f);
                        if (galleryLabel != null) {
                            galleryLabel.setText(getString(com.facebook.R.style.RtlUnderlay_Widget_AppCompat_ActionButton));
                        }
                        filterButton.setImageResource(com.facebook.R.id.search_src_text);
                        countdownText.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Maps off, auto and torch to an alpha and icon for the flash control. Any other mode leaves
     * the control as it is, and a null or empty flashMode returns at once.
     */
    private void updateFlashIcon() {
        if (flashMode == null || flashMode.isEmpty()) {
            return;
        }
        if (flashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
            controlsLayout.setAlpha(0.5f);
            filterIcon.setImageResource(com.facebook.R.id.right_icon);
        } else if (flashMode.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
            controlsLayout.setAlpha(1.0f);
            filterIcon.setImageResource(com.facebook.R.id.right_side);
        } else if (flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
            controlsLayout.setAlpha(1.0f);
            filterIcon.setImageResource(com.facebook.R.id.screen);
        }
    }

    private void applyFlashMode() {
        if (cameraEngine.getSettings().getFilter() == null ||
                cameraEngine.getSettings().getFilter() == null) {
            return;
        }
        if (cameraEngine.getSettings() == null) {
            return;
        }
        // flashMode is applied only if the camera lists it among its supported modes. Otherwise
        // the camera keeps its current mode.
        if (cameraEngine.getSettings().getFlashModes().contains(flashMode)) {
            cameraEngine.getSettings().setFlashMode(flashMode);
        }
    }

    @Override
    protected void onFlashModesChanged(List<String> flashModes, String currentFlashMode) {
        super.onFlashModesChanged(flashModes, currentFlashMode);
        try {
            // With no list, or a list holding only "off", the flash control is dimmed over 300 ms
            // and disabled.
            if (flashModes == null || flashModes.size() == 1 && flashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF)) {
                controlsLayout.animate().setDuration(300).alpha(0.5f).start();
                controlsLayout.setEnabled(false);
                return;
            }
            Logger.error("FLASH_MODE  : " + flashMode + " - " + flashModes);
            // When the current mode is supported, the icon is updated. Only non-off modes
            // re-enable the control at full alpha, so "off" keeps the 0.5 alpha set by
            // updateFlashIcon and leaves the enabled state unchanged.
            if (flashModes.contains(flashMode)) {
                updateFlashIcon();
                if (!flashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                    controlsLayout.animate().setDuration(300).alpha(1f).start();
                    controlsLayout.setEnabled(true);
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Records the current camera index and mode so they can be compared or restored later.
     */
    private void saveCurrentState() {
        captureIndex = cameraIndex;
        AppConfig.lastMode = AppConfig.cameraMode;
    }

    @Override
    protected void handleMessage(Message msg) {
        // The base class handles every message first. This switch then adds the subclass's own
        // cases.
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_COUNTDOWN: {
                // arg1 reaching 0 ends the countdown: video mode starts recording and picture mode
                // takes the picture. resetCountdown runs even if that throws, so the timer UI is
                // always restored.
                if (msg.arg1 == 0) {
                    try {
                        if (captureMode.isVideo()) {
                            if (videoShutter != null) {
                                videoShutter.setTouchAnimation(true);
                            }
                            startRecording();
                        } else {
                            takePicture();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    resetCountdown();
                    return;
                }

                // Each tick shows its number and posts the next one 1000 ms later. Example: arg1=3
                // shows " 3 ", then 2, then 1, and the shot fires about 3 seconds after the first
                // tick.
                countdownText.setVisibility(View.VISIBLE);
                countdownText.setText(" " + msg.arg1 + " ");
                countdownText.setAlpha(1f);
                animateCountdown();

                // schedule the next countdown tick
                Message tMsg = Message.obtain();
                tMsg.what = MSG_COUNTDOWN;
                tMsg.arg1 = msg.arg1 - 1;
                handler.sendMessageDelayed(tMsg, 1000);
                break;
            }
            case MSG_OPEN_CAMERA: {
                if (settingsOpen) {
                    setOverlayVisible(false, true);
                }
                break;
            }
            case MSG_CONSHOT_SAVED: {

                // isBusy stays set while ImageSaver still has saves pending. Only a message that
                // arrives after all saves finish clears it.
                if (ImageSaver.getInstance() != null &&
                        ImageSaver.getInstance().getPendingCount() > 0) {
                    Logger.error("saveTOCONSHOT CAPTUREDPICTURE : saving is not completed " + ImageSaver.getInstance().getPendingCount());
                    break;
                }

                Logger.error("saveTOCONSHOT CAPTUREDPICTURE " + AppConfig.isMirrored + " " + isBusy);

                isBusy = false;
                break;
            }
            // Restores the capture UI after recording: shutter shown, progress bar hidden, overlay
            // hidden, controls animated in, and capture unlocked.
            case MSG_TOOLTIP_SHOW: {
                if (videoShutter != null) {
                    videoShutter.setMode(VideoShutterView.Mode.SHOW);
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                animateOverlay(false);
                showControlsAnimated(true);
                captureLocked = false;
                break;
            }
            case MSG_PIXEL_RED: {
                if (countdownText2 != null) {
                    countdownText2.setBackgroundColor(Color.YELLOW);
                }
                break;
            }
            case MSG_PIXEL_INIT: {
                if (countdownText2 != null) {
                    countdownText2.setBackgroundColor(Color.RED);
                }
                break;
            }
            case MSG_EMPTY_CONTENT: {
                // Queued segments are processed one per message before the final steps below run.
                if (commandQueue.size() > 0) {
                    consumeNextCommand();
                    return;
                }

                // Scale is timeline duration units per screen pixel. Example: a duration of 15000
                // on a 1080-pixel-wide screen gives about 13.89.
                VideoConfig.scale = (float) recordInfo.timeline.duration() / AppConfig.screenSize.x;

                VideoConfig.clipPath = recordInfo.segments.get(0).path;

                File tmpFile = new File(VideoConfig.outputPath);

                Uri newUri = null;
                // The output file is registered with the content resolver only if it exists.
                // Otherwise newUri stays null.
                if (tmpFile != null && tmpFile.exists()) {
                    Logger.error("content resolve save!! : " + tmpFile.getName());
                    newUri = insertVideoRecord(getContentResolver(), tmpFile.getName(), tmpFile.getName(), System.currentTimeMillis(), 0, tmpFile.getPath(),
                            tmpFile.length(), AppConfig.isFlashOn ? AppConfig.lastLocation : null);
                }

                // In fixed-UI mode the activity finishes whether or not a URI was produced, but
                // only a non-null URI is returned as RESULT_OK data.
                if (fixedUiEnabled) {
                    if (newUri != null) {
                        Intent intent = new Intent();
                        intent.setData(newUri);
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                } else {
                    // Outside fixed-UI mode, the shutter animation and recording flag are reset
                    // only when auto-save is on.
                    if (AppConfig.autoSave) {
                        if (videoShutter != null) {
                            videoShutter.setTouchAnimation(true);
                        }
                        recordingActive = false;
                        showMessage(getString(com.facebook.R.style.TextAppearance_AppCompat_Display4), toastDuration, true);
                    }
                }
                break;
            }
            // These four cases only toggle the magenta and red highlight states on and off.
            case MSG_VIDEO_PREPARED: {
                setHighlightMagenta(true);
                break;
            }
            case MSG_VIDEO_RELEASED: {
                setHighlightMagenta(false);
                break;
            }
            case MSG_RECORDING_STOPPED: {
                setHighlightRed(false);
                break;
            }
            case MSG_VIDEO_READY: {
                setHighlightRed(true);
                break;
            }
            case MSG_STATS_UPDATE: {
                getStatsText();
                break;
            }
            case MSG_PREPARE_CAPTURE: {
                prepareCapture();
                break;
            }
            // Shows the message carried in msg.obj and cancels a running recording, provided the
            // engine is ready. The three cases below instead finish the recording after their own
            // message.
            case MSG_PIXEL: {
                showMessage((String) msg.obj, toastDuration, false);
                if (videoRecorder != null && videoRecorder.isRecording()) {
                    if (cameraEngine != null && cameraEngine.isReady()) {
                        videoRecorder.handleEvent(RecordEvent.CANCEL);
                    }
                }
                break;
            }
            // Abort, max length and error all finish the recording rather than cancel it.
            case MSG_ABORT: {
                showMessage(getString(com.facebook.R.style.TextAppearance_AppCompat_Caption), toastDuration, false);
                if (videoRecorder != null && videoRecorder.isRecording()) {
                    if (cameraEngine != null && cameraEngine.isReady()) {
                        videoRecorder.handleEvent(RecordEvent.FINISH);
                    }
                }
                break;
            }
            case MSG_MAX_LENGTH: {
                showMessage(getString(com.facebook.R.style.TextAppearance_AppCompat_Display1), toastDuration, false);
                if (videoRecorder != null && videoRecorder.isRecording()) {
                    if (cameraEngine != null && cameraEngine.isReady()) {
                        videoRecorder.handleEvent(RecordEvent.FINISH);
                    }
                }
                break;
            }
            case MSG_ERROR: {
                showMessage(getString(com.facebook.R.style.TextAppearance_AppCompat_Display3), toastDuration, false);
                if (videoRecorder != null && videoRecorder.isRecording()) {
                    if (cameraEngine != null && cameraEngine.isReady()) {
                        videoRecorder.handleEvent(RecordEvent.FINISH);
                    }
                }
                break;
            }
        }
    }

    /**
     * The base pause runs only while a recorder exists, is not released and is not recording. With
     * a null recorder the camera is never paused here.
     */
    @Override
    protected void pauseCamera() {
        if (videoRecorder != null && !videoRecorder.isReleased() && !videoRecorder.isRecording()) {
            super.pauseCamera();
        }
    }

    /**
     * Installs a ready callback that returns the filter state to NONE unless it is START, then
     * fully refreshes the controller.
     */
    @Override
    protected void onCameraReady() {
        super.onCameraReady();
        if (filterController != null) {
            filterController.setReadyCallback(new FilterManager.ReadyCallback() {
                @Override
                public void onReady() {
                    if (filterController.getState() != FilterManager.FilterState.START) {
                        filterController.setFilterState(FilterManager.FilterState.NONE);
                    }
                    filterController.refresh(true, true);
                }
            });
        }
        // Reopens the camera 200 ms after it becomes ready. The flag is cleared even when no
        // handler exists to post the reopen.
        if (reopenCamera) {
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            cameraEngine.openCamera();
                        } catch (Exception e) {
                            Logger.error("isFromVideo and open camera error : " + e.getLocalizedMessage());
                        }
                    }
                }, 200);
            }
            reopenCamera = false;
        }
    }

    /**
     * Re-applies the kept beauty filter each time the activity resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (filterController != null && beautyFilter != null) {
            filterController.setBeautyFilter(beautyFilter);
        }
    }

    /**
     * Persists cameraFirst=false only once. Later calls return early because the flag is already
     * false, and apply() writes the preference asynchronously.
     */
    private void saveCameraFirst() {
        if (!cameraFirst || editor == null) {
            return;
        }

        cameraFirst = false;
        editor.putBoolean("isCameraFirst", cameraFirst).apply();

    }

    /**
     * The key is stored as true before the alert is shown, so the alert appears on only one run.
     */
    @Override
    protected void checkFirstAlert() {
        super.checkFirstAlert();
        if (prefs.getBoolean("isFristAlertSetting3", false) == false) {
            editor.putBoolean("isFristAlertSetting3", true).apply();
            showFirstRunAlert();
        }
    }

    /**
     * The base preview start runs first, then this class's startPreview resets the countdown and
     * busy state.
     */
    @Override
    protected void onStartPreview() {
        super.onStartPreview();
        startPreview();
    }

    /**
     * The preview and engine are stopped before a running recording is cancelled, and
     * super.onPause runs last. All of this is skipped after a permission denial or while the
     * recorder is released.
     */
    @Override
    protected void onPause() {
        if (!permissionDenied && videoRecorder != null && !videoRecorder.isReleased()) {
            if (cameraEngine != null && cameraEngine.isReady()) {
                stopPreview(true);
                cameraEngine.stopCamera();
            }
        }

        if (videoRecorder != null && videoRecorder.isRecording()) {
            cancelRecording(true);
        }

        Logger.error("activity cycle : onPause");
        super.onPause();
    }

    /**
     * An active recorder counts as recording before the base class is asked.
     */
    @Override
    protected boolean isRecording() {
        if (videoRecorder != null && videoRecorder.isRecording()) {
            return true;
        }
        return super.isRecording();
    }

    /**
     * Acts only with a live recorder. If a preview is pending and the engine is not ready, the
     * internal preview start is tried and any failure ignored. The countdown UI, previewStopped
     * and isBusy are then reset.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void startPreview() {
        if (videoRecorder != null && !videoRecorder.isReleased()) {
            Logger.error("comm startPreview " + pendingPreview);
            if (pendingPreview) {
                if (cameraEngine != null && !cameraEngine.isReady()) {
                    try {
                        cameraEngine.startPreviewInternal();
                    } catch (Exception ignore) {
                    }
                }
            }
            resetCountdown();
            previewStopped = false;
            isBusy = false;
        }
    }

    /**
     * Releases the engine and recycles the view tree. Without either fixed-UI flag the process
     * exits here, so ResourceUtils.release and super.onDestroy are reached only in fixed-UI mode.
     */
    @Override
    protected void onDestroy() {
        EngineManager.getInstance(getApplicationContext()).release();
        ViewUtils.recycle(getWindow().getDecorView());
        if (!fixedUiVisible && !fixedUiEnabled) {
            System.runFinalizersOnExit(true);
            System.exit(0);
        }
        ResourceUtils.release(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // RESULT_OK from the camera screen takes its "timer" extra (keeping the current value if
        // absent), resets the controls, and marks the camera for reopening. Any other result
        // finishes the activity.
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    pendingCommand = intent.getIntExtra("timer", pendingCommand);
                }
                resetControls();
                reopenCamera = true;
                if (timer != null) {
                    timer.start();
                }
            } else {
                finish();
            }
        } else if (requestCode == REQUEST_CAMERA_ALBUM) {
            // The album screen's return clears the capture count and recent filters, then rebuilds
            // the filter controller. It restores the saved filter and level, square mode for
            // PIC_1X1, the beauty filter and the seek bar intensity.
            captureCount = 0;
            if (AppConfig.recentFilters != null) {
                AppConfig.recentFilters.clear();
            }

            if (filterController != null) {
                filterController.setFilterState(FilterManager.FilterState.NONE);
                filterController.setListener(filterListener);
                if (savedFilter != null) {
                    filterController.setLevel(savedFilter.getLevel());
                    filterController.setFilter(savedFilter);
                }
                filterController.setActive(true);
                filterController.setSquare(pictureMode == PictureMode.PIC_1X1);
                filterController.setBeautyFilter(beautyFilter);
                filterController.refresh(true, true);
                if (brightnessSeekBar != null) {
                    filterController.setIntensity(brightnessSeekBar.getProgress());
                }
            }
            // Previewing is marked false. If the engine was closed meanwhile, it is reopened and
            // the preview restarted, with failures ignored.
            if (cameraEngine != null) {
                cameraEngine.setPreviewing(false);
                try {
                    if (!cameraEngine.isOpened()) {
                        Logger.error("need to reopen camera and start preview");
                        cameraEngine.openCamera();
                        cameraEngine.startPreview();
                    }
                } catch (Exception ignore) {
                }
            }
            ResourceUtils.release();
        } else if (requestCode == 1989) {
            if (filterController != null) {
                filterController.setListener(filterListener);
                filterController.setActive(true);
                filterController.setSquare(pictureMode == PictureMode.PIC_1X1);
            }
        }
    }

    /**
     * Builds one tick's animation: scale 0.8 to 1.1 to 1 while fading in over 350 ms. If another
     * tick is queued, the number then fades out over 350 ms after a 300 ms delay, so 350+300+350 =
     * 1000 ms matches the tick interval.
     */
    private void animateCountdown() {
        fadeInSet2 = new AnimatorSet();
        if (fadeInAlpha == null) {
            fadeInAlpha = ObjectAnimator.ofFloat(countdownText, "alpha", 0f, 1f);
        }
        if (fadeOutAlpha == null) {
            fadeOutAlpha = ObjectAnimator.ofFloat(countdownText, "alpha", 1f, 0f);
        }
        if (bounceScaleX == null) {
            bounceScaleX = ObjectAnimator.ofFloat(countdownText, "scaleX", 0.8f, 1.1f, 1f);
        }
        if (bounceScaleY == null) {
            bounceScaleY = ObjectAnimator.ofFloat(countdownText, "scaleY", 0.8f, 1.1f, 1f);
        }
        if (shrinkScaleX == null) {
            shrinkScaleX = ObjectAnimator.ofFloat(countdownText, "scaleX", 1f, 1.1f);
        }
        if (shrinkScaleY == null) {
            shrinkScaleY = ObjectAnimator.ofFloat(countdownText, "scaleY", 1f, 1.1f);
        }

        fadeInSet2.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationEnd(Animator arg0) {
                // fade the number out again while the countdown is still running
                if (handler.hasMessages(MSG_COUNTDOWN)) {
                    fadeOutSet2 = new AnimatorSet();
                    fadeOutSet2.setDuration(350)
                            .playTogether(fadeOutAlpha, shrinkScaleX, shrinkScaleY);
                    fadeOutSet2.setStartDelay(300);
                    fadeOutSet2.start();
                }
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }

            @Override
            public void onAnimationStart(Animator arg0) {

            }
        });
        fadeInSet2.setDuration(350)
                .playTogether(fadeInAlpha, bounceScaleX, bounceScaleY);
        fadeInSet2.start();
    }

    enum SizeFitMode {
        FIT_IN_OUTSIZE, MULTIPLE_OF_OUTSIZE, MIN_SIZE,
    }

    /**
     * Each mode reports through isVideo whether the shutter and countdown take the recording path.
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

    /**
     * Groups an original, preview and thumbnail bitmap. enabled starts true.
     */
    private class BitmapSet {
        public boolean enabled = true;
        public Bitmap original;
        public Bitmap preview;
        public Bitmap thumbnail;

        public BitmapSet(Bitmap originalBitmap, Bitmap previewBitmap, Bitmap thumbnailBitmap) {
            this.original = originalBitmap;
            this.preview = previewBitmap;
            this.thumbnail = thumbnailBitmap;
        }
    }
}

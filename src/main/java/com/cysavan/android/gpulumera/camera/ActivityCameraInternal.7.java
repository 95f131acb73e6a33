/*
 * Runs the camera screen's UI on top of the inherited camera activity. It turns on-screen controls
 * to follow device orientation and cross-fades an overlay layer against the bottom-left controls.
 * It also reacts to capture, permission and camera-action events. A captured bitmap arrives in
 * onCapturedFilteredBitmap, which releases the busy flags, publishes the bitmap in AppConfig and
 * may send it through the engine again; if the window is not ready it sets resumePending, and
 * onWindowFocusChanged later restarts the engine. Three pending bitmap fields are saved when
 * request 11 is handled and dropped when that request's permission result arrives, and video
 * records can be inserted into MediaStore with metadata read from the file.
 */
package com.cysavan.android.gpulumera.camera;

import a.b.c_2;
import a.b.d_2;
import a.b.e_2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.b360.android.engine.base.render.RenderMode;
import com.b360.android.engine.filter.BaseFilter;
import com.b360.android.engine.filter.FilterChain;
import com.b360.android.engine.video.record.RecordInfo;
import com.b360.android.engine.view.gl.GLViewListener;
import com.b360.android.filter.item.FilterItem;
import com.b360.base.util.Tracer;
import com.b360.base.util.log.Logger;
import com.b360.base.ui.LetterSpacingTextView;
import com.b360.base.ui.ScaleLinearLayout;
import com.b360.base.ui.ScaleRelativeLayout;
import com.camera.xiami.pro.R;
import com.cysavan.android.gpulumera.config.AppConfig;
import com.cysavan.android.gpulumera.config.action.CameraActionTypes;
import com.cysavan.android.gpulumera.control.FilterController;
import com.cysavan.android.gpulumera.control.ImageSaver;
import com.cysavan.android.gpulumera.ui.RotateImageView;
import com.cysavan.android.gpulumera.ui.ScaleRotateImageView;
import com.cysavan.android.gpulumera.ui.VideoShutterView;
import java.util.ArrayList;

/**
 * The TargetApi annotation only tells lint to treat the calls here as API 17; it adds no runtime
 * version check.
 */
@TargetApi(17)
public class ActivityCameraInternal extends BaseCameraActivity implements ImageSaver.CameraCallback, GLViewListener {

    /**
     * Message id posted to the inherited handler to hide the overlay; any queued copy is removed
     * on every overlay change, so at most one is ever pending.
     */
    private static final int MSG_HIDE_OVERLAY = 91001;
    /**
     * Milliseconds shared by every control rotation in applyRotation and by both overlay fade
     * sets.
     */
    private static final int ANIMATION_DURATION = 250;
    /**
     * Milliseconds between showing the overlay and the queued hide message, so 400000 is 400
     * seconds.
     */
    private static final int AUTO_HIDE_OVERLAY_DELAY = 400000;
    /**
     * Request code that handleAction treats as "save the pending bitmaps" and onPermissionResult
     * treats as "discard them".
     */
    private static final int REQUEST_SAVE_POST_PROCESSED_PICTURE = 11;

    /**
     * Static, so one value is shared by every instance; insertVideoRecord reads its size only when
     * both it and size are non-null.
     */
    private static RecordInfo recordInfo;

    protected ScaleRelativeLayout bottomPanel;
    protected RelativeLayout bottomBar3;

    protected ScaleRotateImageView cameraSwitchButton;
    protected ScaleRotateImageView flashButton2;

    protected VideoShutterView videoShutter;

    protected LetterSpacingTextView titleText;

    protected CameraFragment cameraHelper = null;

    private RelativeLayout overlayLayout;
    private RelativeLayout bottomLeftLayout;

    private ScaleRotateImageView captureButton;

    private TextView countdownText2;

    private ScaleLinearLayout brightnessBar;

    protected RotateImageView effectIcon;

    private TextView effectLabel;

    /**
     * True from the start of an overlay fade set until its end or cancel callback.
     */
    private boolean animating = false;

    private ImageView leftCornerIcon;

    private TextView leftLabel;

    private ImageView gridIcon;

    private TextView rightLabel;

    private LetterSpacingTextView titleText2;

    private ImageView captureIcon;

    private TextView infoText;

    /**
     * Starts in photo mode; updateTooltipVisibility changes infoText only when the mode's
     * isVideo() is true.
     */
    protected CaptureMode captureMode = CaptureMode.CAMERA;

    private FilterController filterController;

    /**
     * Set when a captured bitmap arrives before windowReady; onWindowFocusChanged clears it and
     * restarts the engine once the window is ready.
     */
    private boolean resumePending = false;

    /**
     * Cleared by both handleAction and onPermissionResult before any request-specific work.
     */
    private boolean permissionDenied;

    /**
     * These three are the inputs to saveCapture on request 11; the save path and the permission
     * result both set them back to null afterwards.
     */
    private Bitmap firstBitmap;
    private Bitmap pendingOverlay;
    private Bitmap pendingExtraBitmap;

    private RelativeLayout bottomPanel2;

    @Override
    protected void applyRotation(int prev, int current, int delta, final float targetDegree, boolean animate) {
        // The base rotation always runs. The rest only runs when an engine exists and animation is
        // requested, and it turns each control to targetDegree over 250 ms.
        super.applyRotation(prev, current, delta, targetDegree, animate);
        if (cameraEngine == null || !animate) {
            return;
        }
        Logger.e("result : " + prev + " orientation : " + current + " second : " + delta);
        // This call and the similar ones without start() are still run, because a
        // ViewPropertyAnimator starts itself on the next frame.
        leftCornerIcon.animate().setDuration(ANIMATION_DURATION).rotation(targetDegree);

        if (leftLabel != null) {
            // Labels count as upright only at multiples of 180 degrees. They fade in only then,
            // and only while the overlay is hidden. For example, targetDegree 270 gives 270 % 180
            // = 90, so the tag is false and alpha goes to 0. The tag stores the same boolean that
            // picks the alpha.
            leftLabel.setTag(targetDegree % 180 == 0);
            leftLabel.animate().setDuration(ANIMATION_DURATION).alpha(targetDegree % 180 == 0 && !isOverlayVisible() ? 1.0F : 0.0F).start();
        }

        gridIcon.animate().setDuration(ANIMATION_DURATION).rotation(targetDegree);

        if (rightLabel != null) {
            rightLabel.setTag(targetDegree % 180 == 0);
            rightLabel.animate().setDuration(ANIMATION_DURATION).alpha(targetDegree % 180 == 0 && !isOverlayVisible() ? 1.0F : 0.0F).start();
        }

        captureIcon.animate().setDuration(ANIMATION_DURATION).rotation(targetDegree);

        if (titleText2 != null) {
            titleText2.setTag(targetDegree % 180 == 0);
            titleText2.animate().setDuration(ANIMATION_DURATION).alpha(targetDegree % 180 == 0 && !isOverlayVisible() ? 1.0F : 0.0F).start();
        }

        cameraSwitchButton.animate().setDuration(ANIMATION_DURATION).rotation(targetDegree);
        flashButton2.animate().setDuration(ANIMATION_DURATION).rotation(targetDegree).start();

        // The null check lets layouts that lack this view skip its rotation instead of failing.
        if (findViewById(R.id.mp_take_picture) != null) {
            findViewById(R.id.mp_take_picture).animate().setDuration(ANIMATION_DURATION).rotation(targetDegree).start();
        }

        videoShutter.animate().setDuration(ANIMATION_DURATION).rotation(targetDegree).start();
        filterButton.animate().setDuration(ANIMATION_DURATION).rotation(targetDegree).start();
        albumButton.animate().setDuration(ANIMATION_DURATION).rotation(targetDegree).start();

        menuButton.animate().setDuration(ANIMATION_DURATION).rotation(targetDegree).start();

        // updateRotationLayout runs only when titleText exists but is not currently visible.
        if (titleText != null && titleText.getVisibility() != View.VISIBLE) {
            updateRotationLayout();
        }

        // While the overlay shows, cameraHelper is turned to the same angle over the same
        // duration; the cast to int drops any fractional degrees.
        if (isOverlayVisible()) {
            cameraHelper.animateTo((int) targetDegree, ANIMATION_DURATION);
        }
    }

    public CaptureMode getCaptureMode() {
        return captureMode;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on both focus gain and focus loss; hasFocus is only logged, and the restart depends
        // on windowReady and resumePending alone.
        super.onWindowFocusChanged(hasFocus);
        Logger.e("fijwoifjweiojfiewj " + hasFocus);
        if (windowReady && resumePending) {
            // Clearing the flag before the restart means one deferred resume causes exactly one
            // restart. Releasing both busy flags lets capture and preview work be accepted again.
            resumePending = false;
            captureBusy = previewBusy = false;
            Logger.e("resquest " + hasFocus);
            if (cameraEngine != null) {
                cameraEngine.restart();
            }
        }
    }

    @Override
    public void onCapturedFilteredBitmap(Bitmap bitmap) {
        try {
            // A null or recycled bitmap skips the save bookkeeping entirely and clears the engine
            // instead.
            if (bitmap != null && !bitmap.isRecycled()) {
                // If the window is not ready yet, the restart is left for onWindowFocusChanged.
                if (!windowReady) {
                    resumePending = true;
                }

                // With mirroring on, the busy flags are not reset here.
                if (!AppConfig.isMirrored) {
                    captureBusy = previewBusy = false;
                }

                Logger.e("SAVED CAPTUREDPICTURE " + "onCapturedFilteredBitmap " + savedName + " " + (bitmap != null && !bitmap.isRecycled()));

                AppConfig.lastBitmap = bitmap;

                // For any quality other than NORMAL, the bitmap makes one more pass through the
                // engine with a chain holding a single BaseFilter.
                if (AppConfig.quality != AppConfig.Quality.NORMAL) {
                    cameraEngine.process(bitmap, null, new FilterChain(new BaseFilter()), RenderMode.NORMAL, false, false);
                }

                Tracer.flush();
            } else {
                cameraEngine.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("onCapturedFilteredBitmap error " + e.getLocalizedMessage());
        }
    }

    @Override
    protected void handleAction(int picked) {
        // The base handling always runs first. Request 11 saves the pending bitmaps, codes 12, 10,
        // 3 and 4 each map to one action, and any other code does nothing further here.
        super.handleAction(picked);
        permissionDenied = false;
        if (picked == REQUEST_SAVE_POST_PROCESSED_PICTURE) {
            Logger.e("kang permission FILE all granted2");
            // saveCapture's boolean picks which emitter call is made: j_() for true, a(null) for
            // false. jpegObserver receives the outcome. The three pending fields are nulled after
            // saveCapture returns either way, so a repeat of this request has nothing left to
            // save.
            c_2.a(new e_2<Object>() {
                @Override
                public void a(d_2<Object> emitter) {
                    if (saveCapture(firstBitmap, pendingOverlay, pendingExtraBitmap, ActivityCameraInternal.this)) {
                        emitter.j_();
                    } else {
                        emitter.a(null);
                    }
                    firstBitmap = null;
                    pendingOverlay = null;
                    pendingExtraBitmap = null;
                }
            }).b(a.b.h.a_2.b()).a(a.b.a.b.a_2.a()).a(jpegObserver);
        } else {
            if (picked == 12) {
                openAlbum(false);
            } else if (picked == 10) {
                refreshPreview();
            } else if (picked == 3) {
                saveCameraFirst();
            } else if (picked == 4) {
                // After toggleRecording(false), the video shutter is switched to PAUSE mode with
                // touch animation on; the null check covers layouts without the shutter.
                toggleRecording(false);
                if (videoShutter != null) {
                    videoShutter.setTouchAnimation(true);
                    videoShutter.setMode(VideoShutterView.Mode.PAUSE);
                }
            }
        }
    }

    @Override
    protected void onPermissionResult(int picked, ArrayList<String> permission, ArrayList<String> granted, boolean passed) {
        // Only request 11 is handled beyond the base call. Its branch does not consult passed or
        // granted: the pending save is always abandoned, the busy flags are released and progress
        // is completed.
        super.onPermissionResult(picked, permission, granted, passed);

        if (picked == REQUEST_SAVE_POST_PROCESSED_PICTURE) {
            Logger.e("kang permission FILE cancel");
            permissionDenied = false;
            firstBitmap = null;
            pendingOverlay = null;
            pendingExtraBitmap = null;
            previewBusy = captureBusy = false;

            // retryCapture is reset only when keepPending is off, storage is available and
            // actionPanel is on screen.
            if (!AppConfig.keepPending && hasStorage() && actionPanel.isShown()) {
                retryCapture = false;
            }

            completeProgress();
        }
    }

    @Override
    protected void onCameraEvent(CameraActionTypes.CameraAction action) {
        // Filter switching needs the controller, the panel and the panel's current action all
        // non-null. The current action's type then picks the direction, and any other type leaves
        // the filter unchanged. Show-filter acts as a click on bottomPanel.
        switch (action) {
            case CAMERA_SWITCH_FILTER:
                if (filterController != null && actionPanel != null && actionPanel.current() != null) {
                    if (actionPanel.current().type() == CameraActionTypes.CameraAction.FILTER_NEXT) {
                        filterController.selectNext(true);
                    } else if (actionPanel.current().type() == CameraActionTypes.CameraAction.FILTER_PREVIOUS) {
                        filterController.selectPrevious(true);
                    }
                }
                break;
            case CAMERA_SHOW_FILTER:
                onClickView(bottomPanel);
                break;
            case CAMERA_CHANGE_CAMERA:
                switchCamera();
                break;
            default:
                break;
        }
    }

    // Linear interpolation from first towards last in steps of one fifth.
    protected float interpolate(int index, float first, float last) {
        // Example: index 2, first 10, last 20 gives (10 * 2) / 5 + 10 = 14. Index 0 returns first,
        // index 5 returns last, and larger indexes go beyond last.
        return (last - first) * index / 5.0F + first;
    }

    private void resetControls() {
        // Grid refresh happens before the countdown reset.
        updateGrid();
        resetCountdown();
    }

    private void refreshOverlay() {
        // Toggles by inverting overlayShown and always animates.
        setOverlayVisible(!overlayShown, true);
    }

    private void animateBottomPanel(boolean visible) {
        // Slides bottomPanel2 vertically over 100 ms, using its layout height as the offset, and
        // does nothing when the panel is null. For a height of 200 px, showing moves translationY
        // from 200 to 0, and hiding moves it from 0 to 200 and then sets GONE. The offset equals
        // the real height only when the layout height is a fixed pixel value.
        if (bottomPanel2 != null) {
            if (visible) {
                bottomPanel2.setVisibility(View.VISIBLE);
                ValueAnimator alphaAnimator = ValueAnimator.ofFloat(bottomPanel2.getLayoutParams().height, 0.0f);
                alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The value named alpha is a translation in pixels, not an opacity.
                        float alpha = (Float) animation.getAnimatedValue();
                        if (bottomPanel2 != null) {
                            bottomPanel2.setTranslationY(alpha);
                        }
                    }
                });
                alphaAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Listeners are removed at the end so the finished animator keeps no
                        // callbacks; the panel stays disabled for the whole slide.
                        animation.removeAllListeners();
                        bottomPanel2.setEnabled(true);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        if (bottomPanel2 != null) {
                            bottomPanel2.setEnabled(false);
                        }
                    }
                });
                alphaAnimator.setDuration(100L);
                alphaAnimator.start();
            } else {
                ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0.0f, bottomPanel2.getLayoutParams().height);
                alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float alpha = (Float) animation.getAnimatedValue();
                        if (bottomPanel2 != null) {
                            bottomPanel2.setTranslationY(alpha);
                        }
                    }
                });
                alphaAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        animation.removeAllListeners();
                        bottomPanel2.setEnabled(true);
                        // GONE is applied only after the slide finishes, so the panel stays drawn
                        // while it moves out.
                        bottomPanel2.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        if (bottomPanel2 != null) {
                            bottomPanel2.setEnabled(false);
                        }
                    }
                });
                alphaAnimator.setDuration(100L);
                alphaAnimator.start();
            }
        }
    }

    private void updateTooltipVisibility(boolean visible, boolean animate) {
        // Acts only in video mode with an active engine, and only when infoText's visibility would
        // actually change; every path except the animated show also needs hasPreview(). Hiding
        // uses INVISIBLE, so infoText keeps its layout space. Animated changes also play an
        // animation resource, while instant ones only set visibility.
        if (animate) {
            if (visible) {
                if (captureMode.isVideo() && cameraEngine != null && cameraEngine.isActive() && infoText != null && infoText.getVisibility() != View.VISIBLE) {
                    infoText.setVisibility(View.VISIBLE);
                    infoText.startAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_tooltip_exit));
                }
            } else {
                if (captureMode.isVideo() && cameraEngine != null && cameraEngine.isActive() && cameraEngine.hasPreview() && infoText != null && infoText.getVisibility() == View.VISIBLE) {
                    infoText.setVisibility(View.INVISIBLE);
                    infoText.startAnimation(AnimationUtils.loadAnimation(this, 2130771982));
                }
            }
        } else {
            if (visible) {
                if (captureMode.isVideo() && cameraEngine != null && cameraEngine.isActive() && cameraEngine.hasPreview() && infoText != null && infoText.getVisibility() != View.VISIBLE) {
                    infoText.setVisibility(View.VISIBLE);
                }
            } else {
                if (captureMode.isVideo() && cameraEngine != null && cameraEngine.isActive() && cameraEngine.hasPreview() && infoText != null && infoText.getVisibility() == View.VISIBLE) {
                    infoText.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void setOverlayVisible(boolean visible, boolean animate) {
        // Set to true when hiding and passed to cameraHelper.applyState further down.
        boolean isOverlayChanged = !visible;
        // overlayShown takes the requested state before any animation starts, so it already holds
        // the new value during the fade.
        overlayShown = visible;

        // Showing fades bottomLeftLayout to 1 and overlayLayout to 0, and hiding does the reverse.
        if (visible) {
            if (animate) {
                // Each animator starts from the view's current alpha, so a change requested
                // mid-fade continues from where the last one stopped instead of jumping.
                ValueAnimator leftAnimator = ValueAnimator.ofFloat(bottomLeftLayout.getAlpha(), 1.0F);
                leftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator animation) {
                        if (bottomLeftLayout != null) {
                            final float alpha = (float) animation.getAnimatedValue();
                            bottomLeftLayout.setAlpha(alpha);
                        }
                    }
                });

                ValueAnimator overlayAnimator = ValueAnimator.ofFloat(overlayLayout.getAlpha(), 0.0F);
                overlayAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator animation) {
                        if (overlayLayout != null) {
                            final float alpha = (float) animation.getAnimatedValue();
                            overlayLayout.setAlpha(alpha);
                        }
                    }
                });

                if (leftAnimator != null && overlayAnimator != null) {
                    AnimatorSet set = new AnimatorSet();
                    set.setDuration(ANIMATION_DURATION);
                    // isOverlayVisible() is called after overlayShown was updated; overlayLayout
                    // joins the fade only when this call returns false.
                    if (isOverlayVisible()) {
                        set.playTogether(leftAnimator);
                    } else {
                        if (overlayAnimator != null) {
                            set.playTogether(leftAnimator, overlayAnimator);
                        } else {
                            set.playTogether(leftAnimator);
                        }
                    }
                    set.setInterpolator(new AccelerateDecelerateInterpolator());
                    // While a show fade runs, flash and capture are disabled. At end or cancel,
                    // bottomLeftLayout is re-enabled and animating is cleared, but flash and
                    // capture stay disabled.
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            super.onAnimationCancel(animation);
                            if (bottomLeftLayout != null) {
                                bottomLeftLayout.setEnabled(true);
                            }
                            animating = false;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (bottomLeftLayout != null) {
                                bottomLeftLayout.setEnabled(true);
                            }
                            animating = false;
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            animating = true;
                            if (flashButton2 != null) {
                                flashButton2.setEnabled(false);
                            }
                            if (captureButton != null) {
                                captureButton.setEnabled(false);
                            }
                        }
                    });
                    set.start();
                }
            } else {
                // The instant show sets the same alphas and enabled states that the animated set
                // leaves at its end.
                if (overlayLayout != null) {
                    overlayLayout.setAlpha(0.0f);
                }
                if (bottomLeftLayout != null) {
                    bottomLeftLayout.setAlpha(1.0f);
                }
                if (bottomLeftLayout != null) {
                    bottomLeftLayout.setEnabled(true);
                }
                if (flashButton2 != null) {
                    flashButton2.setEnabled(false);
                }
                if (captureButton != null) {
                    captureButton.setEnabled(false);
                }
            }
        } else {
            if (animate) {
                ValueAnimator leftAnimator = ValueAnimator.ofFloat(bottomLeftLayout.getAlpha(), 0.0F);
                leftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator animation) {
                        if (bottomLeftLayout != null) {
                            final float alpha = (float) animation.getAnimatedValue();
                            bottomLeftLayout.setAlpha(alpha);
                        }
                    }
                });

                ValueAnimator overlayAnimator = ValueAnimator.ofFloat(overlayLayout.getAlpha(), 1.0F);
                overlayAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator animation) {
                        if (overlayLayout != null) {
                            final float alpha = (float) animation.getAnimatedValue();
                            overlayLayout.setAlpha(alpha);
                        }
                    }
                });

                if (leftAnimator != null) {
                    AnimatorSet set = new AnimatorSet();
                    set.setDuration(ANIMATION_DURATION);
                    if (isOverlayVisible()) {
                        set.playTogether(leftAnimator);
                    } else {
                        if (overlayAnimator != null) {
                            set.playTogether(leftAnimator, overlayAnimator);
                        } else {
                            set.playTogether(leftAnimator);
                        }
                    }
                    set.setInterpolator(new AccelerateDecelerateInterpolator());
                    // At end or cancel, flash and capture are re-enabled only if
                    // isOverlayVisible() is false at that moment, which is checked when the fade
                    // finishes, not when it started.
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            super.onAnimationCancel(animation);
                            if (!isOverlayVisible()) {
                                if (flashButton2 != null) {
                                    flashButton2.setEnabled(true);
                                }
                                if (captureButton != null) {
                                    captureButton.setEnabled(true);
                                }
                            }
                            animating = false;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (!isOverlayVisible()) {
                                if (flashButton2 != null) {
                                    flashButton2.setEnabled(true);
                                }
                                if (captureButton != null) {
                                    captureButton.setEnabled(true);
                                }
                            }
                            animating = false;
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            animating = true;
                            if (bottomLeftLayout != null) {
                                bottomLeftLayout.setEnabled(false);
                            }
                        }
                    });
                    set.start();
                }
            } else {
                // The instant hide disables bottomLeftLayout, enables flash and capture, and sets
                // the final alphas at once.
                if (bottomLeftLayout != null) {
                    bottomLeftLayout.setEnabled(false);
                }
                if (flashButton2 != null) {
                    flashButton2.setEnabled(true);
                }
                if (captureButton != null) {
                    captureButton.setEnabled(true);
                }
                if (bottomLeftLayout != null) {
                    bottomLeftLayout.setAlpha(0.0f);
                }
                if (overlayLayout != null) {
                    overlayLayout.setAlpha(1.0f);
                }
            }
        }

        // Filter state is applied to cameraHelper only while the overlay is visible and a
        // non-default filter is selected; a missing controller or a null filter skips it.
        if (isOverlayVisible()) {
            if (filterController != null) {
                FilterItem filterItem = filterController.getCurrentFilter();
                if (filterItem != null && !filterItem.isDefault()) {
                    cameraHelper.applyState(isOverlayChanged, true);
                }
            }
        }

        // Showing always hides the tooltip. Hiding shows it only when isOverlayVisible() returns
        // false. The animate flag is passed on unchanged.
        if (animate) {
            if (visible) {
                updateTooltipVisibility(false, true);
            } else {
                if (isOverlayVisible()) {
                    updateTooltipVisibility(false, true);
                } else if (!isOverlayVisible()) {
                    updateTooltipVisibility(true, true);
                }
            }
        } else {
            if (visible) {
                updateTooltipVisibility(false, false);
            } else {
                if (isOverlayVisible()) {
                    updateTooltipVisibility(false, false);
                } else if (!isOverlayVisible()) {
                    updateTooltipVisibility(true, false);
                }
            }
        }

        // Removing any queued hide first means hiding leaves no message pending, and showing
        // leaves exactly one.
        if (handler != null && handler.hasMessages(MSG_HIDE_OVERLAY)) {
            handler.removeMessages(MSG_HIDE_OVERLAY);
        }

        if (visible && handler != null) {
            // Example: a show at time t queues a hide for t + 400 s; another show at t + 10 s
            // removes it and queues one for t + 410 s.
            handler.sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, AUTO_HIDE_OVERLAY_DELAY);
        }
    }

    enum SizeFitMode {
        FIT_IN_OUTSIZE, MULTIPLE_OF_OUTSIZE, MIN_SIZE
    }

    @Override
    protected void exitCamera() {
        // The base exit runs before finish() closes this activity.
        super.exitCamera();
        finish();
    }

    /**
     * Each constant overrides isVideo(), so callers ask the mode through isVideo() rather than
     * comparing constants.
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

    void setHighlightMagenta(boolean enabled) {
        if (enabled) {
            // ARGB values: a top byte of FF is opaque and 00 is fully transparent, so disabling
            // removes the background rather than painting it black.
            countdownText2.setBackgroundColor(0xFFFF00FF);        // MAGENTA
        } else {
            countdownText2.setBackgroundColor(0x00000000);        // TRANSPARENT
        }
    }

    void setHighlightRed(boolean enabled) {
        // Writes the same background as setHighlightMagenta, so whichever of the two is called
        // last decides the colour.
        if (enabled) {
            countdownText2.setBackgroundColor(0xFFFF0000);        // RED
        } else {
            countdownText2.setBackgroundColor(0x00000000);        // TRANSPARENT
        }
    }

    private Uri insertVideoRecord(ContentResolver resolver, String title,
                                  String displayName, long dateTaken,
                                  int duration, String path, long size, Location loc) {
        // Builds one MediaStore video row and inserts it into external video content, returning
        // what insert returns. dateTaken fills the taken, added and modified columns alike.
        ContentValues v = new ContentValues();
        v.put(MediaStore.Video.Media.TITLE, title);
        v.put(MediaStore.Video.Media.DISPLAY_NAME, displayName);
        v.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
        v.put(MediaStore.Video.Media.DATE_ADDED, dateTaken);
        v.put(MediaStore.Video.Media.DATE_MODIFIED, dateTaken);
        v.put(MediaStore.Video.Media.MIME_TYPE, "video/*");
        v.put(MediaStore.Video.Media.DATA, path);
        v.put(MediaStore.Video.Media.SIZE, size);
        // Reading metadata from the file at path is best effort. A RuntimeException, such as an
        // unreadable source or a missing or non-numeric duration that makes parseLong throw, is
        // swallowed, and the row is still inserted without duration or resolution.
        try {
            String duration_s, width, height, rotation;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            duration_s = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            long duration_l = Long.parseLong(duration_s);
            // Duration and resolution are added only for a positive parsed duration; "0" skips
            // both. Resolution also needs recordInfo and its size, but its text comes from the
            // file, for example "1920x1080".
            if (duration_l > 0) {
                v.put(MediaStore.Video.Media.DURATION, duration_l);
                if (recordInfo != null && recordInfo.size != null)
                    v.put(MediaStore.Video.Media.RESOLUTION, width + "x" + height);

                Logger.e("query video : " + duration_l + " " + width + " " + height + " " + rotation);
            }
        } catch (RuntimeException ex) {

        }
        // Width and height come from recordInfo rather than the file, so they are set even when
        // reading metadata failed.
        if (recordInfo != null && recordInfo.size != null) {
            v.put(MediaStore.Video.Media.WIDTH, recordInfo.size.width());
            v.put(MediaStore.Video.Media.HEIGHT, recordInfo.size.height());
        }
        // Location is optional; a null loc leaves latitude and longitude unset.
        if (loc != null) {
            v.put(MediaStore.Video.Media.LATITUDE, loc.getLatitude());
            v.put(MediaStore.Video.Media.LONGITUDE, loc.getLongitude());
        }

        return resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
    }

    private void showOverlay() {
        // Only delegates to cancelRecording(true); the overlay state is not touched here.
        cancelRecording(true);
    }

    /**
     * Holds three bitmap references exactly as given, with enabled defaulting to true. As a
     * non-static inner class, each instance also keeps a reference to this activity.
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
}

/*
 * Drives the camera screen's UI motion: an entry animation that grows, fades and slides the panels
 * into place, a camera bar that slides and fades in and out, and a capture indicator made of a
 * thumbnail and a progress ring. The entry animation feeds each frame's value into the apply*
 * helpers, which move a view only when the new value keeps it going one way, so values never jump
 * backwards. Showing and hiding the bar starts four shared AnimatorSet fields, which have
 * something to run only after slideAnimate and fadeOverlay have added animators to them. The
 * capture indicator is a two-step sequence: animateCaptureFeedback shows the ring and fills it
 * partly, and completeProgress later fills it to 100, which shrinks and hides both views.
 */
package com.cysavan.android.gpulumera.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.b360.android.engine.view.GLView;
import com.b360.base.animation.interpolator.ScaleUpInterpolator;
import com.b360.base.ui.LetterSpacingTextView;
import com.b360.base.ui.RoundedImageView;
import com.b360.base.ui.ScaleRelativeLayout;
import com.cysavan.android.gpulumera.config.AppConfig;
import com.cysavan.android.gpulumera.control.event.CameraCallback;
import com.cysavan.android.gpulumera.ui.ArcProgress;
import com.cysavan.android.gpulumera.ui.RotateTextView;
import com.cysavan.android.gpulumera.ui.ScaleRotateImageView;

/**
 * Most view fields are null-checked before use here, but startEntryAnimation reads topPanel and
 * mCameraPreview without a check, so both must be assigned before it runs.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class ActivityCameraInternal extends BaseCameraActivity
    implements CameraCallback,
        GLView.GLViewListener {
    /**
     * Takes scale, translation and enabled state from the entry animation; its current
     * translationY is also the starting offset for the top and bottom panels' slide.
     */
    protected ScaleRelativeLayout topPanel;

    /**
     * Target of the fade sets; hidePanel sets it and every direct child to GONE, and showPanel
     * sets them back to VISIBLE.
     */
    protected RelativeLayout cameraBarLayout;

    // Camera Fragment
    protected CameraFragment cameraHelper = null;

    /**
     * Tension 1.7 makes the slide-in pass its resting position and settle back.
     */
    private Interpolator overshootInterpolator = new OvershootInterpolator(1.7f);

    /**
     * Factor 3 slows down harder than the default and is used for the slide-out and fade-out.
     */
    private Interpolator decelerateInterpolator = new DecelerateInterpolator(3f);

    /**
     * Factor 1 decelerate, used only for the fade-in of the camera bar.
     */
    private Interpolator defaultInterpolator = new DecelerateInterpolator();

    /**
     * Set to true when the progress ring's scale-in starts and to false when it ends.
     */
    private boolean backPressed = false;

    private ScaleRotateImageView captureButton;

    private ScaleRelativeLayout controlPanel;

    private TextView leftLabel;

    private TextView rightLabel;

    private RelativeLayout mCameraPreview;

    private RelativeLayout overlayLayout;


    enum SizeFitMode {
        FIT_IN_OUTSIZE, MULTIPLE_OF_OUTSIZE, MIN_SIZE
    }

    /**
     * Each constant overrides isVideo; only VIDEO_FROM_CAMERA reports true.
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
     * Groups three renditions of one image with a flag that starts out true.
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
     * Shared fade sets with a 300 ms default; fadeOverlay adds their animators, and hidePanel
     * overwrites fadeOutSet's duration on every call.
     */
    private AnimatorSet fadeInSet = new AnimatorSet().setDuration(300L);

    private AnimatorSet fadeOutSet = new AnimatorSet().setDuration(300L);

    /**
     * These sets hold the translationY slides built by slideAnimate, even though their names say
     * rotate.
     */
    private AnimatorSet rotateInSet = new AnimatorSet().setDuration(300L);

    private AnimatorSet rotateOutSet = new AnimatorSet().setDuration(300L);

    protected ScaleRelativeLayout bottomPanel;

    protected ScaleRotateImageView cameraSwitchButton;

    protected ScaleRotateImageView switchButton;

    protected RotateTextView countdownText;

    protected ScaleRotateImageView flashButton2;

    /**
     * Runs four value animators together over 250 ms: scale 0.8 to 1, alpha 0 to 1, and two
     * translations from the views' current offsets to 0. Every apply call passes forward=false, so
     * scale and alpha only grow and translations only shrink. For example, a controlPanel already
     * at scale 0.9 stays put while the animated value is 0.85 and starts following once the value
     * passes 0.9.
     */
    private void startEntryAnimation() {
        ValueAnimator scaleAnim = ValueAnimator.ofFloat(0.8f, 1.0f);
        scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (Float) animation.getAnimatedValue();
                applyScale(scale, false);
            }

        });

        ValueAnimator alphaAnim = ValueAnimator.ofFloat(0f, 1.0f);
        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                applyAlpha(alpha, false);
            }

        });

        // The start offset comes from topPanel alone but is applied to controlPanel and
        // bottomPanel too; a bottomPanel sitting at 40 while topPanel is at 120 stays at 40 until
        // the value drops below 40, then moves with it.
        ValueAnimator transYAnim = ValueAnimator.ofFloat(topPanel.getTranslationY(), 0f);
        transYAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float transY = (Float) animation.getAnimatedValue();
                applyTranslationY(transY, false);
            }
        });

        // Same pattern for the preview and the camera switch button, starting from the preview's
        // offset.
        ValueAnimator transYAnim2 = ValueAnimator.ofFloat(mCameraPreview.getTranslationY(), 0f);
        transYAnim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float transY = (Float) animation.getAnimatedValue();
                applyTranslationYSecondary(transY, false);
            }
        });

        // The else branch puts every view straight into its end state and enables the controls
        // without animating.
        if(scaleAnim != null && alphaAnim != null && transYAnim2 != null && transYAnim != null) {
            AnimatorSet set = new AnimatorSet();
            set.setDuration(250L);
            // The controls are disabled while they move and enabled again on both cancel and end;
            // a cancelled set also reports end, so enabling twice does no harm.
            set.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    if(controlPanel != null) {
                        controlPanel.setEnabled(false);
                    }
                    if(topPanel != null) {
                        topPanel.setEnabled(false);
                    }

                    if(bottomPanel != null) {
                        bottomPanel.setEnabled(false);
                    }

                    if(mCameraPreview != null) {
                        mCameraPreview.setEnabled(false);
                    }

                    if(captureButton != null) {
                        captureButton.setEnabled(false);
                    }

                    if(flashButton2 != null) {
                        flashButton2.setEnabled(false);
                    }

                    if(cameraSwitchButton != null) {
                        cameraSwitchButton.setEnabled(false);
                    }


                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);

                    if(controlPanel != null) {
                        controlPanel.setEnabled(true);
                    }
                    if(topPanel != null) {
                        topPanel.setEnabled(true);
                    }

                    if(bottomPanel != null) {
                        bottomPanel.setEnabled(true);
                    }

                    if(mCameraPreview != null) {
                        mCameraPreview.setEnabled(true);
                    }

                    if(captureButton != null) {
                        captureButton.setEnabled(true);
                    }

                    if(flashButton2 != null) {
                        flashButton2.setEnabled(true);
                    }

                    if(cameraSwitchButton != null) {
                        cameraSwitchButton.setEnabled(true);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if(controlPanel != null) {
                        controlPanel.setEnabled(true);
                    }
                    if(topPanel != null) {
                        topPanel.setEnabled(true);
                    }

                    if(bottomPanel != null) {
                        bottomPanel.setEnabled(true);
                    }

                    if(mCameraPreview != null) {
                        mCameraPreview.setEnabled(true);
                    }

                    if(captureButton != null) {
                        captureButton.setEnabled(true);
                    }

                    if(flashButton2 != null) {
                        flashButton2.setEnabled(true);
                    }

                    if(cameraSwitchButton != null) {
                        cameraSwitchButton.setEnabled(true);
                    }

                }
            });

            // All four start at once and take the set's 250 ms duration, which overrides their
            // own.
            set.playTogether(transYAnim2, scaleAnim, alphaAnim, transYAnim);
            set.start();
        } else {
            applyScale(1f, false);
            applyAlpha(1f, false);
            applyTranslationY(0f, false);
            applyTranslationYSecondary(0f, false);

            if(controlPanel != null) {
                controlPanel.setEnabled(true);
            }
            if(topPanel != null) {
                topPanel.setEnabled(true);
            }

            if(bottomPanel != null) {
                bottomPanel.setEnabled(true);
            }

            if(mCameraPreview != null) {
                mCameraPreview.setEnabled(true);
            }

            if(captureButton != null) {
                captureButton.setEnabled(true);
            }

            if(flashButton2 != null) {
                flashButton2.setEnabled(true);
            }

            if(cameraSwitchButton != null) {
                cameraSwitchButton.setEnabled(true);
            }
        }
    }

    // When forward is set, values only shrink; otherwise they only grow.
    private void applyScale(float scale, boolean forward) {
        if(controlPanel != null) {
            boolean doProcess = forward
                    ? (controlPanel.getScaleX() > scale)
                    : (controlPanel.getScaleX() < scale);
            if (doProcess) {
                controlPanel.setScaleX(scale);
                controlPanel.setScaleY(scale);
            }
        }

        if(topPanel != null) {
            boolean doProcess = forward
                    ? (topPanel.getScaleX() > scale)
                    : (topPanel.getScaleX() < scale);
            if (doProcess) {
                topPanel.setScaleX(scale);
                topPanel.setScaleY(scale);
            }
        }

        if(bottomPanel != null) {
            boolean doProcess = forward
                    ? (bottomPanel.getScaleX() > scale)
                    : (bottomPanel.getScaleX() < scale);
            if (doProcess) {
                bottomPanel.setScaleX(scale);
                bottomPanel.setScaleY(scale);
            }
        }

        if(mCameraPreview != null) {
            boolean doProcess = forward
                    ? (mCameraPreview.getScaleX() > scale)
                    : (mCameraPreview.getScaleX() < scale);
            if (doProcess) {
                mCameraPreview.setScaleX(scale);
                mCameraPreview.setScaleY(scale);
            }
        }
    }

    /**
     * Fades the overlay, the two labels, titleText2 and the camera switch button, using the same
     * one-way rule as applyScale.
     */
    private void applyAlpha(float alpha, boolean forward) {
        if(overlayLayout != null) {
            boolean doProcess = forward
                    ? (overlayLayout.getAlpha() > alpha)
                    : (overlayLayout.getAlpha() < alpha);
            if (doProcess) {
                overlayLayout.setAlpha(alpha);
            }
        }

        // Labels are only faded when their tag marks them as shown.
        if(leftLabel != null && leftLabel.getTag() != null && (Boolean)leftLabel.getTag()) {
            boolean doProcess = forward
                    ? (leftLabel.getAlpha() > alpha)
                    : (leftLabel.getAlpha() < alpha);
            if (doProcess) {
                leftLabel.setAlpha(alpha);
            }
        }

        // titleText2 has no tag check, so it is faded whenever it is assigned.
        if(titleText2 != null) {
            boolean doProcess = forward
                    ? (titleText2.getAlpha() > alpha)
                    : (titleText2.getAlpha() < alpha);
            if (doProcess) {
                titleText2.setAlpha(alpha);
            }
        }

        if(rightLabel != null && rightLabel.getTag() != null && (Boolean)rightLabel.getTag()) {
            boolean doProcess = forward
                    ? (rightLabel.getAlpha() > alpha)
                    : (rightLabel.getAlpha() < alpha);
            if (doProcess) {
                rightLabel.setAlpha(alpha);
            }
        }

        if(cameraSwitchButton != null) {
            boolean doProcess = forward
                    ? (cameraSwitchButton.getAlpha() > alpha)
                    : (cameraSwitchButton.getAlpha() < alpha);
            if (doProcess) {
                cameraSwitchButton.setAlpha(alpha);
            }
        }
    }

    /**
     * The direction rule is the reverse of applyScale: forward lets translation only increase, and
     * otherwise it may only decrease toward the target.
     */
    private void applyTranslationY(float translationY, boolean forward) {
        if(controlPanel != null) {
            boolean doProcess = forward
                    ? (controlPanel.getScaleX() < translationY)
                    : (controlPanel.getTranslationY() > translationY);
            if (doProcess) {
                controlPanel.setTranslationY(translationY);
            }
        }

        if(topPanel != null) {
            boolean doProcess = forward
                    ? (topPanel.getTranslationY() < translationY)
                    : (topPanel.getTranslationY() > translationY);
            if (doProcess) {
                topPanel.setTranslationY(translationY);
            }
        }

        if(bottomPanel != null) {
            boolean doProcess = forward
                    ? (bottomPanel.getTranslationY() < translationY)
                    : (bottomPanel.getTranslationY() > translationY);
            if (doProcess) {
                bottomPanel.setTranslationY(translationY);
            }
        }
    }

    /**
     * Applies the same one-way translation rule to the preview and the camera switch button, which
     * the entry animation drives from the preview's own offset.
     */
    private void applyTranslationYSecondary(float translationY, boolean forward) {
        if(mCameraPreview != null) {
            boolean doProcess = forward
                    ? (mCameraPreview.getTranslationY() < translationY)
                    : (mCameraPreview.getTranslationY() > translationY);
            if (doProcess) {
                mCameraPreview.setTranslationY(translationY);
            }
        }

        if(cameraSwitchButton != null) {
            boolean doProcess = forward
                    ? (cameraSwitchButton.getTranslationY() < translationY)
                    : (cameraSwitchButton.getTranslationY() > translationY);
            if (doProcess) {
                cameraSwitchButton.setTranslationY(translationY);
            }
        }
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    protected void setPictureMode(PictureMode mode) {
        super.setPictureMode(mode);
    }

    /**
     * Builds one alpha animator for each direction on cameraBarLayout and adds them to the shared
     * fade sets; showPanel and hidePanel fade nothing until this has run.
     */
    private void fadeOverlay() {
        ObjectAnimator fadeOutAnim = new ObjectAnimator();
        ObjectAnimator fadeInAnim = new ObjectAnimator();

        fadeInAnim.setInterpolator(defaultInterpolator);
        fadeOutAnim.setInterpolator(decelerateInterpolator);

        fadeOutAnim.setProperty(View.ALPHA);
        // Explicit start values mean a fade-out always begins from fully opaque and a fade-in from
        // fully transparent, whatever alpha the bar has at that moment.
        fadeOutAnim.setFloatValues(1f, 0f);
        fadeInAnim.setProperty(View.ALPHA);
        fadeInAnim.setFloatValues(0f, 1f);

        fadeOutAnim.setTarget(cameraBarLayout);
        fadeInAnim.setTarget(cameraBarLayout);

        fadeOutSet.play(fadeOutAnim);
        fadeInSet.play(fadeInAnim);
    }


    /**
     * Adds a slide-out from 0 to y and a slide-in from y back to 0 for the given view. With y=200,
     * hiding moves it 0 to 200; showing moves it 200 to 0, overshoots slightly past 0 into
     * negative offsets and then settles.
     */
    private void slideAnimate(final View view, float y) {
        ObjectAnimator rotationOut = new ObjectAnimator();
        ObjectAnimator rotationIn = new ObjectAnimator();
        rotationIn.setInterpolator(overshootInterpolator);
        rotationOut.setInterpolator(decelerateInterpolator);

        rotationOut.setProperty(View.TRANSLATION_Y);
        rotationIn.setProperty(View.TRANSLATION_Y);



        rotationOut.setTarget(view);
        rotationIn.setTarget(view);

        rotationOut.setFloatValues(0, y);
        rotationIn.setFloatValues(y, 0);


        // Each slide renders the view into a hardware layer only while it runs.
        setLayerTypeDuringAnimation(rotationIn, view);
        setLayerTypeDuringAnimation(rotationOut, view);

        rotateOutSet.play(rotationOut);
        rotateInSet.play(rotationIn);
    }

    /**
     * Android also calls onAnimationEnd after a cancel, so the layer type is reset to none even
     * when a slide is interrupted.
     */
    private void setLayerTypeDuringAnimation(Animator animator, final View view) {
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
    }

    /**
     * Hides the bar over 300 ms.
     */
    public void hidePanelAnimated() {
        hidePanel(false);
    }

    /**
     * Hides the bar with zero-length animations, so it finishes without visible motion.
     */
    public void hidePanelImmediately() {
        hidePanel(true);
    }

    /**
     * Does nothing unless the panel is visible; the flag is cleared first, so a second call is a
     * no-op until showPanel runs.
     */
    private void hidePanel(final boolean immediate) {
        if(panelVisible) {
            panelVisible = false;

            rotateOutSet.setDuration(immediate ? 0L : 300L);

            // A new one-shot listener is added on every hide; it calls removeAllListeners on the
            // set when it ends, so listeners do not pile up, and this also drops any other
            // listener attached to rotateOutSet.
            rotateOutSet.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if(cameraBarLayout != null) {
                        View child;
                        for (int i = 0; i < cameraBarLayout.getChildCount(); i++) {
                            child = cameraBarLayout.getChildAt(i);
                            if (child != null) {
                                child.setVisibility(View.GONE);
                            }
                        }
                        cameraBarLayout.setVisibility(View.GONE);
                    }
                    animation.removeAllListeners();
                }
            });

            // The slide-out starts before the slide-in is cancelled, and the fade-out before the
            // fade-in is cancelled, so a show that was still running stops in favour of the hide.
            rotateOutSet.start();

            rotateInSet.cancel();
            // Zero duration for an immediate hide and 300 ms otherwise, the same choice made for
            // rotateOutSet above.
            fadeOutSet.setDuration(!immediate ? 300L : 0L);
            fadeOutSet.start();
            fadeInSet.cancel();

            // Disabling the bar at the start of the hide, not at its end, stops it from taking
            // input while it slides away.
            if(cameraBarLayout != null) {
                cameraBarLayout.setEnabled(false);
            }
        }
    }

    /**
     * Chooses the opposite of the current panelVisible state, animating when it hides.
     */
    public void togglePanel() {
        if(panelVisible)
            hidePanelAnimated();
        else
            showPanel();
    }

    /**
     * Mirror of hidePanel; the in-sets keep whatever duration they have, which is 300 ms unless
     * other code changes it.
     */
    public void showPanel() {
        if(!panelVisible) {
            panelVisible = true;

            // Cancelling a running hide fires its end listener, which sets the bar GONE; the
            // listener added below then sets it VISIBLE again when the slide-in starts, so this
            // order leaves the bar shown.
            rotateOutSet.cancel();
            rotateInSet.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    if(cameraBarLayout != null) {
                        cameraBarLayout.setVisibility(View.VISIBLE);
                        View child;
                        for (int i = 0; i < cameraBarLayout.getChildCount(); i++) {
                            child = cameraBarLayout.getChildAt(i);
                            if (child != null) {
                                child.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // Removing the set's listeners inside the start callback makes this one-shot,
                    // so each showPanel adds exactly one fresh listener.
                    animation.removeAllListeners();
                }
            });

            rotateInSet.start();

            fadeOutSet.cancel();
            fadeInSet.start();

            // The bar is enabled as soon as showing begins, before the slide-in finishes.
            if(cameraBarLayout != null) {
                cameraBarLayout.setEnabled(true);
            }
        }
    }

    /**
     * Thumbnail of the last capture, grown in by animateCaptureFeedback and shrunk away when the
     * progress reaches 100.
     */
    private RoundedImageView captureThumb;

    /**
     * Progress ring that animateCaptureFeedback fills to 20 or 60 and completeProgress fills to
     * 100.
     */
    private ArcProgress progressRing;

    /**
     * Returns early when either view is missing or progress display is turned off in AppConfig;
     * otherwise it rotates the thumbnail, grows both views in, starts a partial fill of the ring
     * and shows a scaled copy of the source.
     */
    private void animateCaptureFeedback(Bitmap source) {

        if(captureThumb == null || progressRing == null) {
            return;
        }

        if(!AppConfig.showCaptureProgress) {
            return;
        }

        // NORMAL quality always uses 0 degrees. Otherwise a renderer without a filter or category
        // gives 0, a filter that needsRotation gives 270 (or 0 without an orientationHelper), and
        // any other filter gives 90.
        if(AppConfig.quality == AppConfig.Quality.NORMAL) {
            captureThumb.setRotation(0f);
        } else {
            if (
                    glRenderer == null
                            || glRenderer.getFilter() == null
                            || glRenderer.getFilter().getCategory() == null
                    ) {


                captureThumb.setRotation(0f);

            } else {

                if(glRenderer.getFilter().needsRotation()) {

                    if(AppConfig.flipHorizontally) {
                        captureThumb.setRotation(orientationHelper == null ? 0f : 270f);
                    } else {
                        captureThumb.setRotation(orientationHelper == null ? 0f : 270f);
                    }

                } else {

                    captureThumb.setRotation(90f);
                }

            }
        }

        // The scale-up is posted to the thumbnail's message queue, so it starts on a later pass
        // after the rotation above is set.
        captureThumb.post(new Runnable() {

            @Override
            public void run() {
                captureThumb.animate().scaleX(1f).scaleY(1f).setDuration(150L).setInterpolator(new ScaleUpInterpolator()).start();
            }
        });

        // Resetting to 0 makes the next fill start from empty rather than from the previous
        // capture's 100.
        progressRing.setProgress(0);

        progressRing.animate().scaleX(1f).scaleY(1f).setDuration(150L).setListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if(progressRing != null) {
                    progressRing.setVisibility(View.VISIBLE);
                }
                backPressed = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // The ring bounces in over 150 ms and then fills to 60 with quickSave, or to 20
                // otherwise, over 200 ms; a later completeProgress then fills it on to 100.
                if(quickSave) {
                    animateProgress(60);
                } else {
                    animateProgress(20);
                }


                backPressed = false;
            }
        }).setInterpolator(new BounceInterpolator()).start();


        // The thumbnail view must already be measured with a nonzero size, because
        // createScaledBitmap throws IllegalArgumentException for a zero width or height;
        // filter=false uses nearest-neighbour scaling.
        if(source != null && !source.isRecycled()) {
            Bitmap thumb = Bitmap.createScaledBitmap(source, captureThumb.getMeasuredWidth(), captureThumb.getMeasuredHeight(), false);

            captureThumb.setImageBitmap(thumb);
        }
    }

    /**
     * Fills the ring to 100, which starts the shrink-and-hide sequence in animateProgress.
     */
    private void completeProgress() {
        if(AppConfig.showCaptureProgress) {
            animateProgress(100);
        }
    }

    /**
     * Can be called from any thread, because the work is posted with runOnUiThread. It animates
     * the ring's progress property through its setter from the current value to the target over
     * 200 ms, so a second call picks up from wherever the previous one left off.
     */
    private void animateProgress(int to) {
        if(AppConfig.showCaptureProgress) {
            this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (progressRing != null) {
                        final ObjectAnimator progressAnim = ObjectAnimator.ofInt(progressRing, "progress", progressRing.getProgress(), to);

                        progressAnim.setInterpolator(new DecelerateInterpolator());

                        progressAnim.setDuration(200L);

                        progressAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int val = (Integer) animation.getAnimatedValue();
                                // The integer evaluator reaches the end value exactly on the last
                                // frame, so this branch runs only when the target is 100; fills to
                                // 20 or 60 never get here.
                                if (val == 100) {
                                    if (captureThumb != null) {
                                        captureThumb.animate().scaleX(0f).scaleY(0f).setDuration(150L).setInterpolator(null).start();
                                    }

                                    if (progressRing != null) {
                                        // The ring becomes INVISIBLE only after its 150 ms shrink
                                        // ends, so it stays laid out for the next capture's
                                        // scale-in.
                                        progressRing.animate().scaleX(0f).scaleY(0f).setDuration(150L).setListener(new AnimatorListenerAdapter() {

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);

                                                if (progressRing != null) {
                                                    progressRing.setVisibility(View.INVISIBLE);
                                                }
                                            }
                                        }).setInterpolator(null).start();
                                    }
                                }
                            }
                        });

                        progressAnim.start();

                    }
                }
            });
        }
    }

    // Crops around the center to at most w x h; smaller bitmaps are returned as they are.
    private Bitmap cropCenter(Bitmap src, int w, int h) {
        if(src == null) {
            return null;
        }

        Bitmap res;

        int itemPreviewWidth = src.getWidth();
        int itemPreviewHeight = src.getHeight();
        // A source at least as large as the target in either dimension is cropped, clamping each
        // side to the source. For example, 1000x800 into 600x600 gives tx=200, ty=100 and a
        // 600x600 result, and 500x800 gives tx=0, ty=100 and 500x600. Otherwise the same source
        // instance is returned.
        if (itemPreviewWidth >= w || itemPreviewHeight >= h) {

            int tx = itemPreviewWidth > w ? (itemPreviewWidth - w) / 2 : 0;
            int ty = itemPreviewHeight > h ? (itemPreviewHeight - h) / 2 : 0;

            res = Bitmap.createBitmap(src, tx, ty, w < itemPreviewWidth ? w : itemPreviewWidth, h < itemPreviewHeight ? h : itemPreviewHeight);
        } else {
            res = src;
        }

        return res;
    }

    /**
     * Faded by applyAlpha without any tag check, unlike the two labels.
     */
    private LetterSpacingTextView titleText2;

}

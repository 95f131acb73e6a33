/*
 * Runs a still capture from the camera screen, applies the stored beauty level for the active
 * camera, sizes the preview bars and panels, and plays a short flash on the centre icon.
 * prepareCapture saves the filter state, records the shot, then either calls takePicture at once
 * or posts a handler message carrying pendingCommand. takePicture guards on takingPicture, then
 * picks one of two paths: a preview-frame grab with this activity as the callback, or a camera
 * picture callback. Both paths end at shutterObserver. Bitmaps from onBitmapsCaptured are cropped
 * to a square and passed to createSaveObserver().
 */
package com.cysavan.android.gpulumera.camera;

import a.b.c_2;
import a.b.d_2;
import a.b.e_2;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.b360.android.engine.view.GLViewController;
import com.b360.android.filter.core.BeautyFilter;
import com.b360.android.filter.core.FilterItem;
import com.b360.android.filter.manager.FilterManager;
import com.b360.base.anim.core.AnimationPlayer;
import com.b360.base.anim.core.AnimationType;
import com.b360.base.anim.effect.FadeInEffect;
import com.b360.base.context.BaseContext;
import com.b360.base.ui.LetterSpacingTextView;
import com.b360.base.ui.NumberSeekbar;
import com.b360.base.ui.ScaleLinearLayout;
import com.b360.base.ui.ScaleRelativeLayout;
import com.b360.base.util.TimeChecker;
import com.b360.base.util.log.Logger;
import com.cysavan.android.gpulumera.R;
import com.cysavan.android.gpulumera.config.AppConfig;
import com.cysavan.android.gpulumera.config.AppLayoutHelper;
import com.cysavan.android.gpulumera.config.FontManager;
import com.cysavan.android.gpulumera.control.FilterController;
import com.cysavan.android.gpulumera.control.ImageSaver;
import com.cysavan.android.gpulumera.ui.RotateImageView;
import com.cysavan.android.gpulumera.ui.ScaleRotateImageView;
import com.cysavan.android.gpulumera.ui.VerticalSeekBar;
import com.cysavan.android.gpulumera.ui.VideoShutterView;
import com.cysavan.android.gpulumera.util.Util;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class ActivityCameraInternal extends BaseCameraActivity implements ImageSaver.CameraCallback, GLViewController.GLViewListener {

    /**
     * Reset before each capture and on every aspect-ratio change, but only when
     * isCameraHelperReady() reports it usable.
     */
    protected CameraFragment               cameraHelper = null;

    /**
     * Only read in the capture-start log line in this code.
     */
    private int                         captureIndex;
    // for tagging
    protected CaptureMode            captureMode = CaptureMode.CAMERA;

    protected RotateImageView filterButton;

    protected RelativeLayout cameraBarLayout;

    protected ScaleRelativeLayout	bottomPanel;

    private RelativeLayout overlayLayout;
    protected ScaleLinearLayout controlsLayout;

    private ScaleRelativeLayout controlPanel;
    protected RotateImageView filterIcon;
    protected VerticalSeekBar brightnessSeekBar;
    protected RelativeLayout bottomBar2;
    protected TextView filterTitle;

    protected RelativeLayout bottomBar3;
    protected NumberSeekbar beautySeekBar;

    private View blankView;
    protected ScaleRelativeLayout topPanel;

    protected ScaleRotateImageView   switchButton;

    protected VideoShutterView videoShutter;

    private RelativeLayout previewLayout;

    /**
     * Despite its name, layoutPreview stores a pixel height here and applies it as the height of
     * bottomView.
     */
    private float filterIntensity = 0.0F;

    private ScaleRotateImageView chooseButton;

    private TextView leftLabel;
    private TextView rightLabel;
    protected LetterSpacingTextView titleText;
    private LetterSpacingTextView titleText2;
    private View bottomView;
    protected TextView galleryLabel;

    private RelativeLayout flashLayout;
    private ImageView centerPreviewIcon;

    /**
     * Receives the newly created controller whenever releaseFilterManager rebuilds fc.
     */
    private CameraFilterHandler cameraHelper2;
    /**
     * May be null, so prepareCapture checks it before every use; releaseFilterManager replaces the
     * instance.
     */
    private FilterController fc;
    /**
     * Toggled and levelled in applyBeautyLevel from the saved per-camera preference.
     */
    private BeautyFilter beautyFilter;

    enum ResizeMode {
        FIT_IN_OUTSIZE,
        MULTIPLE_OF_OUTSIZE,
        MIN_SIZE
    }

    /**
     * Each constant overrides isVideo, so callers branch on the mode without comparing constants.
     */
    public enum CaptureMode {
        CAMERA {
            @Override
            public boolean isVideo() { return false; }
        },
        VIDEO_FROM_CAMERA {
            @Override
            public boolean isVideo() { return true; }
        };
        public abstract boolean isVideo();
    }
    /**
     * Zero means capture right away; any other value is sent as arg1 of a handler message instead.
     */
    private int pendingCommand;

    /**
     * Groups the bitmaps of one capture; onBitmapsCaptured always leaves thumbnail null, and
     * enabled starts true.
     */
    private class BitmapSet {
        public Bitmap original;
        public Bitmap preview;
        public Bitmap thumbnail;

        public boolean enabled = true;

        public BitmapSet(Bitmap original, Bitmap preview, Bitmap thumbnail){
            this.original = original;
            this.preview = preview;
            this.thumbnail = thumbnail;
        }
    }

    /**
     * Order matters: the filter state is saved before the shot event is sent, and both happen
     * before the picture is requested or deferred.
     */
    private void prepareCapture() {
        boolean needSaveBaseFilter = false;

        // Video captures skip the whole filter-state block and go straight to the shot event.
        if(!captureMode.isVideo()) {
            try {
                if (fc != null) {

                    fc.updateState();
                    FilterItem filter = fc.getCurrentFilter();

                    if (filter != null){
                        // Any filter other than the default marks the state for saving, done by
                        // saveFilterState(false) after the lookup.
                        if(!filter.isDefault())
                            needSaveBaseFilter = true;

                        if (!fc.hasFilter(Integer.valueOf(filter.getId())) && fc.getFilters() != null) {
                            int idx = fc.getFilters().indexOf(filter);
                            if(idx >= 0) {
                                String indexText = "" + idx;
                            }
                        }
                    }
                }

                if(needSaveBaseFilter) {
                    saveFilterState(false);
                }

            } catch (Exception e) {
                // A failure while reading filter state is only printed; the shot event and the
                // capture still go ahead.
                e.printStackTrace();
            }
        }

        if(fc != null) {
            // The shot event and the capture log are sent only when a controller exists; the label
            // is "Unknown" when captureMode is null, otherwise "Video" or "Camera".
            fc.onEvent(FilterManager.Event.SHOT);
            logCapture(captureMode==null?"Unknown":(captureMode.isVideo()?"Video":"Camera"));
        }

        // take the picture now, or let the handler take it later
        if(pendingCommand == 0) {
            // Sets the focus view's state before takePicture, skipped when there is no focus view.
            if (focusView != null) focusView.setFocusState(300);
            takePicture();
        } else {
            // The hasMessages check keeps at most one message 112 queued, so a second request
            // while one waits is dropped; for example pendingCommand 3 queues what=112, arg1=3.
            if(handler != null && !handler.hasMessages(112)) {
                Message msg = Message.obtain();
                msg.what = 112;
                msg.arg1 = pendingCommand;

                handler.sendMessage(msg);
            }
        }
    }

    public boolean isPictureTaking() {
        return takingPicture;
    }

    /**
     * Returns without effect if a capture is already running or the camera chain has a null link;
     * otherwise it sets the flags and starts one of two capture paths.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void takePicture() {
        if(takingPicture) return;
        boolean contextOK = !(cameraManager == null || cameraManager.getCameraInfo() == null
                || cameraManager.getCameraInfo().getCamera() == null);
        if(!contextOK) return;
        if(isCameraHelperReady()) {
            cameraHelper.reset();
        }

        // Both flags are set before dispatch, so a repeated call returns at the first check until
        // takingPicture is cleared elsewhere.
        captureFinished = false;

        takingPicture = true;
        // sync the selected mode
        if (AppConfig.activeMode != selectedMode) {
            currentMode = selectedMode;
            AppConfig.activeMode = selectedMode;
        }

        Logger.e(" !! pic go : ");
        TimeChecker.start();
        if(handler != null) {
            // Any queued 5861 and 5862 messages are dropped before the capture starts.
            handler.removeMessages(5861);
            handler.removeMessages(5862);
        }

        // Preview-frame capture is chosen when it is forced, when cameraLevel exceeds
        // cameraLevelLimit, or when quality is NORMAL; e.g. level 3 with limit 2 takes the
        // preview-frame path.
        boolean useCallbackList = AppConfig.forcePreviewCapture || AppConfig.cameraLevel > AppConfig.cameraLevelLimit
                || (AppConfig.quality == AppConfig.Quality.NORMAL);

        try {
            if (cameraManager.getCameraInfo().isBackCamera()) {
                // On the back camera, devices matched by Util.isSolPrimeDevice() are also moved to
                // the preview-frame path.
                if (Util.isSolPrimeDevice()) useCallbackList = true;
            }
        } catch (Exception ex) {
            // keep the choice made above
        }

        // Current state is saved once, before either path, so both capture routes see the same
        // saved settings.
        saveCurrentState();

        if(useCallbackList) {
            // Preview-frame path: this activity is handed to capturePreviewFrame as the callback,
            // together with the capture mode, its options, the camera facing and the flip flag.
            c_2.a(new e_2<Object>() {
                @Override
                public void a(d_2<Object> emitter) {
                    // Stays false for the front camera or when camera info can't be read; on the
                    // back camera it follows AppConfig.flipBackCapture.
                    boolean needFliped = false;
                    try {
                        if (cameraManager.getCameraInfo().isBackCamera()) needFliped = AppConfig.flipBackCapture;

                    } catch (Exception e) {
                        // no flip when the camera state can't be read
                    }

                    Logger.e("quill capture start " + cameraManager.getCameraInfo().getCameraId() + " " + captureIndex + " " + needFliped);
                    cameraManager.capturePreviewFrame(ActivityCameraInternal.this, AppConfig.previewCaptureMode,
                            AppConfig.previewCaptureOptions, cameraManager.getCameraInfo().isBackCamera(), needFliped);
                }
            }).b(a.b.h.a_2.a()).a(a.b.a.b.a_2.a())
                    .a(shutterObserver);
        } else {
            // Direct path: the camera takes a full picture and reports to pictureCallback; it is
            // wrapped the same way as the other path and ends at shutterObserver.
            c_2.a(new e_2<Object>() {
                @Override
                public void a(d_2<Object> emitter) {
                    cameraManager.takePicture(ActivityCameraInternal.this, pictureCallback);
                }
            }).b(a.b.h.a_2.a()).a(a.b.a.b.a_2.a())
                    .a(shutterObserver);
        }
    }

    //******************************************************************************
    //** FilterControl release and reload
    //******************************************************************************

    private void releaseFilterManager() {
        // fc must be non-null on entry, because release is called without a check.
        // initFilterController has to recreate fc before cameraHelper2 is handed it, or
        // cameraHelper2 would receive null.
        Logger.e("morgan loading");

        fc.release(false, true);
        FilterController.unregister(this);
        fc = null;

        initFilterController();

        if(cameraHelper2 != null) {
            cameraHelper2.setFilterController(fc);
        }
    }

    @Override
    protected void applyAspectRatio() {
        // The switch reads aspectRatio after the superclass call and moves to the next mode: 1X1
        // to 4X3, 4X3 to FULL (or back to 1X1 without fullSizeEnabled), and FULL to 1X1. For
        // example, with fullSizeEnabled false the modes alternate 1X1, 4X3, 1X1. Any other value
        // is left unchanged.
        super.applyAspectRatio();

        if(isCameraHelperReady()) cameraHelper.reset();

        final AspectRatio mode = aspectRatio;
        switch(mode) {
            case PIC_1X1:
                setPictureMode(AspectRatio.PIC_4X3);
                break;

            case PIC_4X3:
                if(fullSizeEnabled)
                    setPictureMode(AspectRatio.PIC_FULL);
                else
                    setPictureMode(AspectRatio.PIC_1X1);
                break;

            case PIC_FULL:
                setPictureMode(AspectRatio.PIC_1X1);
                break;

            default:
                break;
        }

    }

    @Override
    protected void applyBeautyLevel() {
        super.applyBeautyLevel();

        // The back camera reads "beautyLevelBack" with a default of 0, the front camera reads
        // "beautyLevel" with a default of 3. A level of 0 disables the filter; any other level is
        // mapped through interpolate into 0 to 1. The seek bar shows the raw stored integer.
        if(cameraManager != null && (cameraManager.getCameraInfo() != null && cameraManager.getCameraInfo().isBackCamera())) {
            int beautyLevel = preferences.getInt("beautyLevelBack", 0);
            if (!preferences.contains("beautyLevelBack")) {
                beautyLevel = 0;
            }
            if (beautyLevel == 0) {
                beautyFilter.setEnabled(false);
            } else {
                beautyFilter.setEnabled(true);
                beautyFilter.setLevel(interpolate(beautyLevel, 0f, 1f));
            }
            beautySeekBar.setValue(beautyLevel, true);
        } else if(cameraManager != null && cameraManager.getCameraInfo() != null && !cameraManager.getCameraInfo().isBackCamera()) {
            int beautyLevel = preferences.getInt("beautyLevel", 3);
            if (beautyLevel == 0) {
                beautyFilter.setEnabled(false);
            } else {
                beautyFilter.setEnabled(true);
                beautyFilter.setLevel(interpolate(beautyLevel, 0f, 1f));
            }
            beautySeekBar.setValue(beautyLevel, true);
        }
        // Runs even when camera info is missing and neither branch applied a level.
        updateBeautyState(false,true);
    }

    @Override
    protected void layoutPreview(int left, int top, boolean cropState, int width, int height) {
        super.layoutPreview(left, top, cropState, width, height);
        // Every step sits in one try, so an exception is logged and the remaining layout steps are
        // skipped.
        try {
            bottomBar2.setVisibility(View.VISIBLE);
            bottomBar3.setVisibility(View.VISIBLE);
            BaseContext.setViewHeight(AppConfig.navigationBarHeight, blankView);

            // Without a navigation bar, bottomBar2 is placed above R.id.bottomBar; with one it is
            // pinned to the parent bottom, and flashLayout takes the navigation bar's height.
            if(!AppConfig.hasNavigationBar) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomBar2.getLayoutParams();
                params.addRule(RelativeLayout.ABOVE, R.id.bottomBar);
                bottomBar2.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomBar2.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                bottomBar2.setLayoutParams(params);

                flashLayout.getLayoutParams().height = AppConfig.navigationBarHeight;
            }
            bottomBar2.getLayoutParams().height = AppConfig.bottomBarHeight;

            if (topPanel != null) {
                boolean isSmall = topPanel.getHeight() > AppConfig.bottomBarHeight / 2;
                Logger.e("morgan isSmall ??? : " + isSmall);

                // When topPanel is no taller than half the bottom bar, bottomBar3 gets half of
                // bottomBarHeight; e.g. a bottom bar of 200 and a panel of 80 give bottomBar3 a
                // height of 100.
                if (!isSmall) {
                    RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) bottomBar3.getLayoutParams();
                    params2.height = (AppConfig.bottomBarHeight / 2);
                    bottomBar3.setLayoutParams(params2);
                }
            }

            View focusCircle = findViewById(R.id.focusPointEffectLayout);
            if (focusCircle != null) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) focusCircle.getLayoutParams();
                // The bottom margin is half the bottom bar plus the navigation bar height; e.g.
                // 200 and 48 give 148.
                lp.bottomMargin = AppConfig.hasNavigationBar
                        ? (AppConfig.bottomBarHeight / 2 + AppConfig.navigationBarHeight)
                        : AppConfig.bottomBarHeight / 2 + AppConfig.navigationBarHeight;
                focusCircle.setLayoutParams(lp);
            }

            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) overlayLayout.getLayoutParams();
            // With a navigation bar its height is taken off the bottom bar; e.g. 200 and 48 give
            // 152, while without one the margin is 200.
            lp.bottomMargin = AppConfig.hasNavigationBar
                    ? AppConfig.bottomBarHeight - AppConfig.navigationBarHeight
                    : AppConfig.bottomBarHeight;
            overlayLayout.setLayoutParams(lp);

            previewLayout.getLayoutParams().height = AppConfig.bottomBarHeight / 2;

            // Measuring with a zero spec gives a measured width before layout has run. smWidth is
            // a quarter of the space left beside the button; e.g. (1080 - 200) / 4 = 220, applied
            // as the margin of the three panels.
            switchButton.measure(0, 0);
            final int buttonWidth = switchButton.getMeasuredWidth();

            int smWidth = (int) ((AppConfig.screenSize.x - buttonWidth) / 4.0f);

            AppLayoutHelper.applyMarginToViews(smWidth, topPanel, bottomPanel, controlPanel);
            layoutHelper.applyFontToViews(FontManager.secondaryFont, 2131099826, titleText);

            // Reapplies margins and paddings from dimension resources; one padding value is shared
            // by leftTopView, chooseButton, leftMiddleView and rightTopView.
            if(layoutHelper.isNeedResize()) {
                Logger.e("morgan is need resize");

                // adjust layout margin
                ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) switchButton.getLayoutParams();
                int margin = (int)layoutHelper.getDimen(2131099831);
                lp2.setMargins(margin, margin, margin, margin);
                switchButton.setLayoutParams(lp2);

                lp2 = (ViewGroup.MarginLayoutParams) videoShutter.getLayoutParams();
                margin = (int)layoutHelper.getDimen(2131099831);
                lp2.setMargins(margin, margin, margin, margin);
                videoShutter.setLayoutParams(lp2);

                margin = (int)layoutHelper.getDimen(2131099832);
                lp2 = (ViewGroup.MarginLayoutParams) leftLabel.getLayoutParams();
                lp2.topMargin = margin;
                leftLabel.setLayoutParams(lp2);

                lp2 = (ViewGroup.MarginLayoutParams) rightLabel.getLayoutParams();
                lp2.topMargin = margin;
                rightLabel.setLayoutParams(lp2);

                lp2 = (ViewGroup.MarginLayoutParams) titleText2.getLayoutParams();
                lp2.topMargin = margin;
                titleText2.setLayoutParams(lp2);

                margin = (int)layoutHelper.getDimen(2131099824);
                lp2 = (ViewGroup.MarginLayoutParams) leftTopView.getLayoutParams();
                lp2.topMargin = margin;
                lp2.leftMargin = margin;
                leftTopView.setLayoutParams(lp2);

                int padding = (int)layoutHelper.getDimen(2131099819);
                leftTopView.setPadding(padding, padding, padding, padding);

                lp2 = (ViewGroup.MarginLayoutParams) chooseButton.getLayoutParams();
                margin = (int)layoutHelper.getDimen(2131099824);
                lp2.topMargin = margin;
                lp2.leftMargin = margin;
                chooseButton.setLayoutParams(lp2);

                chooseButton.setPadding(padding, padding, padding, padding);

                lp2 = (ViewGroup.MarginLayoutParams) cameraBarLayout.getLayoutParams();
                margin = (int)layoutHelper.getDimen(2131099832);
                lp2.leftMargin = margin;
                cameraBarLayout.setLayoutParams(lp2);

                lp2 = (ViewGroup.MarginLayoutParams) leftMiddleView.getLayoutParams();
                margin = (int)layoutHelper.getDimen(2131099824);
                lp2.topMargin = margin;
                leftMiddleView.setLayoutParams(lp2);

                leftMiddleView.setPadding(padding, padding, padding, padding);

                lp2 = (ViewGroup.MarginLayoutParams) rightTopView.getLayoutParams();
                margin = (int)layoutHelper.getDimen(2131099824);
                lp2.topMargin = margin;
                lp2.rightMargin = margin;
                rightTopView.setLayoutParams(lp2);

                rightTopView.setPadding(padding, padding, padding, padding);

                int sidePadding = (int) layoutHelper.getDimen(com.facebook.R.drawable.com_facebook_button_send_background);
                margin = (int) layoutHelper.getDimen(2131099824);

                // topPanel's left padding set here is read again below when sideWidth is computed,
                // so this branch changes that result.
                topPanel.setPadding(sidePadding, margin, topPanel.getPaddingRight(), topPanel.getPaddingBottom());
                bottomPanel.setPadding(bottomPanel.getPaddingLeft(), margin, sidePadding, bottomPanel.getPaddingBottom());

                leftLabel.setPadding(leftLabel.getPaddingLeft(), leftLabel.getPaddingTop(), leftLabel.getPaddingRight(), margin);
                rightLabel.setPadding(rightLabel.getPaddingLeft(), rightLabel.getPaddingTop(), rightLabel.getPaddingRight(), margin);

                controlPanel.setPadding(sidePadding, margin, controlPanel.getPaddingRight(), controlPanel.getPaddingBottom());
                titleText2.setPadding(titleText2.getPaddingLeft(), titleText2.getPaddingTop(), titleText2.getPaddingRight(), margin);
            }

            // sideWidth is the larger of smWidth less topPanel's side padding and the gap between
            // bottom and top bars; e.g. smWidth 220 with paddings of 20 each gives 180, and bars
            // of 200 and 100 give 100, so 180 wins. A screen height of 1920 then yields 1920 - 180
            // - 100 = 1640.
            float sideWidth = Math.max(smWidth - topPanel.getPaddingLeft() - topPanel.getPaddingRight(),
                    AppConfig.bottomBarHeight - AppConfig.topBarHeight);
            filterIntensity = AppConfig.screenSize.y - sideWidth - AppConfig.topBarHeight;

            BaseContext.setViewHeight((int)filterIntensity, bottomView);
            BaseContext.setViewHeight((int) layoutHelper.getDimen(2131099894), brightnessSeekBar);
        } catch (Exception e) {
            Logger.e("adjust layout e : " + e.toString());
        }
    }

    /**
     * Fades centerPreviewIcon in to full alpha over 80 ms and makes it visible when the fade
     * starts. When the fade ends it calls fadeOutFlash, so the two methods give one short
     * in-and-out flash.
     */
    private void fadeInFlash() {
        FadeInEffect animator = (FadeInEffect) AnimationType.FadeIn.getAnimator();
        animator.setTargetAlpha(1.0f);
        AnimationPlayer.with(animator)
                .duration(80).withListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
                if(centerPreviewIcon != null)
                    centerPreviewIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                fadeOutFlash();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        }).playOn(centerPreviewIcon);
    }

    private void fadeOutFlash() {

        // Does nothing unless the icon is visible, so it only runs after fadeInFlash has shown it.
        if(centerPreviewIcon.getVisibility() == View.VISIBLE) {

            AnimationPlayer.with(AnimationType.FadeOut)
                    .duration(80).withListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animator) {
                    if(centerPreviewIcon != null) centerPreviewIcon.clearAnimation();

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Hiding the icon at the end means a later fadeOutFlash call is skipped until
                    // fadeInFlash shows it again.
                    if(centerPreviewIcon != null) centerPreviewIcon.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }
            }).playOn(centerPreviewIcon);
        }
    }


    /**
     * Returns true at once; the bitmap work runs in the chained block and its result reaches
     * createSaveObserver() later.
     */
    @Override
    public boolean onBitmapsCaptured(final Bitmap original, final Bitmap preview) {
        Logger.e("quill capture mute - get bitmap data ");
        c_2.a(new e_2<BitmapSet>() {
            @Override
            public void a(d_2<BitmapSet> emitter) {
                // Logs whether this block runs on the main thread.
                Logger.e("quill create "+(Looper.getMainLooper().getThread() == Thread.currentThread()));
                // When isSecondBitmapPresent accepts the pair, a square-cropped BitmapSet is
                // emitted; otherwise null is emitted, and the save observer receives that null.
                if (isSecondBitmapPresent(original, preview)) {

                    BitmapSet data = new BitmapSet(original, preview, null);
                    data.enabled = true;

                    emitter.a(cropToSquare(data));

                } else {
                    emitter.a(null);
                }
            }
        }).b(a.b.h.a_2.a()).a(a.b.a.b.a_2.a())
                .a(createSaveObserver());

        return true;
    }
}

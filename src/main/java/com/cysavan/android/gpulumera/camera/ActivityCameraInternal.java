package com.cysavan.android.gpulumera.camera;

import a.b.c_2;
import a.b.d_2;
import a.b.e_2;
import a.b.g_2;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.location.Location;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.b360.android.engine.base.render.RenderMode;
import com.b360.android.engine.base.util.FileUtils;
import com.b360.android.engine.config.EngineConfig;
import com.b360.android.engine.filter.BaseFilter;
import com.b360.android.engine.filter.FilterChain;
import com.b360.android.engine.filter.FilterShader;
import com.b360.android.engine.filter.ShaderProgram;
import com.b360.android.engine.util.FpsCounter;
import com.b360.android.engine.video.VideoUtils;
import com.b360.android.engine.video.model.CollageCommand;
import com.b360.android.engine.video.model.RecordInfo;
import com.b360.android.engine.video.model.Rotation;
import com.b360.android.engine.video.model.TexturePool;
import com.b360.android.engine.video.model.VideoSize;
import com.b360.android.engine.video.record.RecordEvent;
import com.b360.android.engine.video.record.VideoConfig;
import com.b360.android.engine.view.GLTextureAll;
import com.b360.android.engine.view.GLView;
import com.b360.android.engine.view.PreviewView;
import com.b360.android.filter.manager.FilterManager;
import com.b360.android.filter.model.BeautyFilter;
import com.b360.android.filter.model.FilterItem;
import com.b360.base.BaseActivity;
import com.b360.base.analytics.Analytics;
import com.b360.base.anim.core.AnimationPlayer;
import com.b360.base.anim.core.AnimationType;
import com.b360.base.anim.effect.FadeInEffect;
import com.b360.base.animation.interpolator.ScaleUpInterpolator;
import com.b360.base.context.BaseContext;
import com.b360.base.ui.LetterSpacingTextView;
import com.b360.base.ui.NumberSeekbar;
import com.b360.base.ui.RoundedImageView;
import com.b360.base.ui.ScaleLinearLayout;
import com.b360.base.ui.ScaleRelativeLayout;
import com.b360.base.ui.StartPointSeekBar;
import com.b360.base.util.MemoryUtil;
import com.b360.base.util.ResourceUtils;
import com.b360.base.util.TimeChecker;
import com.b360.base.util.Tracer;
import com.b360.base.util.UiHandler;
import com.b360.base.util.ViewUtils;
import com.b360.base.util.WorkState;
import com.b360.base.util.log.Logger;
import com.camera.xiami.pro.R;
import com.cysavan.android.gpulumera.config.AppConfig;
import com.cysavan.android.gpulumera.config.AppLayoutHelper;
import com.cysavan.android.gpulumera.config.FontManager;
import com.cysavan.android.gpulumera.config.base.BaseFragment;
import com.cysavan.android.gpulumera.config.guide.ActionGuide;
import com.cysavan.android.gpulumera.control.EngineManager;
import com.cysavan.android.gpulumera.control.FilterController;
import com.cysavan.android.gpulumera.control.ImageSaver;
import com.cysavan.android.gpulumera.gallery.ActivityAlbum;
import com.cysavan.android.gpulumera.ui.ArcProgress;
import com.cysavan.android.gpulumera.ui.CameraSettingView;
import com.cysavan.android.gpulumera.ui.GuideOverlayView;
import com.cysavan.android.gpulumera.ui.RotateImageView;
import com.cysavan.android.gpulumera.ui.RotateTextView;
import com.cysavan.android.gpulumera.ui.ScaleRotateImageView;
import com.cysavan.android.gpulumera.ui.VerticalSeekBar;
import com.cysavan.android.gpulumera.ui.VideoShutterView;
import com.cysavan.android.gpulumera.util.Util;
import com.cysavan.android.jni.ImageNativeLibrary;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Queue;

/**
 * The TargetApi annotation only tells lint to treat the calls here as API 17; it adds no runtime
 * version check.
 */
@TargetApi(17)
public class ActivityCameraInternal extends BaseCameraActivity implements ImageSaver.CameraCallback,
        GLView.GLViewListener {
    /*
     * Runs the camera screen: onCreate sets up a full-screen window, checks network and wake-lock
     * permissions, picks the capture mode from intent extras, loads preferences into AppConfig, then
     * builds the views and sends the first message. For a photo, pictureCallback takes the JPEG bytes
     * and restarts the preview. A chain then decodes the bytes into a mutable bitmap, wraps it in a
     * BitmapSet, crops it square and hands it to the observer from createSaveObserver. The beauty seek
     * bar sets the beautyFilter strength and saves it for each camera facing. The filter listener
     * swaps the shader, shows the filter name and saves the last filter per category. The saving and
     * processing flags, prefEditor and handler message MSG_HIDE_OVERLAY are shared by these callbacks.
     */

    /**
     * Holds the bitmaps for one capture. pictureCallback fills only the preview slot, leaves
     * original and thumbnail null, and sets enabled to false.
     *
     * Holds three bitmaps for one image, with an enabled flag that starts as true.
     *
     * Groups an original, preview and thumbnail bitmap. enabled starts true.
     *
     * Groups a full-size bitmap with its preview and thumbnail copies. The constructor's scaled
     * argument is stored as preview, and enabled starts true.
     *
     * Groups the bitmaps of one capture; onBitmapsCaptured always leaves thumbnail null, and
     * enabled starts true.
     *
     * Carries the three bitmaps of one capture; enabled defaults to true and is copied when
     * cropToSquare makes a new set.
     *
     * Holds three bitmap references exactly as given, with enabled defaulting to true. As a
     * non-static inner class, each instance also keeps a reference to this activity.
     *
     * Groups the full-size, preview and thumbnail bitmaps of one capture; enabled starts true.
     *
     * Groups three renditions of one image with a flag that starts out true.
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

    /**
     * Each constant answers isVideo itself, so callers branch on isVideo() rather than comparing
     * constants.
     *
     * Each constant says whether it captures video. The shutter listener and the FPS callback
     * check this before running any recording logic.
     *
     * Each mode reports through isVideo whether the shutter and countdown take the recording path.
     *
     * Each constant answers isVideo itself, and the click guards test that answer instead of
     * comparing constants. The lone semicolon ends the constant list before the abstract method.
     *
     * Each constant overrides isVideo, so callers branch on the mode without comparing constants.
     *
     * Each constant overrides isVideo, so adding a mode requires choosing its value.
     *
     * Each constant overrides isVideo(), so callers ask the mode through isVideo() rather than
     * comparing constants.
     *
     * Each constant answers isVideo itself; CAMERA is the only still mode.
     *
     * Each constant reports through isVideo whether the mode records video; only VIDEO_FROM_CAMERA
     * returns true.
     *
     * Distinguishes still capture from video capture. Each constant overrides isVideo, so callers
     * can branch on the boolean without listing the constants.
     *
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
        },

        ;

        public abstract boolean isVideo();
    }

    /**
     * How buildRecordInfo sizes the output: MULTIPLE_OF_OUTSIZE multiplies the preview size by the
     * grid, MIN_SIZE uses fixed 360 by 480 or 640 cells, and FIT_IN_OUTSIZE keeps the preview size
     * for the whole grid.
     */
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

    protected ScaleLinearLayout toolsLayout;
    protected TextView effectLabel;
    protected RotateImageView effectIcon;

    protected ScaleRotateImageView switchButton;
    protected ScaleRotateImageView cameraSwitchButton;
    protected RotateTextView countdownText;
    protected NumberSeekbar beautySeekBar;
    protected VerticalSeekBar brightnessSeekBar;

    protected GuideOverlayView gridOverlay;
    /**
     * Set to PAUSE when controls fade out and to RESUME when they fade back in.
     */
    protected VideoShutterView videoShutter;

    // Camera Fragment
    /**
     * Stays null until the filter panel is first shown, and a new instance is created each time
     * the panel opens.
     *
     * Reset before each capture and on every aspect-ratio change, but only when
     * isCameraHelperReady() reports it usable.
     */
    protected FilterFragment filterFragment = null;

    /**
     * Takes scale, translation and enabled state from the entry animation; its current
     * translationY is also the starting offset for the top and bottom panels' slide.
     */
    protected ScaleRelativeLayout topPanel;

    /**
     * The two modes are set separately: onCreate and applyPreferences can leave captureMode as
     * VIDEO_FROM_CAMERA while currentMode stays CAMERA. captureMode is the one the recording check
     * and filter analytics read.
     */
    protected CaptureMode currentMode = CaptureMode.CAMERA;
    // for tagging
    /**
     * Starts in CAMERA mode, so the FPS callback skips its timer and storage work until the mode
     * becomes a video mode.
     *
     * Decides whether the end of the countdown starts a recording or takes a picture, and whether
     * a 10 second timer is kept.
     *
     * Starts in photo mode; updateTooltipVisibility changes infoText only when the mode's
     * isVideo() is true.
     *
     * Starts as CAMERA. onPictureModeChanged reads it to choose the camera switch icon in each
     * aspect mode.
     */
    protected CaptureMode captureMode = CaptureMode.CAMERA;

    /**
     * Passed to showToast as the duration of the capture error toast in jpegObserver.
     *
     * Display time in milliseconds passed to every showToast call here.
     *
     * Display time passed to showToast when the CPU check fails.
     *
     * Duration value passed to every showToast call in this class.
     */
    private int toastDuration = 2000;
    private String outputSizeMbText;
    /**
     * Loaded from the "timer" preference and defaults to 0 when nothing is stored.
     *
     * Selected countdown length in seconds. resetCountdown reacts to 0, 3, 5 and 10. The value can
     * be replaced by the "timer" extra when the camera screen returns.
     *
     * Timer length in seconds, cycled by cycleTimer through 0, 3, 5, 10 and back to 0, and saved
     * under "timer". A value above 0 makes one button reset the countdown.
     *
     * Zero means capture right away; any other value is sent as arg1 of a handler message instead.
     *
     * Zero means the next shutter tap starts recording; any other value is forwarded as arg1 of a
     * MSG_COUNTDOWN message instead.
     */
    private int timerSeconds;
    /**
     * True from the commit of the filter fragment until its dismiss listener runs. Several click
     * branches close the panel only when this is set.
     */
    private boolean filterEnabled;
    /**
     * Created on the first timer tick that needs it and reused on every later tick.
     */
    private SimpleDateFormat dateFormatter;
    private Date elapsedDate;
    private ImageView gridIcon;
    /**
     * Faded by applyAlpha without any tag check, unlike the two labels.
     */
    private LetterSpacingTextView titleText2;
    private TextView infoText;
    private ImageView captureIcon;
    private ProgressBar progressBar;
    protected TextView labelText;
    protected TextView galleryLabel;
    private View blankView;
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
    /**
     * Target of the fade sets; hidePanel sets it and every direct child to GONE, and showPanel
     * sets them back to VISIBLE.
     */
    protected RelativeLayout cameraBarLayout;
    private RelativeLayout bottomPanel2;
    private ScaleRelativeLayout controlPanel;
    private View bottomView;
    private View bottomDividerView;
    private TextView countdownText2;
    /**
     * Copy of cameraIndex taken by saveCurrentState.
     *
     * Only read in the capture-start log line in this code.
     */
    private int captureIndex;
    private ScaleRotateImageView chooseButton;
    private int zeroFpsCount;
    /**
     * Time from earlier recording segments, added to the current segment's elapsed time.
     *
     * Used only when VideoConfig.useSystemClock() is true. On each pause, accumulatedRecordTime
     * grows by now minus recordStartTime, and on each resume recordStartTime is reset to now, so
     * pauses never count toward the total.
     */
    private long accumulatedRecordTime;
    /**
     * Counts FPS ticks in video mode so that the storage check runs only on some of them.
     */
    private int fpsTickCount;
    /**
     * When true, onPause skips stopping the preview and the camera engine.
     *
     * Set whenever a permission check fails for saving or video recording; it is only written
     * here.
     *
     * Cleared by both handleAction and onPermissionResult before any request-specific work.
     */
    private boolean permissionDenied;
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
            showToast(getString(com.facebook.R.string.Base_Widget_AppCompat_DropDownItem_Spinner), toastDuration, false);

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

    /**
     * With pendingThumbnailBitmap and pendingOriginalBitmap, holds the bitmaps of a save that was stopped
     * because storage permission was not fully granted.
     *
     * These three are the inputs to saveCapture on request 11; the save path and the permission
     * result both set them back to null afterwards.
     */
    private Bitmap pendingOriginalBitmap, pendingPreviewBitmap, pendingThumbnailBitmap;
    /**
     * Only ever cleared here, in onResumeFragments.
     */
    private boolean jpegInProgress = false;
    private ScaleRotateImageView captureButton;
    /**
     * While this ring is VISIBLE, onClickView ignores every tap.
     *
     * Progress ring that animateCaptureFeedback fills to 20 or 60 and completeProgress fills to
     * 100.
     */
    private ArcProgress progressRing;
    /**
     * Only read for the log line in removeCachedBitmap.
     *
     * Set when a captured bitmap arrives before windowReady; onWindowFocusChanged clears it and
     * restarts the engine once the window is ready.
     */
    private boolean resumePending = false;

    /**
     * Thumbnail of the last capture, grown in by animateCaptureFeedback and shrunk away when the
     * progress reaches 100.
     */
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
                            beautyFilter.setLevel(interpolate((int) progress, 0.0f, 1.0f));
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(StartPointSeekBar seekBar) {

            // Message MSG_HIDE_OVERLAY is removed when a drag starts and posted again with a delay of 1000 on
            // release. Its handling therefore happens one delay after the last touch ends, and
            // never during a drag.
            if (handler != null && handler.hasMessages(MSG_HIDE_OVERLAY)) {
                handler.removeMessages(MSG_HIDE_OVERLAY);
            }
        }

        @Override
        public void onStopTrackingTouch(StartPointSeekBar seekBar) {
            if (handler != null) {
                handler.sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, 1000);
            }

            if (prefEditor != null) {
                switch (seekBar.getId()) {
                    //@formatter:off
                    case R.id.beauty_seekbar:
                        // The level is stored per facing: "beautyLevel" for the front camera and
                        // "beautyLevelBack" for the back. If getCameraInfo throws, for example
                        // because cameraManager is null, the level falls back to "beautyLevel".
                        if (beautySeekBar != null && prefEditor != null) {
                            try {
                                if (cameraManager.getCameraInfo().isFront()) {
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
    /**
     * While this queue still holds segments, MSG_EMPTY_CONTENT hands off to consumeNextCommand
     * instead of finishing the video.
     *
     * Rebuilt from recordInfo.commands on every successful startCollage; consumeNextCommand
     * removes one command per call.
     */
    private Queue<CollageCommand> commandQueue;
    /**
     * Target maximum recording size in MB
     */
    private int targetMaxSizeMb;
    /**
     * Cleared once an auto-saved video has been registered and its message shown.
     *
     * recordingActive becomes true once the finish button stops a recording, and from then on
     * toggleRecording returns early. captureLocked also blocks toggleRecording, but nothing shown
     * sets it.
     */
    private boolean recordingActive;

    /**
     * Set when the camera screen returns RESULT_OK. onCameraReady consumes it by reopening the
     * camera after a delay.
     */
    private boolean reopenCamera = false;
    /**
     * Released when MSG_TOOLTIP_SHOW restores the shutter and controls.
     *
     * Cleared together with recordingActive when a pending countdown is cancelled by the back key
     * in video mode.
     *
     * Set by cancelRecording and checked on its entry, so a second cancel is ignored; no method in
     * this class clears it.
     */
    private boolean captureLocked;
    /**
     * Used as the recording clock when useSystemClock() is false. Its play time is saved into
     * pausedPlayTime on pause and restored on resume.
     */
    private ObjectAnimator progressAnimator;
    /**
     * Read as a millisecond timestamp; the timer updates only while it is above zero.
     */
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
            takingPicture = false;

            // With no data or no camera nothing is saved: the progress is ended, the preview
            // restarts if there is a controller, and saving is cleared before returning.
            if (data == null || camera == null) {
                completeProgress();

                if (cameraManager != null) {
                    cameraManager.startPreview();
                }

                saving = false;
                return;
            }

            // applyPreferences always sets restartPreviewOnCapture to true, so the preview
            // restarts here, before decoding begins.
            if (AppConfig.restartPreviewOnCapture && cameraManager != null) {
                cameraManager.startPreview();
            }

            // The first step emits the bytes, or null when the array is empty. The next step maps
            // them to a BitmapSet. The last call subscribes the observer returned by
            // createSaveObserver. Each step logs whether it runs on the main thread.
            c_2.a(new e_2<byte[]>() {
                @Override
                public void a(d_2<byte[]> emitter) throws Exception {
                    Logger.e("devlog 유음 create " + (Looper.getMainLooper().getThread() == Thread.currentThread()));

                    if (data != null && data.length != 0) {
                        emitter.a(data);
                    } else {
                        emitter.a(null);
                    }
                }
            }).a(new a.b.d.e<byte[], ActivityCameraInternal.BitmapSet>() {
                @Override
                public ActivityCameraInternal.BitmapSet a(byte[] bytes) throws Exception {
                    Logger.e("devlog 유음 change bytes -> bitmap " + (Looper.getMainLooper().getThread() == Thread.currentThread()));

                    try {
                        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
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

    /**
     * Created once, bound to countdownText, and reused by every tick's animator sets.
     */
    private ObjectAnimator bounceScaleX, bounceScaleY, growScaleX, growScaleY, fadeInAlpha, fadeOutAlpha;
    private float filterIntensity = 0;

    protected ScaleLinearLayout controlsLayout;

    private Animation fadeAnimation;

    /**
     * Reset to 0 whenever the album screen returns.
     *
     * Counts saves started in normal mode; incremented in saveCapture only when isImageCaptureIntent is
     * false.
     */
    private int captureCount = 0;

    /**
     * Reset to false when the fade animation starts. While it is true, the fade's end handler
     * leaves titleText visible and does not update its rotation layout.
     */
    private boolean animationCancelled = false;
    /**
     * Toggled and levelled in applyBeautyLevel from the saved per-camera preference.
     */
    private BeautyFilter beautyFilter;
    /**
     * Re-applied, together with its level, when the album screen returns.
     *
     * Holds the filter that was active when the album was opened, captured just before the filter
     * listener is removed.
     */
    private FilterItem savedFilter;
    /**
     * May be null, so prepareCapture checks it before every use; releaseFilterManager replaces the
     * instance.
     */
    private FilterController filterController;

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
    /**
     * When true, toggleRecording will not start a new recording through handleShutterClick,
     * although pausing and resuming still work.
     */
    private boolean isVideoPending = false;
    /**
     * When true, saveCapture skips the progress animation.
     *
     * Set to true when the progress ring's scale-in starts and to false when it ends.
     */
    private boolean progressRingAnimating = false;

    /**
     * When set, a finished video is returned to the caller as the activity result and the activity
     * finishes. If both this and isImageCaptureIntent are false, onDestroy ends the whole process.
     *
     * While isImageCaptureIntent or isVideoCaptureIntent is true, openAlbum does nothing. isImageCaptureIntent also
     * stops checkCpuArch, and isVideoCaptureIntent also stops saveCameraMode.
     *
     * isVideoCaptureIntent and isImageCaptureIntent both make the back key cancel the result and dim the top
     * panel; isImageCaptureIntent also switches saving to the last photo URI and makes onSaveResult set
     * RESULT_OK.
     *
     * If this or isVideoCaptureIntent is true, onCameraStatus shows its message for 2000 ms and then
     * finishes the activity instead of leaving it open with the controls disabled.
     */
    private boolean isImageCaptureIntent, isVideoCaptureIntent;

    /**
     * These sets have a fixed duration of 300, while fadeInSet2 and fadeOutSet2 are left unset
     * here.
     *
     * Shared fade sets with a 300 ms default; fadeOverlay adds their animators, and hidePanel
     * overwrites fadeOutSet's duration on every call.
     */
    private AnimatorSet fadeInSet = new AnimatorSet().setDuration(300);
    private AnimatorSet fadeOutSet = new AnimatorSet().setDuration(300);
    /**
     * Built anew on every countdown tick. resetCountdown cancels both sets, strips their listeners
     * and nulls them.
     */
    private AnimatorSet fadeInSet2;
    private AnimatorSet fadeOutSet2;
    /**
     * These sets hold the translationY slides built by slideAnimate.
     */
    private AnimatorSet slideInSet = new AnimatorSet().setDuration(300);
    private AnimatorSet slideOutSet = new AnimatorSet().setDuration(300);

    /**
     * A tension of 1.7 gives a visible overshoot; the decelerate factor of 3 slows the end more
     * sharply than defaultInterpolator's factor of 1.
     *
     * Tension 1.7 makes the slide-in pass its resting position and settle back.
     */
    private Interpolator overshootInterpolator = new OvershootInterpolator(1.7f);
    /**
     * Factor 3 slows down harder than the default and is used for the slide-out and fade-out.
     */
    private Interpolator decelerateInterpolator = new DecelerateInterpolator(3);

    /**
     * Factor 1 decelerate, used only for the fade-in of the camera bar.
     */
    private Interpolator defaultInterpolator = new DecelerateInterpolator();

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
        BaseActivity.PermissionResult permissionCheck = checkPermissions(permissions, 10);

        if (permissionCheck == BaseActivity.PermissionResult.ALL_GRANTED) {
            onPermissionsGranted();
        }

        if (getIntent() != null) {
            // isImageCaptureIntent comes from the image-capture extra and isVideoCaptureIntent from the
            // video-capture extra; without an intent both stay false.
            isImageCaptureIntent = getIntent().getBooleanExtra("isImageCaptureIntent", MediaStore.ACTION_IMAGE_CAPTURE.equals(getIntent().getAction()));
            AppConfig.lastPhotoUri = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            isVideoCaptureIntent = getIntent().getBooleanExtra("isVideoCaptureIntent", MediaStore.ACTION_VIDEO_CAPTURE.equals(getIntent().getAction()));
            AppConfig.isExternalIntent = isImageCaptureIntent || isVideoCaptureIntent;
        }

        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();

        // OpenGL ES 3.0 or newer
        AppConfig.supportsGles3 = configurationInfo.reqGlEsVersion >= 0x30000;

        isFirstResume = true;

        // Both modes are reset to CAMERA only when prefs exists; otherwise the field values
        // are kept.
        if (prefs != null) {
            currentMode = captureMode = CaptureMode.CAMERA;
        }

        // A video-capture intent comes first and forces video mode. An image-capture intent then
        // copies currentMode into captureMode. Otherwise a captureMode that is already video also
        // clears isFirstResume.
        if (isVideoCaptureIntent) {
            isFirstResume = false;

            currentMode = CaptureMode.VIDEO_FROM_CAMERA;
            captureMode = CaptureMode.VIDEO_FROM_CAMERA;
        } else if (isImageCaptureIntent) {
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
     * dereferences prefs and, on the downgrade path, prefEditor without null checks, so both
     * must already be set.
     */
    private void applyPreferences() {
        //capture method
        cameraFirst = prefs.getBoolean("isCameraFirst", true);

        // picture path
        AppConfig.photoDirPath = prefs.getString("imageSavePath", AppConfig.photoDir);

        // These two settings are forced to true whatever is stored.
        AppConfig.restartPreviewOnCapture = true;

        AppConfig.isSoundOn = true;

        // save original
        AppConfig.saveOriginal = prefs.getBoolean("isSaveOrig", false);

        // geo tag
        AppConfig.isGeoTag = prefs.getBoolean("isGeoTag", false);

        // flip
        if (AppConfig.flipByDefault) {
            // Only the default depends on AppConfig.flipByDefault; a stored value always wins.
            AppConfig.flipLeft = prefs.getBoolean("isFlipLeft", true);
        } else {
            AppConfig.flipLeft = prefs.getBoolean("isFlipLeft", false);
        }

        // quality
        int savedQuality = prefs.getInt("isPicQuality",
                AppConfig.Quality.NORMAL.ordinal());

        // Stored HIGH or MEDIUM becomes NORMAL on low-spec devices, and that downgrade is written
        // back. For example, a stored HIGH ordinal on a low-spec device saves NORMAL, so the next
        // launch reads NORMAL directly. Any other stored ordinal becomes NORMAL without a write.
        if (savedQuality == AppConfig.Quality.HIGH.ordinal()) {
            if (FileUtils.isLowSpecDevice()) {
                AppConfig.quality = AppConfig.Quality.NORMAL;
                prefEditor.putInt("isPicQuality", AppConfig.Quality.NORMAL.ordinal())
                        .apply();
            } else {
                AppConfig.quality = AppConfig.Quality.HIGH;
            }
        } else if (savedQuality == AppConfig.Quality.MEDIUM.ordinal()) {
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

        // Missing keys give -1 for both indices, 0 for the timer and false for isBrightnessShown.
        AppConfig.previewBlur = prefs.getInt("isPreviewBlur", -1);
        AppConfig.gridType = prefs.getInt("mGridType", -1);
        timerSeconds = prefs.getInt("timer", 0);
        AppConfig.isBrightnessShown = prefs.getBoolean("bright", false);

        // Without a video-capture intent, photo mode sets both fields to CAMERA. Video mode sets
        // captureMode to VIDEO_FROM_CAMERA but still resets currentMode to CAMERA.
        if (!isVideoCaptureIntent) {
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
                com.facebook.R.dimen.com_facebook_auth_dialog_header_background, new TextView[]{infoText});

        // The video mode goes back to its default on every create.
        VideoConfig.currentMode = VideoConfig.defaultMode;

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.INVISIBLE);

        centerPreviewIcon = (ImageView) findViewById(R.id.centerPreviewIcon);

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

    /*
     * Builds and wires the camera screen. It finds its views, points their clicks at this activity and
     * restores the beauty level and picture mode saved for the current camera. initViews must run
     * before the other methods, because they read the views and filters it sets up. While video is
     * being captured, the GLView FPS callback also runs the on-screen record timer and the storage
     * checks that send error messages to the handler. onResume2 records first-run date defaults,
     * slides the tool bars into place and switches the view mode.
     */
    /*
     * Camera activity that receives camera callbacks and GLView events. Most of its fields are views
     * that stay null until initViews has run.
     */

    protected ScaleRotateImageView overlayFlashIcon;

    protected ScaleLinearLayout filterBar;
    protected RotateImageView filterButton;
    protected RotateImageView filterIcon;
    protected TextView filterTitle;

    protected ScaleLinearLayout brightnessBar;
    protected RotateImageView rotateButton;
    private ImageView placeholderImage;
    private ImageView previewDividerImage;
    private String freeStorageText;
    private ImageView leftCornerIcon;
    private TextView leftLabel;
    private TextView rightLabel;
    private RelativeLayout flashLayout;
    private ImageView beautyIcon;
    /**
     * Cancelled and dropped by the back key while the series panel is visible.
     */
    private SeriesFragment seriesFragment;
    private TextView bottomInfoText;

    /**
     * Recording is allowed only when videoRecorder exists, the mode is a video mode and the recorder
     * reports ready. Because && stops early, videoRecorder is null-checked before it is used.
     */
    private VideoShutterView.ShutterListener videoShutterListener = new VideoShutterView.ShutterListener() {
        @Override
        public boolean isRecordable() {
            return videoRecorder != null && captureMode.isVideo() && videoRecorder.isRecorderReady();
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
        bottomPanel2 = (RelativeLayout) findViewById(R.id.bottomPanel2);
        bottomPanel2.findViewById(R.id.bottomPanelClose).setOnClickListener(this);
        bottomPanel2.findViewById(R.id.bottomPanelCancel).setOnClickListener(this);
        previewLayout = (RelativeLayout) findViewById(R.id.previewLayout);

        switchButton = (ScaleRotateImageView) bottomBar2.findViewById(R.id.btn_switch);
        switchButton.setOnClickListener(this);

        videoShutter = (VideoShutterView) bottomBar2.findViewById(R.id.btn_video_shutter);
        videoShutter.setOnClickListener(this);
        videoShutter.setOnVideoShutterListener(videoShutterListener);

        bottomPanel = (ScaleRelativeLayout) bottomBar2.findViewById(R.id.lowerlMenu);
        bottomPanel.setOnClickListener(this);
        gridIcon = (ImageView) bottomPanel.findViewById(R.id.labelRight);

        topPanel = (ScaleRelativeLayout) bottomBar2.findViewById(R.id.upperMenu);
        topPanel.setOnClickListener(this);
        leftCornerIcon = (ImageView) topPanel.findViewById(R.id.labelLeft);

        controlPanel = (ScaleRelativeLayout) bottomBar3.findViewById(R.id.controlPanel);
        controlPanel.setOnClickListener(this);
        captureIcon = (ImageView) controlPanel.findViewById(R.id.captureIcon);

        bottomLeftLayout = (RelativeLayout) findViewById(R.id.bottomLayoutLeft);

        overlayLayout = (RelativeLayout) findViewById(R.id.layerLayout);

        overlayFlashIcon = (ScaleRotateImageView) overlayLayout.findViewById(R.id.flashIcon);
        overlayFlashIcon.setOnClickListener(this);

        beautyIcon = (ImageView) overlayLayout.findViewById(R.id.betaIcon);

        captureButton = (ScaleRotateImageView) overlayLayout.findViewById(R.id.btn_capture);
        captureButton.setOnClickListener(this);

        leftLabel = (TextView) topPanel.findViewById(R.id.leftDot);
        leftLabel.setTag(true);

        rightLabel = (TextView) bottomPanel.findViewById(R.id.rightDot);
        rightLabel.setTag(true);

        layoutHelper
                .applyFont(FontManager.primaryFont, R.dimen.AppThemeMed, new TextView[]{leftLabel, rightLabel});

        switchButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_normal1n));
        cameraSwitchButton = (ScaleRotateImageView) findViewById(R.id.btn_studio);
        // If either fixed-UI flag is set, the studio switch is hidden and gets no click listener.
        // isImageCaptureIntent wins: it saves camera mode, and the CPU check runs only when just
        // isVideoCaptureIntent is set.
        if (isImageCaptureIntent || isVideoCaptureIntent) {
            cameraSwitchButton.setVisibility(View.GONE);
            Logger.info("movie setupgl-111 " + isVideoCaptureIntent + " " + isImageCaptureIntent);
            if (isImageCaptureIntent) {
                saveCameraMode();
            } else if (isVideoCaptureIntent) {
                checkCpuArch();
            }
        } else {
            cameraSwitchButton.setOnClickListener(this);
        }

        layoutHelper
                .applyFont(FontManager.primaryFont, R.dimen.AppThemeReg, new TextView[]{controlLabel});

        chooseButton = (ScaleRotateImageView) findViewById(R.id.btn_choose);
        chooseButton.setOnClickListener(this);

        titleText2 = (LetterSpacingTextView) controlPanel.findViewById(R.id.title2);
        layoutHelper.applyFont(FontManager.primaryFont, R.dimen.AppThemeMedBold, new TextView[]{titleText2});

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

        toolsLayout = (ScaleLinearLayout) findViewById(R.id.toolsLayout);
        toolsLayout.setOnClickListener(this);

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
        layoutHelper
                .applyTextStyle(FontManager.primaryFont, 1, com.facebook.R.dimen.com_facebook_auth_dialog_background,
                        new TextView[]{countdownText});
        resetCountdown();

        placeholderImage = (ImageView) findViewById(R.id.placeholderImage);
        brightnessSeekBar = (VerticalSeekBar) findViewById(R.id.brightnessSeekBar);
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Brightness reaches the filter only when the feature is enabled in AppConfig and
                // a FilterController exists, so moving the bar earlier does nothing.
                if (AppConfig.brightnessEnabled && filterController != null) {
                    filterController.setBrightness(progress);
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
        final int thumbMargin = (int) layoutHelper.getDimension(R.dimen.brightness_thumb_margin);
        brightnessSeekBar.setThumbOffset(thumbMargin);
        brightnessSeekBar.setPadding(thumbMargin, 0, thumbMargin, 0);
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
        // interpolate before it is applied.
        if (beautyLevel == 0) {
            beautyFilter.setEnabled(false);
        } else {
            beautyFilter.setEnabled(true);
            beautyFilter.setLevel(interpolate(beautyLevel, 0.0f, 1.0f));
        }

        beautySeekBar = (NumberSeekbar) findViewById(R.id.beauty_seekbar);
        beautySeekBar.setTypeface(FontManager.primaryFont);
        beautySeekBar.setFontSize(40);
        beautySeekBar.setOnSeekBarChangeListener(seekBarListener);
        beautySeekBar.setThumb(ContextCompat.getDrawable(this, R.drawable.sample_letter));
        beautySeekBar.setPeekDrawable(ContextCompat.getDrawable(this, R.drawable.sample_advanced_options));
        // The seek bar starts at the same level as the filter, and its zero position is labelled
        // "OFF", matching the level at which the filter is disabled.
        beautySeekBar.setValue(beautyLevel, true);
        beautySeekBar.setFontSize(layoutHelper.getScaledSize(11));
        beautySeekBar.setZero("OFF");
        beautySeekBar.setMagnetic(true);

        bottomInfoText = (TextView) findViewById(R.id.bottomInfo);
        layoutHelper
                .applyFont(FontManager.primaryFont, R.dimen.AppThemeMed, new TextView[]{bottomInfoText});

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
                    // zeroFpsCount counts ticks that report 0 fps and is only logged.
                    if (fps == 0) {
                        zeroFpsCount++;
                    }

                    // The timer text changes only while infoText is visible, recording is running
                    // and not paused, and a start time has been set.
                    if (infoText != null &&
                            infoText.getVisibility() == View.VISIBLE &&
                            videoRecorder != null && videoRecorder.isRecording() && !videoRecorder.isPaused() && recordStartTime > 0) {

                        if (elapsedDate == null) {
                            elapsedDate = new Date();
                        }

                        if (dateFormatter == null) {
                            dateFormatter = new SimpleDateFormat("hh:mm:ss");
                        }

                        // elapsed recording time is kept in elapsedDate
                        final long now = System.currentTimeMillis();
                        // This is the time elapsed since recordStartTime. For
                        // example, a start 10 000 ms ago plus 5 000 ms accumulated gives 15 000
                        // ms.
                        final long segmentElapsed = now - recordStartTime;
                        elapsedDate.setTime(segmentElapsed + accumulatedRecordTime);
                        // The parts are taken from the elapsed milliseconds, so every time zone
                        // shows the same text: 15 000 ms prints as 00:00:15.
                        final long elapsed = elapsedDate.getTime();
                        final String timeText = String.format("%02d:%02d:%02d", elapsed / 3600000,
                                elapsed / 60000 % 60, elapsed / 1000 % 60);
                        infoText.setText(timeText);
                    }

                    Logger.debug("mLeftMBStr:" + freeStorageText + ":mFPS0Count:" + zeroFpsCount);

                    // storage is checked on every fifth tick
                    if (fpsTickCount++ % 5 == 0) {
                        // Because the counter is incremented after the test, the check runs on
                        // ticks 0, 5, 10 and so on. Free space is measured on the video output
                        // directory and cut down to whole MB.
                        int freeStorage = (int) FileUtils.getAvailableSizeMB(new File(VideoConfig.collageDir));
                        freeStorageText = "" + freeStorage;
                        if (VideoConfig.hasOutputFile() && videoRecorder.isRecording()) {
                            // The output file size is turned from bytes into whole MB; 5 242 880
                            // bytes gives 5.
                            int outputSizeMb = (int) (FileUtils.getFileSize(VideoConfig.outputVideoPath) / 1024L / 1024L);
                            outputSizeMbText = "" + outputSizeMb;
                            // Low free space is tested first, so a single check sends at most one
                            // of the two error messages. The size-limit message is sent when the
                            // file's MB reaches targetMaxSizeMb.
                            if (freeStorage < VideoConfig.MIN_FREE_SPACE_MB) {
                                Logger.error("ERROR_STORAGE_INSUFFICIENT");
                                handler.sendEmptyMessage(MSG_ABORT);
                            } else if (outputSizeMb >= targetMaxSizeMb) {
                                Logger.error("ERROR_STORAGE_MAXSIZE_EXCEED");
                                handler.sendEmptyMessage(MSG_MAX_LENGTH);
                            }
                        }

                        // Debug mode sends one more message to the handler on each checked tick.
                        if (AppConfig.debugMode && handler != null) {
                            handler.sendEmptyMessage(MSG_STATS_UPDATE);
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
            pictureMode = PictureMode.values()[prefs.getInt("frontPicMode", PictureMode.PIC_4X3.ordinal())];
        } else {
            if ("sub6".equalsIgnoreCase("sub8")) {
                pictureMode = PictureMode.values()[prefs.getInt("rearPicMode", PictureMode.PIC_1X1.ordinal())];
            } else {
                pictureMode = PictureMode.values()[prefs.getInt("rearPicMode", PictureMode.PIC_FULL.ordinal())];
            }
        }

        // Only PIC_FULL is changed on devices without full-picture support: it becomes PIC_1X1 and
        // fullPicEnabled is cleared.
        if (!supportsFullPicture()) {
            if (pictureMode == PictureMode.PIC_FULL) {
                fullPicEnabled = false;
                pictureMode = PictureMode.PIC_1X1;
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
     * The icon is picked from pictureMode and the current captureMode field. The step that saves mode
     * or checks the CPU follows the mode argument.
     */
    private void applyMode(CaptureMode mode) {
        if (pictureMode == PictureMode.PIC_FULL) {
            cameraSwitchButton.setImageResource(
                    captureMode == CaptureMode.CAMERA ?
                            R.drawable.main_icon_cinemagraph2n :
                            R.drawable.btn_picsw2n_full_selecter
            );
        } else {
            cameraSwitchButton.setImageResource(
                    captureMode == CaptureMode.CAMERA ?
                            com.facebook.R.drawable.progress_bar :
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

        final String[] storagePermissions = new String[2];
        storagePermissions[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
        storagePermissions[1] = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        // The date work runs only when both read and write storage permissions are held.
        if (hasPermissions(storagePermissions)) {
            c_2.a(new e_2<Object>() {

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
                        long lastImageDate = prefs.getLong("lastImageDate2", -1);
                        long lastVideoDate = prefs.getLong("lastVideoDate2", -1);
                        if (lastImageDate == -1) {
                            if (prefs.getLong("defDate2", -1) == -1) {
                                final long current = System.currentTimeMillis() / 1000;
                                prefEditor.putLong("defDate2", current)
                                        .apply();
                            }
                        }
                        if (lastVideoDate == -1) {
                            if (prefs.getLong("defDate2", -1) == -1) {
                                final long current = System.currentTimeMillis() / 1000;
                                prefEditor.putLong("defDate2", current)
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
        slideAnimate(toolsLayout, modeButton.getY() - toolsLayout.getY());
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
        Logger.log("Robin", "onFirebaseRemoteConfigLoadComplete!! " + remoteFlag + " / " + isImageCaptureIntent + " / " + isVideoCaptureIntent);

        if (filterController != null) {
            filterController.reloadConfig();
        }
    }

    /**
     * Reports false while filterFragment is null.
     */
    protected boolean isOverlayVisible() {
        return filterFragment != null && filterFragment.isVisible();
    }

    protected boolean isSeriesPanelVisible() {
        return seriesFragment != null && seriesFragment.isVisible();
    }

    /**
     * Checks for a series update. If there is one, it shows a tinted "new" icon on beautyIcon, and
     * it refreshes the settings panel whenever that panel is visible.
     */
    private void checkSeriesUpdate() {
        SeriesFragment.checkUpdate(this, prefs, new SeriesFragment.SeriesUpdateListener() {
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
                if (seriesFragment != null && seriesFragment.isVisible()) {
                    seriesFragment.refresh();
                }
            }

            @Override
            public void onError(String message) {
                // Errors are only logged; the icon and the panel stay as they were.
                Logger.info("morgan series e : " + message);
            }
        });
    }

    /*
     * Camera screen logic that turns taps and flings into capture, recording, filter changes and
     * overlay handling, runs a per-second countdown through handler messages, and reacts to save,
     * recording and returning-screen events. The touch and fling handlers check shared base-class
     * state in a fixed order before acting: isBusy, the filter guide, settings, menu and overlay.
     * handleMessage is the hub. MSG_COUNTDOWN re-posts itself each second with arg1 lowered by one
     * until 0 fires the shot, and resetCountdown then rebuilds the timer UI from timerSeconds.
     * Lifecycle overrides stop the preview and cancel recording on pause, reopen the camera after the
     * camera screen returns, and restore the filter controller when the album screen returns.
     */
    /*
     * Extends the base camera activity by overriding its touch, fling, message and lifecycle hooks.
     * Most of the state read here is inherited rather than declared: isBusy, handler, videoRecorder,
     * cameraManager, actionGuide and the overlay flags.
     */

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
    /**
     * Message id posted to the inherited handler to hide the overlay; any queued copy is removed
     * on every overlay change, so at most one is ever pending.
     */
    private static final int MSG_HIDE_OVERLAY = 91001;
    private static final int MSG_CONSHOT_SAVED = 113;
    /**
     * Request codes matched in onActivityResult to decide which restore path runs.
     */
    private static final int REQUEST_CAMERA = 3848;
    private static final int REQUEST_CAMERA_ALBUM = 56;
    /**
     * Read when MSG_EMPTY_CONTENT is handled, for its timeline duration and its first segment's
     * path. That path needs at least one segment in recordInfo.commands, or get(0) throws.
     *
     * Static, so one value is shared by every instance; insertVideoRecord reads its size only when
     * both it and outSize are non-null.
     *
     * Static, so the latest layout built by startCollage is shared by every instance;
     * consumeNextCommand reads its useMediaCodec flag and getStatsText reads its outSize.
     */
    private static RecordInfo recordInfo;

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
            if (actionGuide.isApplied()) {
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
            if (filterFragment.isActive()) {
                return true;
            } else {
                filterFragment.deactivate();
                if (captureMode.isVideo() && videoRecorder != null && videoRecorder.isRecording() && videoRecorder.isPaused()) {
                    animateOverlay(true);
                }
                return false;
            }
        }
        // Under settings type 1, a tap either refreshes the overlay (isTouchShot false) or acts
        // as the shutter (isTouchShot true). Other types go straight to the base handler.
        if (cameraManager.getSettings().getType() == 1) {
            if (!isTouchShot) {
                if (isOverlayVisible() && filterFragment.isActive()) {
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
     * handleSwipeDown's value. Any exception leaves the result as it stood.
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
                        if (actionGuide != null && actionGuide.getAction() != null) {
                            if (actionGuide.getAction() == ActionGuide.CameraAction.CAMERA_SWITCH_FILTER) {
                                actionGuide.reset(true);
                            }
                            actionGuide.getAction().perform(ActionGuide.CameraAction.NEXT_FILTER);
                            if (actionGuide.isApplied()) {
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
                        if (actionGuide != null && actionGuide.getAction() != null) {
                            if (actionGuide.getAction() == ActionGuide.CameraAction.CAMERA_SWITCH_FILTER) {
                                actionGuide.reset(true);
                            }
                            actionGuide.getAction().perform(ActionGuide.CameraAction.PREVIOUS_FILTER);
                            if (actionGuide.isApplied()) {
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
                        if (actionGuide != null && actionGuide.getAction() != null) {
                            if (actionGuide.getAction() == ActionGuide.CameraAction.CAMERA_SHOW_FILTER) {
                                actionGuide.reset(true);
                            }
                            if (actionGuide.isApplied()) {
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
                        if (actionGuide != null && actionGuide.getAction() != null) {
                            if (actionGuide.getAction() == ActionGuide.CameraAction.CAMERA_CHANGE_CAMERA) {
                                actionGuide.reset(true);
                            }
                            if (actionGuide.isApplied()) {
                                panelOpen = false;
                            }
                        }
                        return false;
                    }
                    // The downward swipe ends in handleSwipeDown, whose return value becomes the
                    // fling's result.
                    result = handleSwipeDown();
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
    protected boolean handleSwipeDown() {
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
            if (actionGuide.isApplied()) {
                panelOpen = false;
            }
            return false;
        }
        if (settingsOpen) {
            setOverlayVisible(false, true);
            return false;
        }
        if (isOverlayVisible()) {
            if (filterFragment.isActive()) {
                return true;
            } else {
                filterFragment.deactivate();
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
     * redraws the timer button, label and number for timerSeconds.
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
            // Example: timerSeconds 3 gives a full-alpha filterBar, the 3-second icon and " 3 "
            // shown. Values other than 0, 3, 5 and 10 leave the controls untouched.
            switch (timerSeconds) {
                case 0:
                    filterBar.setAlpha(0.5f);
                    if (galleryLabel != null) {
                        galleryLabel.setText(getString(com.facebook.R.string.RtlUnderlay_Widget_AppCompat_ActionButton));
                    }
                    filterButton.setImageResource(com.facebook.R.drawable.search_src_text);
                    countdownText.setVisibility(View.GONE);
                    break;
                case 3:
                    filterBar.setAlpha(1.0f);
                    if (galleryLabel != null) {
                        galleryLabel.setText(getString(com.facebook.R.string.RtlOverlay_Widget_AppCompat_Search_DropDown));
                    }
                    filterButton.setImageResource(com.facebook.R.drawable.select_dialog_listview);
                    countdownText.setVisibility(View.VISIBLE);
                    countdownText.setText(" 3 ");
                    break;
                case 5:
                    filterBar.setAlpha(1.0f);
                    if (galleryLabel != null) {
                        galleryLabel.setText(getString(com.facebook.R.string.RtlOverlay_Widget_AppCompat_Search_DropDown_Icon1));
                    }
                    filterButton.setImageResource(com.facebook.R.drawable.shortcut);
                    countdownText.setVisibility(View.VISIBLE);
                    countdownText.setText(" 5 ");
                    break;
                case 10:
                    if (captureMode == CaptureMode.CAMERA) {
                        filterBar.setAlpha(1.0f);
                        if (galleryLabel != null) {
                            galleryLabel.setText(getString(com.camera.xiami.pro.R.string.TextAppearance_AppCompat_Headline));
                        }
                        filterButton.setImageResource(com.facebook.R.drawable.search_voice_btn);
                        countdownText.setVisibility(View.VISIBLE);
                        countdownText.setText(" 10 ");
                    } else {
                        // a 10 second timer is only offered for pictures
                        timerSeconds = 0;
                        filterBar.setAlpha(0.5f);
                        if (galleryLabel != null) {
                            galleryLabel.setText(getString(com.facebook.R.string.RtlUnderlay_Widget_AppCompat_ActionButton));
                        }
                        filterButton.setImageResource(com.facebook.R.drawable.search_src_text);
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
            filterIcon.setImageResource(com.facebook.R.drawable.right_icon);
        } else if (flashMode.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
            controlsLayout.setAlpha(1.0f);
            filterIcon.setImageResource(com.facebook.R.drawable.right_side);
        } else if (flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
            controlsLayout.setAlpha(1.0f);
            filterIcon.setImageResource(com.facebook.R.drawable.screen);
        }
    }

    private void applyFlashMode() {
        if (cameraManager.getSettings().getFilter() == null ||
                cameraManager.getSettings().getFilter() == null) {
            return;
        }
        if (cameraManager.getSettings() == null) {
            return;
        }
        // flashMode is applied only if the camera lists it among its supported modes. Otherwise
        // the camera keeps its current mode.
        if (cameraManager.getSettings().getFlashModes().contains(flashMode)) {
            cameraManager.getSettings().setFlashMode(flashMode);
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
        captureOrientation = deviceOrientation;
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
            case MSG_HIDE_OVERLAY: {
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

                VideoConfig.clipPath = recordInfo.commands.get(0).videoPath;

                File outputFile = new File(VideoConfig.outputVideoPath);

                Uri newUri = null;
                // The output file is registered with the content resolver only if it exists.
                // Otherwise newUri stays null.
                if (outputFile != null && outputFile.exists()) {
                    Logger.error("content resolve save!! : " + outputFile.getName());
                    newUri = insertVideoRecord(getContentResolver(), outputFile.getName(), outputFile.getName(), System.currentTimeMillis(), 0, outputFile.getPath(),
                            outputFile.length(), AppConfig.isGeoTag ? AppConfig.lastLocation : null);
                }

                // In fixed-UI mode the activity finishes whether or not a URI was produced, but
                // only a non-null URI is returned as RESULT_OK data.
                if (isVideoCaptureIntent) {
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
                        showToast(getString(com.facebook.R.string.TextAppearance_AppCompat_Display4), toastDuration, true);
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
                showToast((String) msg.obj, toastDuration, false);
                if (videoRecorder != null && videoRecorder.isRecording()) {
                    if (cameraManager != null && cameraManager.isReady()) {
                        videoRecorder.handleEvent(RecordEvent.CANCEL);
                    }
                }
                break;
            }
            // Abort, max length and error all finish the recording rather than cancel it.
            case MSG_ABORT: {
                showToast(getString(com.facebook.R.string.TextAppearance_AppCompat_Caption), toastDuration, false);
                if (videoRecorder != null && videoRecorder.isRecording()) {
                    if (cameraManager != null && cameraManager.isReady()) {
                        videoRecorder.handleEvent(RecordEvent.FINISH);
                    }
                }
                break;
            }
            case MSG_MAX_LENGTH: {
                showToast(getString(com.facebook.R.string.TextAppearance_AppCompat_Display1), toastDuration, false);
                if (videoRecorder != null && videoRecorder.isRecording()) {
                    if (cameraManager != null && cameraManager.isReady()) {
                        videoRecorder.handleEvent(RecordEvent.FINISH);
                    }
                }
                break;
            }
            case MSG_ERROR: {
                showToast(getString(com.facebook.R.string.TextAppearance_AppCompat_Display3), toastDuration, false);
                if (videoRecorder != null && videoRecorder.isRecording()) {
                    if (cameraManager != null && cameraManager.isReady()) {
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
                            cameraManager.openCamera();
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
        if (!cameraFirst || prefEditor == null) {
            return;
        }

        cameraFirst = false;
        prefEditor.putBoolean("isCameraFirst", cameraFirst).apply();

    }

    /**
     * The key is stored as true before the alert is shown, so the alert appears on only one run.
     */
    @Override
    protected void checkFirstAlert() {
        super.checkFirstAlert();
        if (!prefs.getBoolean("isFristAlertSetting3", false)) {
            prefEditor.putBoolean("isFristAlertSetting3", true).apply();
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
            if (cameraManager != null && cameraManager.isReady()) {
                stopPreview(true);
                cameraManager.stopCamera();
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
                if (cameraManager != null && !cameraManager.isReady()) {
                    try {
                        cameraManager.startPreviewInternal();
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
        if (!isImageCaptureIntent && !isVideoCaptureIntent) {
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
                    timerSeconds = intent.getIntExtra("timer", timerSeconds);
                }
                resetControls();
                reopenCamera = true;
                if (countdownTimer != null) {
                    countdownTimer.start();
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
                    filterController.setBrightness(brightnessSeekBar.getProgress());
                }
            }
            // Previewing is marked false. If the engine was closed meanwhile, it is reopened and
            // the preview restarted, with failures ignored.
            if (cameraManager != null) {
                cameraManager.setPreviewing(false);
                try {
                    if (!cameraManager.isOpened()) {
                        Logger.error("need to reopen camera and start preview");
                        cameraManager.openCamera();
                        cameraManager.startPreview();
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
        if (growScaleX == null) {
            growScaleX = ObjectAnimator.ofFloat(countdownText, "scaleX", 1f, 1.1f);
        }
        if (growScaleY == null) {
            growScaleY = ObjectAnimator.ofFloat(countdownText, "scaleY", 1f, 1.1f);
        }

        fadeInSet2.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // fade the number out again while the countdown is still running
                if (handler.hasMessages(MSG_COUNTDOWN)) {
                    fadeOutSet2 = new AnimatorSet();
                    fadeOutSet2.setDuration(350)
                            .playTogether(fadeOutAlpha, growScaleX, growScaleY);
                    fadeOutSet2.setStartDelay(300);
                    fadeOutSet2.start();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationStart(Animator animation) {

            }
        });
        fadeInSet2.setDuration(350)
                .playTogether(fadeInAlpha, bounceScaleX, bounceScaleY);
        fadeInSet2.start();
    }

    /*
     * Runs the camera screen: it turns taps on its controls into changes to timer, grid, flash,
     * brightness slider, filter panel and still/video mode, and saves each choice through prefEditor.
     * onClickView is the single entry point. It drops taps while input is locked, the progress ring
     * shows or a tutorial is up, and most branches also refuse while a video is recording or while
     * handler has MSG_COUNTDOWN queued. showFragment builds the filter, series and filter-test
     * fragments and wires their listeners back into filterController and filterEnabled.
     * toggleRecording starts, pauses and resumes recording, and switchViewMode swaps the shutter views
     * and the preview mode so that captureMode stays in step.
     */
    /*
     * Fields such as glView, cameraManager, prefEditor, handler, flashMode, inputLocked,
     * settingsOpen and fragmentTransaction are not declared here, so they are inherited; this class
     * only reads and drives them.
     */

    private int pausedPlayTime;
    /**
     * Receives the newly created controller whenever releaseFilterManager rebuilds filterController.
     */
    private FilterTestFragment filterTestFragment;

    /**
     * Moves the timer to the next step: 0→3, 3→5, 5→10, 10→0. Any other stored value is left as it
     * is but is still re-saved.
     */
    private void cycleTimer() {
        switch (timerSeconds) {
            case 0:
                timerSeconds = 3;
                break;
            case 3:
                timerSeconds = 5;
                break;
            case 5:
                timerSeconds = 10;
                break;
            case 10:
                timerSeconds = 0;
                break;
        }

        // The countdown is reset after each change so that a countdown in progress does not keep
        // the old length.
        resetCountdown();

        if (prefEditor != null) {
            prefEditor.putInt("timer", timerSeconds);
            prefEditor.apply();
        }
    }

    /**
     * Maps AppConfig.gridType to the grid overlay. -1 dims the icon to half alpha, sets
     * guidelines 0 and hides the grid; 0 and 1 show the grid with guidelines 1 and 2. Any other
     * index leaves the views untouched.
     */
    private void updateGrid() {
        // -1: off, 0 and 1: guideline types
        switch (AppConfig.gridType) {
            case -1:
                toolsLayout.setAlpha(0.5f);
                effectIcon.setImageResource(com.facebook.R.drawable.scrollIndicatorDown);
                if (effectLabel != null) {
                    effectLabel.setText(getString(com.facebook.R.string.RtlOverlay_Widget_AppCompat_Search_DropDown_Text));
                }
                gridOverlay.setGuidelines(0);
                gridOverlay.setVisibility(View.GONE);
                break;
            case 0:
                toolsLayout.setAlpha(1f);
                effectIcon.setImageResource(com.facebook.R.drawable.scrollIndicatorDown);
                gridOverlay.setGuidelines(1);
                gridOverlay.setVisibility(View.VISIBLE);
                break;
            case 1:
                toolsLayout.setAlpha(1f);
                effectIcon.setImageResource(com.facebook.R.drawable.scrollIndicatorUp);
                if (effectLabel != null) {
                    effectLabel.setText(getString(com.facebook.R.string.RtlOverlay_Widget_AppCompat_Search_DropDown_Icon2));
                }
                gridOverlay.setGuidelines(2);
                gridOverlay.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * AppConfig.isBrightnessShown acts here as the on/off state of the brightness slider. The slider
     * fades over 250 ms, and it is disabled when hidden so an invisible slider gets no drags.
     */
    private void updateBrightness() {
        if (AppConfig.isBrightnessShown) {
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
                    filterFragment = new FilterFragment();
                    filterFragment.setBeautyFilter(beautyFilter);
                    filterFragment.setFilterController(filterController);
                    filterFragment.setIntensity(filterIntensity);
                    // On dismiss the controller's panel flag, filterEnabled and the bottom margin
                    // are all reset together, so the click handlers see the panel as closed.
                    filterFragment.setOnDismissListener(new BaseFragment.OnDismissListener() {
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
                    filterFragment.setPanelAnimationListener(new BaseFragment.PanelAnimationListener() {
                        @Override
                        public void onOpenStart() {
                            runPreviewAnimation();
                            if (previewLayout != null && filterFragment != null) {
                                filterFragment.setPreviewLayout(previewLayout);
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
                    filterFragment.setOnReadyListener(new BaseFragment.OnReadyListener() {
                        @Override
                        public void onReady() {
                            if (filterFragment != null) {
                                if (layoutHelper == null) {
                                    layoutHelper = AppLayoutHelper.getInstance(ActivityCameraInternal.this);
                                }

                                if (filterController == null) {
                                    filterController = FilterController.getInstance(ActivityCameraInternal.this);
                                }

                                if (filterController != null && filterController.getCurrentFilter() != null && filterFragment != null) {
                                    filterFragment.selectFilter(filterController.getCurrentFilter().getFilterId(), true);
                                }
                            }

                        }
                    });
                    // The controller is told the panel is open before the commit, and
                    // filterEnabled is set right after it.
                    if (filterController != null) {
                        filterController.setPanelOpen(true);
                    }
                    fragmentTransaction.replace(2131230966, filterFragment, tag);
                    fragmentTransaction.commitAllowingStateLoss();
                    filterEnabled = true;
                }
                break;
            case "frag_series":
                seriesFragment = new SeriesFragment();
                fragmentTransaction.replace(2131230849, seriesFragment, tag);
                fragmentTransaction.commitAllowingStateLoss();
                break;
            case "frag_filter_test":
                filterTestFragment = new FilterTestFragment();
                filterTestFragment.setFilterController(filterController);
                // Ids 999 and the three listed resource ids all lead to the same action: releasing
                // the filter manager.
                filterTestFragment.setOnButtonClickListener(new FilterTestFragment.OnButtonClickListener() {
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
                fragmentTransaction.replace(2131230848, filterTestFragment, tag);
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
        if (isFilterShown()) {
            // panelOpen is cleared only when dismiss() reports success, but the tap is
            // consumed either way.
            if (actionGuide.dismiss()) {
                panelOpen = false;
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
                if (captureMode.isVideo() && videoRecorder != null && videoRecorder.isRecording()) {
                    break;
                }

                AppConfig.isBrightnessShown = !AppConfig.isBrightnessShown;

                updateBrightness();

                if (prefEditor != null) {
                    prefEditor.putBoolean("bright", AppConfig.isBrightnessShown);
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
                if (timerSeconds > 0) {
                    resetCountdown();
                }
                cancelCurrentRecording();
                break;
            }
            case 2131230784: {
                // && binds tighter than ||, so this stops when video is recording or when
                // cameraManager is null.
                if (captureMode.isVideo() && videoRecorder != null && videoRecorder.isRecording() || cameraManager == null) {
                    break;
                }

                try {
                    // The front camera toggles off↔torch, and the back camera cycles
                    // off→auto→torch→off. For example, a back camera (facing 0) on "auto" moves to
                    // "torch" and is saved as "flash_0". Any other mode string stays unchanged.
                    if (cameraManager.getCameraInfo().isFront()) {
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
                if (captureMode.isVideo() && videoRecorder != null && videoRecorder.isRecording() && !videoRecorder.isPaused()) {
                    break;
                }

                if (handler != null && handler.hasMessages(MSG_COUNTDOWN)) {
                    break;
                }
                if (!isOverlayVisible()) {
                    showFragment("frag_filter", false);
                } else {
                    filterFragment.close();
                }
                break;
            }
            // Closes an open filter panel first, then opens the album and asks for storage
            // permission.
            case 2131230786: {
                if (isOverlayVisible() && filterEnabled) {
                    filterFragment.close();
                }
                openAlbum(true);
                break;
            }
            case 2131230787: {
                if (captureMode.isVideo() && videoRecorder != null && videoRecorder.isRecording()) {
                    break;
                }

                // Grid steps are -1→0→1→-1, and the new value is saved under "mGridType".
                switch (AppConfig.gridType) {
                    case -1:
                        AppConfig.gridType = 0;
                        break;
                    case 0:
                        AppConfig.gridType = 1;
                        break;
                    case 1:
                        AppConfig.gridType = -1;
                        break;
                }

                updateGrid();

                if (prefEditor != null) {
                    prefEditor.putInt("mGridType", AppConfig.gridType);
                    prefEditor.apply();
                }
                break;
            }
            case 2131230790: {
                if (handler != null && handler.hasMessages(MSG_COUNTDOWN)) {
                    break;
                }
                if (captureMode.isVideo() && videoRecorder != null && videoRecorder.isRecording()) {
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
                    handler.postDelayed(new Runnable() {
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
                            filterFragment.close();
                        }
                    }

                    if (settingsOpen) {
                        closeSettings();
                    }

                    prepareShutter();

                    onShutterPressed();

                    if (!isPictureTaking()) {
                        prepareCapture();
                    }
                }
                break;
            }
            case 2131230803: {
                if (captureMode.isVideo() && videoRecorder != null && videoRecorder.isRecording()) {
                    break;
                }

                if (handler != null && handler.hasMessages(MSG_COUNTDOWN)) {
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
                if (captureMode.isVideo() && videoRecorder != null && !videoRecorder.isRecording()) {
                    break;
                }
                cancelCurrentRecording();
                break;
            }
            case 2131230806: {
                Logger.e("robin click : " + controlPanel.isEnabled());
                // Finishes a recording only while one is in progress and the camera is open. It
                // fades out the info text, restores the hidden UI if hideUiOnRecording is set, and
                // sets recordingActive so that toggleRecording ignores later taps.
                if (cameraReady && videoRecorder.isRecording()) {
                    if (cameraManager != null) {
                        if (cameraManager.isOpened()) {
                            videoRecorder.handleEvent(RecordEvent.FINISH);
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
                    filterFragment.close();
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
            filterFragment.close();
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
        if (captureMode.isVideo() && videoRecorder != null && videoRecorder.isRecording()) {
            animateBottomPanel(true);
            return;
        }

        if (isImageCaptureIntent || isVideoCaptureIntent) {
            return;
        }

        if (handler != null && handler.hasMessages(MSG_COUNTDOWN)) {
            return;
        }

        final String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (requestPermission) {
            if (checkPermissions(permissions, 12) != BaseActivity.PermissionResult.ALL_GRANTED) {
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
        // any video mode ("fromVideo"). The result comes back with REQUEST_CAMERA_ALBUM.
        if (captureMode == CaptureMode.CAMERA) {
            i.putExtra("isFromCamera", true);
        } else {
            i.putExtra("fromVideo", true);
        }
        startActivityForResult(i, REQUEST_CAMERA_ALBUM);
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
        if (isImageCaptureIntent) {
            return;
        }
        String abi = "";
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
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
            showToast(getString(com.facebook.R.string.TextAppearance_AppCompat_Display2), toastDuration, false);
        } else if (handler == null || !handler.hasMessages(MSG_COUNTDOWN)) {
            switchViewMode(false, true);
        }
    }

    /**
     * Returns to the still-image view and saves the mode's enum name, such as "CAMERA", under
     * "isLastCameraMode". It does nothing during a recording, with the overlay showing, with
     * MSG_COUNTDOWN queued or with isVideoCaptureIntent set.
     */
    private void saveCameraMode() {
        if (captureMode.isVideo() && videoRecorder != null && videoRecorder.isRecording()) {
            return;
        }

        if (isOverlayVisible()) {
            return;
        }

        if (handler != null && handler.hasMessages(MSG_COUNTDOWN)) {
            return;
        }

        if (isVideoCaptureIntent) {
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

        final String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

        if (requestPermission) {
            if (checkPermissions(permissions, 4) != BaseActivity.PermissionResult.ALL_GRANTED) {
                permissionDenied = true;
                return;
            }
        }

        if (recordingActive || captureLocked || videoRecorder == null) {
            return;
        }

        if (!videoRecorder.isRecorderReady()) {
            Logger.e("video isn't ready recording not yet");
            return;
        }

        if (videoRecorder.isRecording()) {
            // The pause state is read again after togglePause, so the branch below follows the new
            // state and not the old one.
            videoRecorder.togglePause();

            Logger.e("shot paused2 " + videoRecorder.isPaused());

            if (videoRecorder.isPaused()) {
                // Pausing with the system clock, for example a start at 10000 ms and a pause at
                // 13500 ms, adds 3500 ms to accumulatedRecordTime. Without it, the blink
                // animator's position is saved and the animator is stopped.
                if (!VideoConfig.useSystemClock()) {
                    if (progressAnimator != null && progressAnimator.isRunning()) {
                        pausedPlayTime = (int) progressAnimator.getCurrentPlayTime();
                        progressAnimator.cancel();
                    }
                } else {
                    accumulatedRecordTime += (System.currentTimeMillis() - recordStartTime);
                }
                // paused
                fadeInControls();

                fadeOutImage(com.camera.xiami.pro.R.drawable.message, placeholderImage);
            } else {
                // Resuming either restarts the animator from the saved position or sets a new
                // start time, so that the time spent paused is not counted.
                if (!VideoConfig.useSystemClock()) {
                    if (progressAnimator != null) {
                        progressAnimator.setCurrentPlayTime(pausedPlayTime);
                        progressAnimator.start();
                    }
                } else {
                    recordStartTime = System.currentTimeMillis();
                }
                // resumed
                hideTopControls();

                fadeOutImage(com.facebook.R.drawable.icon_group, placeholderImage);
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
     * A true stillMode shows switchButton and puts the preview into STILL_IMAGE mode. A false
     * one hides switchButton, shows the video shutter and puts the preview into VIDEO mode.
     * withAnimation picks between a 500 ms alpha fade and an instant change through
     * setViewsVisible.
     */
    private void switchViewMode(boolean stillMode, boolean withAnimation) {
        if (stillMode) {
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

            if (glView != null) {
                glView.setDisablePreview(false);
                glView.setPreviewMode(PreviewView.PreviewMode.STILL_IMAGE);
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

            if (glView != null) {
                glView.setDisablePreview(false);
                glView.setPreviewMode(PreviewView.PreviewMode.VIDEO);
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
        if (actionGuide != null && actionGuide.getAction() == ActionGuide.CameraAction.CAMERA_CHANGE_CAMERA) {
            actionGuide.dismiss();
        }

        if (captureMode != null) {
            if (captureMode.isVideo()) {
                if (videoShutter != null) {
                    videoShutter.setTouchAnimation(true);
                }
            }
        }
    }

    /*
     * Runs a still capture from the camera screen, applies the stored beauty level for the active
     * camera, sizes the preview bars and panels, and plays a short flash on the centre icon.
     * prepareCapture saves the filter state, records the shot, then either calls takePicture at once
     * or posts a handler message carrying timerSeconds. takePicture guards on takingPicture, then
     * picks one of two paths: a preview-frame grab with this activity as the callback, or a camera
     * picture callback. Both paths end at shutterObserver. Bitmaps from onBitmapsCaptured are cropped
     * to a square and passed to createSaveObserver().
     */

    /**
     * layoutPreview stores a pixel height here and applies it as the height of
     * bottomView.
     */
    private float bottomViewHeight = 0.0F;

    /**
     * Order matters: the filter state is saved before the shot event is sent, and both happen
     * before the picture is requested or deferred.
     */
    private void prepareCapture() {
        boolean needSaveBaseFilter = false;

        // Video captures skip the whole filter-state block and go straight to the shot event.
        if(!captureMode.isVideo()) {
            try {
                if (filterController != null) {

                    filterController.updateState();
                    FilterItem filter = filterController.getCurrentFilter();

                    if (filter != null){
                        // Any filter other than the default marks the state for saving, done by
                        // saveFilterState(false) after the lookup.
                        if(!filter.isDefault())
                            needSaveBaseFilter = true;

                        if (!filterController.hasFilter(Integer.valueOf(filter.getFilterId())) && filterController.getFilters() != null) {
                            int idx = filterController.getFilters().indexOf(filter);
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

        if(filterController != null) {
            // The shot event and the capture log are sent only when a controller exists; the label
            // is "Unknown" when captureMode is null, otherwise "Video" or "Camera".
            filterController.onEvent(FilterManager.Event.SHOT);
            logCapture(captureMode==null?"Unknown":(captureMode.isVideo()?"Video":"Camera"));
        }

        // take the picture now, or let the handler take it later
        if(timerSeconds == 0) {
            // Sets the focus view's state before takePicture, skipped when there is no focus view.
            if (focusView != null) focusView.setFocusState(300);
            takePicture();
        } else {
            // The hasMessages check keeps at most one MSG_COUNTDOWN queued, so a second request
            // while one waits is dropped; for example timerSeconds 3 queues what=MSG_COUNTDOWN, arg1=3.
            if(handler != null && !handler.hasMessages(MSG_COUNTDOWN)) {
                Message msg = Message.obtain();
                msg.what = MSG_COUNTDOWN;
                msg.arg1 = timerSeconds;

                handler.sendMessage(msg);
            }
        }
    }

    public boolean isPictureTaking() {
        return takingPicture;
    }

    /**
     * The filter panel exists and is on the screen.
     */
    private boolean isCameraHelperReady() {
        return filterFragment != null && filterFragment.isAdded();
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
            filterFragment.reset();
        }

        // Both flags are set before dispatch, so a repeated call returns at the first check until
        // takingPicture is cleared when the capture's data arrives.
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
        boolean usePreviewFrame = AppConfig.forcePreviewCapture || AppConfig.cameraLevel > AppConfig.cameraLevelLimit
                || (AppConfig.quality == AppConfig.Quality.NORMAL);

        try {
            if (!cameraManager.getCameraInfo().isFront()) {
                // On the back camera, devices matched by Util.isSolPrimeDevice() are also moved to
                // the preview-frame path.
                if (Util.isSolPrimeDevice()) usePreviewFrame = true;
            }
        } catch (Exception ex) {
            // keep the choice made above
        }

        // Current state is saved once, before either path, so both capture routes see the same
        // saved settings.
        saveCurrentState();

        if(usePreviewFrame) {
            // Preview-frame path: this activity is handed to capturePreviewFrame as the callback,
            // together with the capture mode, its options, the camera facing and the flip flag.
            c_2.a(new e_2<Object>() {
                @Override
                public void a(d_2<Object> emitter) {
                    // Stays false for the front camera or when camera info can't be read; on the
                    // back camera it follows AppConfig.flipBackCapture.
                    boolean needFliped = false;
                    try {
                        if (!cameraManager.getCameraInfo().isFront()) needFliped = AppConfig.flipBackCapture;

                    } catch (Exception e) {
                        // no flip when the camera state can't be read
                    }

                    Logger.e("quill capture start " + cameraManager.getCameraInfo().getCameraId() + " " + captureIndex + " " + needFliped);
                    cameraManager.capturePreviewFrame(ActivityCameraInternal.this, AppConfig.previewCaptureMode,
                            AppConfig.previewCaptureOptions, !cameraManager.getCameraInfo().isFront(), needFliped);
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
        // filterController must be non-null on entry, because release is called without a check.
        // setupFilterPipeline has to recreate filterController before filterTestFragment is handed it, or
        // filterTestFragment would receive null.
        Logger.e("morgan loading");

        filterController.release(false, true);
        FilterController.unregister(this);
        filterController = null;

        setupFilterPipeline();

        if(filterTestFragment != null) {
            filterTestFragment.setFilterController(filterController);
        }
    }

    @Override
    protected void applyAspectRatio() {
        // The switch reads pictureMode after the superclass call and moves to the next mode: 1X1
        // to 4X3, 4X3 to FULL (or back to 1X1 without fullPicEnabled), and FULL to 1X1. For
        // example, with fullPicEnabled false the modes alternate 1X1, 4X3, 1X1. Any other value
        // is left unchanged.
        super.applyAspectRatio();

        if(isCameraHelperReady()) filterFragment.reset();

        switch(pictureMode) {
            case PIC_1X1:
                setPictureMode(PictureMode.PIC_4X3);
                break;

            case PIC_4X3:
                if(fullPicEnabled)
                    setPictureMode(PictureMode.PIC_FULL);
                else
                    setPictureMode(PictureMode.PIC_1X1);
                break;

            case PIC_FULL:
                setPictureMode(PictureMode.PIC_1X1);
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
        if(cameraManager != null && (cameraManager.getCameraInfo() != null && !cameraManager.getCameraInfo().isFront())) {
            int beautyLevel = prefs.getInt("beautyLevelBack", 0);
            if (!prefs.contains("beautyLevelBack")) {
                beautyLevel = 0;
            }
            if (beautyLevel == 0) {
                beautyFilter.setEnabled(false);
            } else {
                beautyFilter.setEnabled(true);
                beautyFilter.setLevel(interpolate(beautyLevel, 0f, 1f));
            }
            beautySeekBar.setValue(beautyLevel, true);
        } else if(cameraManager != null && cameraManager.getCameraInfo() != null && cameraManager.getCameraInfo().isFront()) {
            int beautyLevel = prefs.getInt("beautyLevel", 3);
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
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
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
            layoutHelper.applyFont(FontManager.secondaryFont, 2131099826, new TextView[]{titleText});

            // Reapplies margins and paddings from dimension resources; one padding value is shared
            // by leftTopView, chooseButton, leftMiddleView and rightTopView.
            if(layoutHelper.isResizeRequired()) {
                Logger.e("morgan is need resize");

                // adjust layout margin
                ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) switchButton.getLayoutParams();
                int margin = (int)layoutHelper.getDimension(2131099831);
                lp2.setMargins(margin, margin, margin, margin);
                switchButton.setLayoutParams(lp2);

                lp2 = (ViewGroup.MarginLayoutParams) videoShutter.getLayoutParams();
                margin = (int)layoutHelper.getDimension(2131099831);
                lp2.setMargins(margin, margin, margin, margin);
                videoShutter.setLayoutParams(lp2);

                margin = (int)layoutHelper.getDimension(2131099832);
                lp2 = (ViewGroup.MarginLayoutParams) leftLabel.getLayoutParams();
                lp2.topMargin = margin;
                leftLabel.setLayoutParams(lp2);

                lp2 = (ViewGroup.MarginLayoutParams) rightLabel.getLayoutParams();
                lp2.topMargin = margin;
                rightLabel.setLayoutParams(lp2);

                lp2 = (ViewGroup.MarginLayoutParams) titleText2.getLayoutParams();
                lp2.topMargin = margin;
                titleText2.setLayoutParams(lp2);

                margin = (int)layoutHelper.getDimension(2131099824);
                lp2 = (ViewGroup.MarginLayoutParams) leftTopView.getLayoutParams();
                lp2.topMargin = margin;
                lp2.leftMargin = margin;
                leftTopView.setLayoutParams(lp2);

                int padding = (int)layoutHelper.getDimension(2131099819);
                leftTopView.setPadding(padding, padding, padding, padding);

                lp2 = (ViewGroup.MarginLayoutParams) chooseButton.getLayoutParams();
                margin = (int)layoutHelper.getDimension(2131099824);
                lp2.topMargin = margin;
                lp2.leftMargin = margin;
                chooseButton.setLayoutParams(lp2);

                chooseButton.setPadding(padding, padding, padding, padding);

                lp2 = (ViewGroup.MarginLayoutParams) cameraBarLayout.getLayoutParams();
                margin = (int)layoutHelper.getDimension(2131099832);
                lp2.leftMargin = margin;
                cameraBarLayout.setLayoutParams(lp2);

                lp2 = (ViewGroup.MarginLayoutParams) leftMiddleView.getLayoutParams();
                margin = (int)layoutHelper.getDimension(2131099824);
                lp2.topMargin = margin;
                leftMiddleView.setLayoutParams(lp2);

                leftMiddleView.setPadding(padding, padding, padding, padding);

                lp2 = (ViewGroup.MarginLayoutParams) rightTopView.getLayoutParams();
                margin = (int)layoutHelper.getDimension(2131099824);
                lp2.topMargin = margin;
                lp2.rightMargin = margin;
                rightTopView.setLayoutParams(lp2);

                rightTopView.setPadding(padding, padding, padding, padding);

                int sidePadding = (int) layoutHelper.getDimension(com.facebook.R.dimen.com_facebook_button_send_background);
                margin = (int) layoutHelper.getDimension(2131099824);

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
            bottomViewHeight = AppConfig.screenSize.y - sideWidth - AppConfig.topBarHeight;

            BaseContext.setViewHeight((int)bottomViewHeight, bottomView);
            BaseContext.setViewHeight((int) layoutHelper.getDimension(2131099894), brightnessSeekBar);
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
        takingPicture = false;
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

    /*
     * Camera activity logic that takes captured bitmaps through cropping, resizing and saving, and
     * handles hardware keys, back navigation and the save callbacks. cropToSquare can center-crop a
     * BitmapSet to a square after resizeIfLarge shrinks oversized bitmaps, and the observer built by
     * createSaveObserver crops full-screen captures before passing them to saveBitmaps. saveBitmaps
     * checks storage permission, may queue the preview on glView with a computed rotation, and calls
     * saveCapture, which gives everything to the ImageSaver singleton with this activity as its
     * CameraCallback. The callback methods onPictureSaved and onSaveResult clear the shared saving,
     * savePending and processing flags, release bitmaps and, in onSaveResult, set the activity result
     * and finish. The processing flag also blocks the volume and camera keys, so every success and
     * failure path here resets it.
     */

    /**
     * Used as a rotation in degrees (90 and 270 are checked) when the preview is queued on glView.
     */
    private int captureOrientation;

    /**
     * Builds the observer for a finished BitmapSet: a_ crops full-screen captures and saves them,
     * a(Throwable) resets the save state and shows an error toast, and e_ clears processing only
     * for an external intent that is previewing.
     */
    private g_2<BitmapSet> createSaveObserver(){

        return new g_2<BitmapSet>() {
            @Override
            public void a(a.b.b.b_2 disposable) {
                Logger.e("tovi onSubscribe : " + disposable.b() + " " + (Looper.getMainLooper().getThread() == Thread.currentThread()));
            }

            @Override
            public void a_(BitmapSet bitmapSet) {
                Logger.e("tovi onNext : " + (bitmapSet != null) + " " + (Looper.getMainLooper().getThread() == Thread.currentThread()));
                // A null set is sent to this same observer's error handler, so the flags are reset
                // and the error toast is shown instead of saving.
                if (bitmapSet == null) {
                    a(new Exception("No Data"));
                } else {
                    if(pictureMode== PictureMode.PIC_FULL){
                        // Scale between the screen height (status bar included) and previewScale.
                        // Example: screen height 1920 plus status bar 80 over previewScale 2500
                        // gives a ratio of 0.8.
                        float ratio = (float)(AppConfig.screenSize.y + AppConfig.statusBarHeight)/(float) previewScale;
                        int originHeight = 0, originWidth = 0;
                        if(bitmapSet.preview != null && !bitmapSet.preview.isRecycled()){

                            // With ratio 0.8, a 1080x1440 preview gives a target height of
                            // 1440/0.8 = 1800 and, for NORMAL quality, a width of 1080/0.8 = 1350;
                            // other qualities multiply instead, giving 864.
                            originHeight = (int)((float)bitmapSet.preview.getHeight()/ratio);

                            if(AppConfig.quality == AppConfig.Quality.NORMAL){
                                originWidth = (int)((float)bitmapSet.preview.getWidth()/ratio);
                            } else {
                                originWidth = (int)((float)bitmapSet.preview.getWidth()*ratio);
                            }

                            Bitmap bm = cropCenter(bitmapSet.preview, originWidth, originHeight);
                            // The source is recycled right after cropping (unless cropCenter returned
                            // it as it is), so bitmapSet.preview must point to the result from here on.
                            if (bm != bitmapSet.preview) bitmapSet.preview.recycle();
                            bitmapSet.preview = bm;
                        }
                        // The original bitmap gets the same ratio on its own dimensions, so its
                        // crop follows its own size and not the preview's.
                        if(bitmapSet.original != null && !bitmapSet.original.isRecycled()){
                            originHeight = (int)((float)bitmapSet.original.getHeight()/ratio);
                            if(AppConfig.quality == AppConfig.Quality.NORMAL){
                                originWidth = (int)((float)bitmapSet.original.getWidth()/ratio);
                            } else {
                                originWidth = (int)((float)bitmapSet.original.getWidth()*ratio);
                            }

                            Bitmap bm = cropCenter(bitmapSet.original, originWidth, originHeight);
                            if (bm != bitmapSet.original) bitmapSet.original.recycle();
                            bitmapSet.original = bm;

                        }
                    }
                    // enabled is passed as shouldCallBack, which decides whether the preview is
                    // also queued on glView.
                    saveBitmaps(bitmapSet.original, bitmapSet.preview, bitmapSet.thumbnail, bitmapSet.enabled);
                    animateCaptureFeedback(bitmapSet.preview);
                    // Completion is called directly from a_ after the save has been started, not
                    // after it finishes.
                    e_();
                }
            }

            @Override
            public void a(Throwable e) {
                Logger.e("tovi onError : " + (Looper.getMainLooper().getThread() == Thread.currentThread()));
                if(e != null)Logger.e("tovi onError detail : " + e.getMessage());
                // Every failure hides the progress and clears saving and processing, so the keys
                // respond again.
                completeProgress();
                saving = false;
                processing = false;
                MemoryUtil.cleanUp();
                showToast(getString(com.facebook.R.string.Base_Widget_AppCompat_DrawerArrowToggle_Common), toastDuration, false);
            }

            @Override
            public void e_() {
                Logger.e("tovi onComplete " + (Looper.getMainLooper().getThread() == Thread.currentThread()));
                if (AppConfig.isExternalIntent && AppConfig.isPreviewing) {
                    processing = false;
                }
            }
        };
    }
    /**
     * Shrinks both bitmaps if they are too large and, in PIC_1X1 mode, center-crops them to a
     * square; the returned set always has a null thumbnail. In other modes only the resize
     * applies. The preview must not be null in PIC_1X1 mode, because its sizes drive the crop.
     */
    private BitmapSet cropToSquare(BitmapSet bitmapSet){
        Bitmap originalBitmap;

        originalBitmap = resizeIfLarge(bitmapSet.original);

        Bitmap previewBitmap = resizeIfLarge(bitmapSet.preview);

        if (pictureMode == PictureMode.PIC_1X1) {
            if ( previewBitmap.getWidth() > previewBitmap.getHeight() ) {
                // Half of the extra width is cut from each side. Example: a 1600x1200 preview
                // gives w = 200, so the source rect is 200..1400 across the full height and the
                // result is 1200x1200.
                int w = (int)((float) (previewBitmap.getWidth() - previewBitmap.getHeight()) / 2F);

                if (originalBitmap != null && !originalBitmap.isRecycled()) {
                    // The offset comes from the preview's dimensions, while the square side comes
                    // from the original's own height.
                    Bitmap originalSquare = Bitmap.createBitmap(originalBitmap.getHeight(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(originalSquare);
                    Rect src = new Rect(w, 0, originalBitmap.getWidth()-w, originalBitmap.getHeight());
                    Rect dst = new Rect(0, 0, originalSquare.getWidth(), originalSquare.getHeight());
                    canvas.drawBitmap(originalBitmap, src, dst, null);
                    // Each input bitmap is recycled once it is drawn into its square copy, so
                    // callers must not use the bitmaps they passed in.
                    originalBitmap.recycle();
                    originalBitmap = originalSquare;
                }
                Bitmap previewSquare = Bitmap.createBitmap(previewBitmap.getHeight(), previewBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas previewCanvas = new Canvas(previewSquare);
                Rect previewSrc = new Rect(w, 0, previewBitmap.getWidth()-w, previewBitmap.getHeight());
                Rect previewDst = new Rect(0, 0, previewSquare.getWidth(), previewSquare.getHeight());
                previewCanvas.drawBitmap(previewBitmap, previewSrc, previewDst, null);
                previewBitmap.recycle();
                previewBitmap = previewSquare;
            }
            else {
                // Height not smaller than width
                int h = (int)((float) (previewBitmap.getHeight() - previewBitmap.getWidth()) / 2F);
                if (originalBitmap != null && !originalBitmap.isRecycled()) {
                    Bitmap originalSquare = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getWidth(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(originalSquare);
                    Rect src = new Rect(0, h, originalBitmap.getWidth(), originalBitmap.getHeight()-h);
                    Rect dst = new Rect(0, 0, originalSquare.getWidth(), originalSquare.getHeight());
                    canvas.drawBitmap(originalBitmap, src, dst, null);
                    originalBitmap.recycle();
                    originalBitmap = originalSquare;
                }
                Bitmap previewSquare = Bitmap.createBitmap(previewBitmap.getWidth(), previewBitmap.getWidth(), Bitmap.Config.ARGB_8888);
                Canvas previewCanvas = new Canvas(previewSquare);
                Rect previewSrc = new Rect(0, h, previewBitmap.getWidth(), previewBitmap.getHeight()-h);
                Rect previewDst = new Rect(0, 0, previewSquare.getWidth(), previewSquare.getHeight());
                previewCanvas.drawBitmap(previewBitmap, previewSrc, previewDst, null);
                previewBitmap.recycle();
                previewBitmap = previewSquare;
            }
        }
        BitmapSet outData = new BitmapSet(originalBitmap, previewBitmap, null);
        outData.enabled = bitmapSet.enabled;
        return outData;
    }




    /**
     * Returns whether second exists; when it is null, first is recycled (unless already recycled)
     * so the caller cannot keep a half-filled pair.
     */
    public boolean isSecondBitmapPresent(Bitmap first, Bitmap second) {

        if (second == null) {
            if (first != null && !first.isRecycled())
                first.recycle();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Saves one capture in the background chain built below; the result is reported through the
     * ImageSaver callbacks and through emitter.j_ or emitter.a.
     */
    public void saveBitmaps(final Bitmap bitmapOriginal, final Bitmap bitmapPreview, final Bitmap bitmapThumbnail,final boolean shouldCallBack) {
        Logger.e("tovi onBitmapThread " + (bitmapPreview != null));

        BaseActivity.PermissionResult permissionStorage = checkPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_SAVE_POST_PROCESSED_PICTURE);
        // Without full storage permission the bitmaps are kept in fields and saving stays true, so
        // no other save starts while the request with code 11 is open.
        if (permissionStorage != BaseActivity.PermissionResult.ALL_GRANTED) {
            permissionDenied = true;
            Logger.e("mern permission file all not granted");
            pendingOriginalBitmap = bitmapOriginal;
            pendingPreviewBitmap = bitmapPreview;
            pendingThumbnailBitmap = bitmapThumbnail;
            saving = true;
            return;
        }
        c_2.a(new e_2<BitmapSet>() {
            @Override
            public void a(d_2<BitmapSet> emitter) {
                Logger.e("tovi onBitmapThread create " + (Looper.getMainLooper().getThread() == Thread.currentThread()));

                // The preview is queued on glView only for an in-app capture whose set was
                // disabled (shouldCallBack false).
                if (!AppConfig.isExternalIntent && glView != null && !shouldCallBack) {
                    boolean adjustForCrop = false;
                    if (cameraManager.getCameraInfo().isFront()) {
                        adjustForCrop = AppConfig.isFrontCamera;
                        // A front camera not in front-camera mode and held sideways (90 or 270)
                        // also needs the crop adjustment.
                        if (!AppConfig.isFrontCamera && (captureOrientation == 90 || captureOrientation == 270)) {
                            adjustForCrop = true;
                        }
                    }

                    boolean rotate = cameraManager.getCameraInfo().isFront()
                            && !AppConfig.isFrontCamera && (captureOrientation == 90 || captureOrientation == 270);

                    // Adds the sensor offset to the capture angle: 90 for the front camera in
                    // front mode, 270 for it otherwise, 90 for the back camera, and another 180 on
                    // flip models. Example: back camera at 90 gives 180, or 360 % 360 = 0 on a
                    // flip model.
                    int orientation = captureOrientation;

                    if (cameraManager.getCameraInfo().isFront()) {
                        if (AppConfig.isFrontCamera)
                            orientation += 90;
                        else
                            orientation += 270;
                        if (Util.isFrontCameraFlipModel())
                            orientation += 180;
                    } else {
                        orientation += 90;
                        if (Util.isBackCameraFlipModel())
                            orientation += 180;
                    }
                    // Wraps the sum into 0..359 before Rotation.fromDegrees; front camera, not
                    // front mode, at 270 gives 540 % 360 = 180.
                    orientation = orientation % 360;

                    Logger.e("유음 로테이션 " + adjustForCrop + " " + rotate + " " + AppConfig.isFrontCamera + " " + getCameraId() + " " + captureOrientation);

                    glView.queueImage(bitmapPreview, handler, Rotation.fromDegrees(orientation), adjustForCrop, rotate);
                }

                // saveCapture returns false only after it has shown its own error toast and reset
                // the flags.
                if(saveCapture(bitmapOriginal,bitmapPreview,bitmapThumbnail,ActivityCameraInternal.this)){
                    emitter.j_();
                }else{
                    emitter.a(null);
                }
            }
        }).b(a.b.h.a_2.b())
                .a(a.b.a.b.a_2.a())
                .a(jpegObserver);

    }

    /**
     * Gives the capture to the ImageSaver singleton and returns true once the save call returns; a
     * NullPointerException inside the try becomes a toast and a false result.
     */
    private boolean saveCapture(Bitmap bitmapOriginal, Bitmap bitmapPreview, Bitmap bitmapThumbnail,ImageSaver.CameraCallback cameraCallback){
        if(!progressRingAnimating){
            // The progress starts at 60 unless the back key was pressed.
            animateProgress(60);
        }
        long time = System.currentTimeMillis();
        // One timestamp is used for both the file name and the saved time, so they always match.
        String filename = ImageSaver.createFileName(time);
        saving = true;
        // The shader params are read before the try block, so a failure here is not turned into a
        // false result.
        FilterShader cameraParam = glView.getShader().getParams();
        try {
            // Normal mode writes a new .jpg named after the timestamp into photoDirPath; the else
            // branch passes lastPhotoUri as the target with an empty file name and does not count
            // the capture.
            if (!isImageCaptureIntent) {
                captureCount++;
                onSaveStarted(filename);
                ImageSaver.getInstance(ActivityCameraInternal.this, handler)
                        .save(bitmapPreview, getContentResolver(), filename, time
                                , AppConfig.isGeoTag ? AppConfig.lastLocation : null, AppConfig.photoDirPath,
                                filename + ".jpg", cameraCallback,
                                AppConfig.isSoundOn, cameraManager.getCameraInfo().isFront(),
                                false, AppConfig.isFrontCamera, cameraParam, cameraManager.getCameraInfo().getOrientation(), AppConfig.isHdr
                                , bitmapThumbnail
                                , bitmapOriginal,
                                isImageCaptureIntent);
            } else {
                ImageSaver.getInstance(ActivityCameraInternal.this, handler)
                        .save(bitmapPreview, getContentResolver(), filename, time
                                , AppConfig.isGeoTag ? AppConfig.lastLocation : null, AppConfig.lastPhotoUri.toString(), "",
                                cameraCallback,
                                AppConfig.isSoundOn, cameraManager.getCameraInfo().isFront(),
                                false, AppConfig.isFrontCamera, cameraParam, cameraManager.getCameraInfo().getOrientation(), AppConfig.isHdr
                                , bitmapThumbnail
                                , bitmapOriginal
                                , isImageCaptureIntent);
            }
            return true;
        }catch(NullPointerException e){
            showToast(getString(com.facebook.R.string.Base_Widget_AppCompat_DropDownItem_Spinner), toastDuration, false);
            saving = false;
            processing = false;
            return false;
        }
    }

    /**
     * Empty hook that runs just before a normal save starts, with the file name without the .jpg
     * suffix.
     */
    public  void onSaveStarted(String filename){}

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (jpegInProgress) {
            jpegInProgress = false;
        }
    }

    /**
     * Returns the bitmap unchanged unless a side is larger than MAX_RESIZE_SIZE; then the input is
     * recycled and a new, smaller bitmap from ImageNativeLibrary is returned. A null input returns
     * null.
     */
    private Bitmap resizeIfLarge(final Bitmap bitmap){
        int MAX_PIC_SIZE = EngineConfig.MAX_PIC_SIZE;
        int MAX_RESIZE_SIZE = EngineConfig.MAX_RESIZE_SIZE;
        Bitmap bmp = bitmap;

        if(bmp == null) return null;
        Logger.e("GGGG checkNResizeBitmap resized bitmap before "+ bmp.getWidth() + " " + bmp.getHeight() + " MAX PIC SIZE " + MAX_PIC_SIZE + " MAX_RESIZE_SIZE " + MAX_RESIZE_SIZE);
        float targetRatio = 0.703125F;
        int maxSize = MAX_RESIZE_SIZE;
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        float resizeRatio = 1.0f;

        // Shrink the larger side to a fixed fraction of the limit when either side exceeds it
        if ((w > maxSize) || (h > maxSize)) {
            // The target is 0.703125 of the limit, measured on the larger side. Example: limit 4096
            // gives 2880, so a 5000x3000 bitmap is scaled by 0.576 to 2880x1728.
            int targetSize = (int)(targetRatio * maxSize);
            if (w >= h)
                resizeRatio = (float)targetSize / w;
            else
                resizeRatio = (float)targetSize / h;

            Logger.e("GGGG checkNResizeBitmap resized bitmap before "+ w + " " + h + " after : " + w*resizeRatio + " " + h*resizeRatio);

            // The pixels are taken into the native library before the Java bitmap is recycled,
            // which frees memory for the resize.
            ImageNativeLibrary imgLibrary = new ImageNativeLibrary(bmp);
            bmp.recycle();
            MemoryUtil.cleanUp();
            imgLibrary.resize( (int)(w*resizeRatio), (int)(h*resizeRatio), ImageNativeLibrary.ScaleMethod.BilinearInterpolation);
            bmp = imgLibrary.getBitmap();
            Logger.e("GGGG checkNResizeBitmap resized bitmap result " + (bmp != null));
        }
        return bmp;
    }

    /**
     * Each check below that matches consumes the key, so their order sets which open state the
     * back key closes first; if none match, the activity finishes.
     */
    @Override
    public boolean onBackKey() {
        if (glView == null) return true;
        if (super.onBackKey()) return true;

        if (isCountingDown()) {
            if (countdownTimer.isRunning()) {
                // A running countdown is not stopped here; clearing waitingForShot only stops the
                // picture from being taken when it ends.
                waitingForShot = false;
            }
            return true;
        }

        if ( isSeriesPanelVisible() ) {
            seriesFragment.cancel();
            seriesFragment = null;
            return true;
        }

        if (settingsOpen) {
            setOverlayVisible(false, true);
            closeSettings();
            return true;
        }

        if (filterPanelOpen) {
            hideSeriesPanel();
            return true;
        }

        if (isOverlayVisible()) {
            // The overlay closes only when filterFragment is neither animating nor recording; the
            // key is consumed either way.
            if (!filterFragment.isAnimating() && !filterFragment.isRecording())
                filterFragment.close();
            return true;
        }

        if ( captureMode.isVideo() && videoRecorder.isRecording() ) {
            // While recording, the back key only shows or hides bottomPanel2 and never stops the
            // recording.
            if ( bottomPanel2!=null && bottomPanel2.getVisibility()==View.VISIBLE ) {
                animateBottomPanel(false);
            }
            else {
                animateBottomPanel(true);
            }
            return true;
        }

        // A pending MSG_COUNTDOWN is removed and the countdown reset; in video mode the
        // shutter is restored and the recording flags cleared.
        if (handler.hasMessages(MSG_COUNTDOWN)) {
            handler.removeMessages(MSG_COUNTDOWN);
            resetCountdown();
            processing = false;
            if ( captureMode.isVideo() && videoShutter!=null ) {
                videoShutter.setMode(VideoShutterView.Mode.SHOW);
                videoShutter.setTouchAnimation(true);
                recordingActive = false;
                captureLocked = false;
            }
            return true;
        }

        // In fixed-UI modes the result is set to canceled before the activity finishes; in all
        // other cases it finishes with no result set.
        if ( isImageCaptureIntent ) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }

        if (isVideoCaptureIntent ) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
        finish();
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new one, then dims the top
        // panel again if needed.
        setIntent(intent);
        disableForExternalIntent();
    }

    /**
     * In either fixed-UI mode the top panel is disabled, made non-clickable, dimmed to 0.2 alpha
     * and set to block intercepted touches; otherwise it is left as it is.
     */
    private void disableForExternalIntent() {
        if ( (isImageCaptureIntent || isVideoCaptureIntent) && topPanel!=null ) {
            topPanel.setEnabled(false);
            topPanel.setClickable(false);
            topPanel.setAlpha(0.2f);
            topPanel.setBlockInterceptEvent(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are always consumed once glView exists, so they never change the volume on
        // the camera screen.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (isCountingDown())
                return true;
            if (glView == null) {
                return super.onKeyDown(keyCode, event);
            }
            // While a capture is processing, volume presses are ignored.
            if (processing) {
                return true;
            }
            if ( captureMode.isVideo() && videoRecorder.isRecording() ) {
                // If recording video, take action on video
                if (controlPanel != null) {
                    // While recording, a volume press acts as a click on controlPanel.
                    onClickView(controlPanel);
                }
            }
            else {
                // Capture picture
                    Logger.e("action down : " + processing);
                    if (captureMode.isVideo()) {

                        // Starting a video needs storage and audio permissions (request code 4);
                        // without them the press is consumed and nothing starts.
                        BaseActivity.PermissionResult permission = checkPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 4);
                        if (permission != BaseActivity.PermissionResult.ALL_GRANTED) {
                            Logger.e("viddddk 2");
                            permissionDenied = true;
                            return true;
                        }
                        else if (!videoRecorder.isRecording()) {
                            if (videoShutter != null) {
                                videoShutter.setMode(VideoShutterView.Mode.PAUSE);
                            }
                            handleShutterClick();
                        }
                        else {
                            if (isCountingDown()) {
                                if (countdownTimer.isRunning()) {
                                    waitingForShot = false;
                                }
                            }
                            else {
                                onBackPressed();
                            }
                        }
                    } else if (!glView.isReady()) {
                        // If glView is not ready, a photo press starts a capture; once it is
                        // ready, the press either stops a running countdown's shot or goes back.
                        prepareCapture();
                    } else {
                        if (isCountingDown()) {
                            if (countdownTimer.isRunning()) {
                                waitingForShot = false;
                            }
                        }
                        else {
                            onBackPressed();
                        }
                    }
            }
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            if (isCountingDown() || processing) {
                return true;
            }
            if (glView != null) {
                // Pending delayedRunnable callbacks are removed before the camera key starts a
                // capture.
                handler.removeCallbacks(delayedRunnable);
                if (captureMode.isVideo()) {
                    if (videoShutter != null && !videoRecorder.isRecording()) {
                        // The shutter click is sent first; the icon switches to PAUSE only when
                        // all permissions are already granted.
                        onClickView(videoShutter);
                        if (hasPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO})) {
                            videoShutter.setMode(VideoShutterView.Mode.PAUSE);
                        }
                    }
                } else if (!glView.isReady()) {
                    prepareCapture();
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_RECORD) {
            // The record key is consumed without any action
            return true;
        }

        // The camera key falls through here even after acting, so super also receives it.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onReturnFromBackground() {
        super.onReturnFromBackground();
        // A capture that was waiting for the activity to come back is run once, and pendingResume
        // is cleared first so it runs only once.
        if(wasResumed && pendingResume){
            pendingResume = false;
            if ( captureMode.isVideo() ) {
                if (videoRecorder != null && !videoRecorder.isRecording()) {
                    if (videoShutter != null) {
                        videoShutter.setMode(VideoShutterView.Mode.PAUSE);
                    }
                    handleShutterClick();
                }
            }
            else {
                prepareCapture();
            }
        }
    }

    @Override
    @TargetApi(23)
    public void onPictureSaved(final Uri uri, final Bitmap bitmap) {
        // All save flags are cleared before anything else, so keys work again even while cleanup
        // is still queued.
        saving = false;
        savePending = false;
        processing = false;
        // Cache removal always runs on the main thread: posted with runOnUiThread from a worker
        // thread, run directly otherwise.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeCachedBitmap(uri, bitmap);
                }
            });
        }
        else {
            removeCachedBitmap(uri, bitmap);
        }
        // completeProgress runs on the calling thread right away and does not wait for the posted
        // removal.
        completeProgress();
    }

    @TargetApi(23)
    private void removeCachedBitmap(Uri uri, Bitmap bitmap) {
        Logger.e("ON SAVED PIC " + resumePending);
        // The saved bitmap is removed from ImageSaver's cache only for in-app captures and only
        // when a saver instance exists.
        if ( bitmap!=null && !AppConfig.isExternalIntent && ImageSaver.getInstance() != null) {
            ImageSaver.getInstance().getCache().remove(bitmap);
        }
        MemoryUtil.cleanUp();
    }

    @Override
    public void onUriSaved(Uri uri) {}

    @Override
    public void onSaveResult(Uri uri, boolean isUri) {
        // uri must not be null here, because its path is read for the log line.
        Logger.e("onCallSaved uri : " + new File(uri.getPath()).length() + " hasPath : " + isUri);
        // Only in fixed-UI mode is a result returned: plain RESULT_OK when isUri is true,
        // otherwise an intent carrying the saved uri as EXTRA_OUTPUT.
        if (isImageCaptureIntent) {
            if (isUri) {
                setResult(Activity.RESULT_OK);
            } else {
                Intent intent = new Intent();
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                setResult(Activity.RESULT_OK, intent);
            }
        }
        // The shared last bitmap is recycled before finishing, and the activity always finishes
        // after a save result.
        if(AppConfig.lastBitmap != null){
            if(!AppConfig.lastBitmap.isRecycled()) {
                AppConfig.lastBitmap.recycle();
            }
        }
        MemoryUtil.cleanUp();
        finish();

    }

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

    /**
     * Milliseconds shared by every control rotation in applyRotation and by both overlay fade
     * sets.
     *
     * Used as the AnimatorSet duration in runPreviewAnimation. The set applies it to every child
     * animator, so all four parts finish together.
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
     * True from the start of an overlay fade set until its end or cancel callback.
     */
    private boolean animating = false;

    @Override
    protected void applyRotation(int prev, int current, int delta, final float targetDegree, boolean animate) {
        // The base rotation always runs. The rest only runs when an engine exists and animation is
        // requested, and it turns each control to targetDegree over 250 ms.
        super.applyRotation(prev, current, delta, targetDegree, animate);
        if (cameraManager == null || !animate) {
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
        overlayFlashIcon.animate().setDuration(ANIMATION_DURATION).rotation(targetDegree).start();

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

        // While the overlay shows, filterFragment is turned to the same angle over the same
        // duration; the cast to int drops any fractional degrees.
        if (isOverlayVisible()) {
            filterFragment.animateTo((int) targetDegree, ANIMATION_DURATION);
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
            if (cameraManager != null) {
                cameraManager.restart();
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
                    cameraManager.process(bitmap, null, new FilterChain(new BaseFilter()), RenderMode.NORMAL, false, false);
                }

                Tracer.flush();
            } else {
                cameraManager.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("onCapturedFilteredBitmap error " + e.getLocalizedMessage());
        }
    }

    @Override
    protected void handleAction(int requestCode) {
        // The base handling always runs first. Request 11 saves the pending bitmaps, codes 12, 10,
        // 3 and 4 each map to one action, and any other code does nothing further here.
        super.handleAction(requestCode);
        permissionDenied = false;
        if (requestCode == REQUEST_SAVE_POST_PROCESSED_PICTURE) {
            Logger.e("kang permission FILE all granted2");
            // saveCapture's boolean picks which emitter call is made: j_() for true, a(null) for
            // false. jpegObserver receives the outcome. The three pending fields are nulled after
            // saveCapture returns either way, so a repeat of this request has nothing left to
            // save.
            c_2.a(new e_2<Object>() {
                @Override
                public void a(d_2<Object> emitter) {
                    if (saveCapture(pendingOriginalBitmap, pendingPreviewBitmap, pendingThumbnailBitmap, ActivityCameraInternal.this)) {
                        emitter.j_();
                    } else {
                        emitter.a(null);
                    }
                    pendingOriginalBitmap = null;
                    pendingPreviewBitmap = null;
                    pendingThumbnailBitmap = null;
                }
            }).b(a.b.h.a_2.b()).a(a.b.a.b.a_2.a()).a(jpegObserver);
        } else {
            if (requestCode == 12) {
                openAlbum(false);
            } else if (requestCode == 10) {
                refreshPreview();
            } else if (requestCode == 3) {
                saveCameraFirst();
            } else if (requestCode == 4) {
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
    protected void onPermissionResult(int requestCode, ArrayList<String> permission, ArrayList<String> granted, boolean passed) {
        // Only request 11 is handled beyond the base call. Its branch does not consult passed or
        // granted: the pending save is always abandoned, the busy flags are released and progress
        // is completed.
        super.onPermissionResult(requestCode, permission, granted, passed);

        if (requestCode == REQUEST_SAVE_POST_PROCESSED_PICTURE) {
            Logger.e("kang permission FILE cancel");
            permissionDenied = false;
            pendingOriginalBitmap = null;
            pendingPreviewBitmap = null;
            pendingThumbnailBitmap = null;
            previewBusy = captureBusy = false;

            // retryCapture is reset only when keepPending is off, storage is available and
            // actionGuide is on screen.
            if (!AppConfig.keepPending && hasStorage() && actionGuide.isShown()) {
                retryCapture = false;
            }

            completeProgress();
        }
    }

    @Override
    protected void onCameraEvent(ActionGuide.CameraAction action) {
        // Filter switching needs the controller, the panel and the panel's current action all
        // non-null. The current action's type then picks the direction, and any other type leaves
        // the filter unchanged. Show-filter acts as a click on bottomPanel.
        switch (action) {
            case CAMERA_SWITCH_FILTER:
                if (filterController != null && actionGuide != null && actionGuide.getAction() != null) {
                    if (actionGuide.getAction() == ActionGuide.CameraAction.NEXT_FILTER) {
                        filterController.selectNext(true);
                    } else if (actionGuide.getAction() == ActionGuide.CameraAction.PREVIOUS_FILTER) {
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
                ValueAnimator slideAnimator = ValueAnimator.ofFloat(bottomPanel2.getLayoutParams().height, 0.0f);
                slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float offset = (Float) animation.getAnimatedValue();
                        if (bottomPanel2 != null) {
                            bottomPanel2.setTranslationY(offset);
                        }
                    }
                });
                slideAnimator.addListener(new AnimatorListenerAdapter() {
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
                slideAnimator.setDuration(100L);
                slideAnimator.start();
            } else {
                ValueAnimator slideAnimator = ValueAnimator.ofFloat(0.0f, bottomPanel2.getLayoutParams().height);
                slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float offset = (Float) animation.getAnimatedValue();
                        if (bottomPanel2 != null) {
                            bottomPanel2.setTranslationY(offset);
                        }
                    }
                });
                slideAnimator.addListener(new AnimatorListenerAdapter() {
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
                slideAnimator.setDuration(100L);
                slideAnimator.start();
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
                if (captureMode.isVideo() && cameraManager != null && cameraManager.isActive() && infoText != null && infoText.getVisibility() != View.VISIBLE) {
                    infoText.setVisibility(View.VISIBLE);
                    infoText.startAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_tooltip_enter));
                }
            } else {
                if (captureMode.isVideo() && cameraManager != null && cameraManager.isActive() && cameraManager.hasPreview() && infoText != null && infoText.getVisibility() == View.VISIBLE) {
                    infoText.setVisibility(View.INVISIBLE);
                    infoText.startAnimation(AnimationUtils.loadAnimation(this, 2130771982));
                }
            }
        } else {
            if (visible) {
                if (captureMode.isVideo() && cameraManager != null && cameraManager.isActive() && cameraManager.hasPreview() && infoText != null && infoText.getVisibility() != View.VISIBLE) {
                    infoText.setVisibility(View.VISIBLE);
                }
            } else {
                if (captureMode.isVideo() && cameraManager != null && cameraManager.isActive() && cameraManager.hasPreview() && infoText != null && infoText.getVisibility() == View.VISIBLE) {
                    infoText.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void setOverlayVisible(boolean visible, boolean animate) {
        // Set to true when hiding and passed to filterFragment.applyState further down.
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
                            if (overlayFlashIcon != null) {
                                overlayFlashIcon.setEnabled(false);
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
                if (overlayFlashIcon != null) {
                    overlayFlashIcon.setEnabled(false);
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
                                if (overlayFlashIcon != null) {
                                    overlayFlashIcon.setEnabled(true);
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
                                if (overlayFlashIcon != null) {
                                    overlayFlashIcon.setEnabled(true);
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
                if (overlayFlashIcon != null) {
                    overlayFlashIcon.setEnabled(true);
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

        // Filter state is applied to filterFragment only while the overlay is visible and a
        // non-default filter is selected; a missing controller or a null filter skips it.
        if (isOverlayVisible()) {
            if (filterController != null) {
                FilterItem filterItem = filterController.getCurrentFilter();
                if (filterItem != null && !filterItem.isDefault()) {
                    filterFragment.applyState(isOverlayChanged, true);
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

    @Override
    protected void exitCamera() {
        // The base exit runs before finish() closes this activity.
        super.exitCamera();
        finish();
    }

    void setHighlightMagenta(boolean enabled) {
        if (enabled) {
            // ARGB values: a top byte of FF is opaque and 00 is fully transparent, so disabling
            // removes the background rather than painting it black.
            countdownText2.setBackgroundColor(Color.MAGENTA);
        } else {
            countdownText2.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    void setHighlightRed(boolean enabled) {
        // Writes the same background as setHighlightMagenta, so whichever of the two is called
        // last decides the colour.
        if (enabled) {
            countdownText2.setBackgroundColor(Color.RED);
        } else {
            countdownText2.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private Uri insertVideoRecord(ContentResolver resolver, String title,
                                  String displayName, long dateTaken,
                                  int duration, String path, long size, Location loc) {
        // Builds one MediaStore video row and inserts it into external video content, returning
        // what insert returns. dateTaken fills the taken, added and modified columns alike.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, title);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, displayName);
        values.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Video.Media.DATE_ADDED, dateTaken);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, dateTaken);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        // From Android 10 MediaStore takes the file's folder under the storage root instead of its path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            values.put(MediaStore.Video.Media.RELATIVE_PATH, path.substring(Environment.getExternalStorageDirectory().getPath().length() + 1, path.lastIndexOf('/') + 1));
        else
        values.put(MediaStore.Video.Media.DATA, path);
        values.put(MediaStore.Video.Media.SIZE, size);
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
            retriever.release();
            long duration_l = Long.parseLong(duration_s);
            // Duration and resolution are added only for a positive parsed duration; "0" skips
            // both. Resolution also needs recordInfo and its size, but its text comes from the
            // file, for example "1920x1080".
            if (duration_l > 0) {
                values.put(MediaStore.Video.Media.DURATION, duration_l);
                if (recordInfo != null && recordInfo.outSize != null)
                    values.put(MediaStore.Video.Media.RESOLUTION, width + "x" + height);

                Logger.e("query video : " + duration_l + " " + width + " " + height + " " + rotation);
            }
        } catch (RuntimeException | IOException ex) {

        }
        // Width and height come from recordInfo rather than the file, so they are set even when
        // reading metadata failed.
        if (recordInfo != null && recordInfo.outSize != null) {
            values.put(MediaStore.Video.Media.WIDTH, recordInfo.outSize.getWidth());
            values.put(MediaStore.Video.Media.HEIGHT, recordInfo.outSize.getHeight());
        }
        // Location is optional; a null loc leaves latitude and longitude unset.
        if (loc != null) {
            values.put(MediaStore.Video.Media.LATITUDE, loc.getLatitude());
            values.put(MediaStore.Video.Media.LONGITUDE, loc.getLongitude());
        }

        return resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    private void cancelCurrentRecording() {
        // Only delegates to cancelRecording(true).
        cancelRecording(true);
    }

    /*
     * Drives video recording from the camera screen. A shutter tap either starts recording or posts
     * the pending command to the handler. startRecording picks rotation and mirroring, then starts the
     * collage recorder, the elapsed-time text and a progress sweep. cancelRecording undoes that UI.
     * animateOverlay, hideTopControls and setSideButtonsEnabled fade and enable groups of views,
     * sharing the animating flag and the isVideoCaptureIntent/isImageCaptureIntent switches that decide whether
     * the camera switch button takes part. Each recording start also logs an analytics event built
     * from the current filter, camera side, beauty level, quality and picture mode.
     */

	/**
	 * Clears recordingActive and sends CANCEL to the recorder only when doUseCurrentVideo is true.
	 * It then fades the timer text and progress bar, stops the progress sweep, returns the shutter
	 * to SHOW and reverses the overlay before the controls are shown again.
	 */
	private void cancelRecording(boolean doUseCurrentVideo) {
		if (captureLocked)
			return;

		recordingActive = false;
		captureLocked = true;

		if (doUseCurrentVideo) {
			videoRecorder.handleEvent(RecordEvent.CANCEL);
		}
		if (infoText != null && infoText.getVisibility() == View.VISIBLE) {
			infoText.setVisibility(View.INVISIBLE);
			infoText.startAnimation(AnimationUtils.loadAnimation(ActivityCameraInternal.this, 2130771982));
		}

		// The bar is hidden only in onAnimationEnd so the exit animation plays on a visible view;
		// the null check there covers the field being cleared before the animation ends.
		if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
			Animation exitAnim = AnimationUtils.loadAnimation(this, 2130771988);
			exitAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (progressBar != null)
						progressBar.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			progressBar.startAnimation(exitAnim);
		}

		// Cancelling stops the sweep where it is; the animator object is kept and restarted by
		// startRecording.
		if (progressAnimator != null && progressAnimator.isStarted()) {
			progressAnimator.cancel();
		}

		if (videoShutter != null) {
			videoShutter.setMode(VideoShutterView.Mode.SHOW);
		}
		animateOverlay(false);
		showControlsAnimated(true);
	}

	private void handleShutterClick() {
		if (timerSeconds == 0) {
			if(focusView!=null)
				focusView.setFocusState(300);
			startRecording();
		} else {
			// Skipping when a MSG_COUNTDOWN is already queued keeps rapid taps from queuing the same
			// command twice; with no handler the tap is dropped.
			if (handler == null || handler.hasMessages(MSG_COUNTDOWN)) {
				return;
			}

			Message msg = Message.obtain();
			msg.what = MSG_COUNTDOWN;
			msg.arg1 = timerSeconds;
			handler.sendMessage(msg);

			if (videoShutter != null) {
				videoShutter.setTouchAnimation(false);
			}
		}
	}
	private void startRecording() {
		Rotation mediaRotation = Rotation.CW_0;
		// Orientations other than 90, 180 and 270, including 0 and any in-between value, keep
		// CW_0.
		switch (deviceOrientation) {
		case 90:
			mediaRotation = Rotation.CW_90;
			break;
		case 180:
			mediaRotation = Rotation.CW_180;
			break;
		case 270:
			mediaRotation = Rotation.CW_270;
			break;
		}
		// the rear camera is never mirrored; the front one unless the setting turns it off
		boolean mirror;
		if (cameraManager != null && cameraManager.getCameraInfo() != null && cameraManager.getCameraInfo().getCamera() != null) {
			mirror = cameraManager.getCameraInfo().isFront() && !AppConfig.noFrontMirror;
		} else {
			mirror = !AppConfig.noFrontMirror;
		}
		// If the recorder does not start, nothing below runs, so the timer, progress bar and
		// overlay stay as they were.
		if (!startCollage(mediaRotation, mirror)) {
			Logger.e("not start recording!!!! - error");
			return;
		}

		if (this.infoText != null) {
			this.infoText.setVisibility(View.VISIBLE);
			this.infoText.startAnimation(AnimationUtils.loadAnimation(this, com.camera.xiami.pro.R.anim.abc_tooltip_enter));
			this.infoText.setText("00:00:00");

			// The timer base is reset only when the text view exists.
			recordStartTime = System.currentTimeMillis();
			accumulatedRecordTime = 0;
		}
		// Unlimited recordings get no progress bar; otherwise the bar runs on a fixed 0 to 1000
		// scale whatever the time limit is.
		if (!VideoConfig.isUnlimited() && progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.startAnimation(AnimationUtils.loadAnimation(this, 2130771991));
			progressBar.setMax(1000);
			progressBar.setProgress(0);

			if (progressAnimator == null) {
				progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", new int[] { 0, 1000 });
			}
			// Duration is reapplied on every start because the animator is reused. Example: with
			// maxDurationMs of 15000 the bar gains about 67 units per second and reaches 1000
			// exactly at the limit.
			progressAnimator.setDuration(VideoConfig.maxDurationMs);
			progressAnimator.start();
		}

		animateOverlay(true);
		fadeOutControls();

		// The shutter is disabled while recording starts and re-enabled by a runnable posted 200
		// ms later on the same handler.
		setShutterEnabled(false);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setShutterEnabled(true);
			}
		}, 200);
		sendShotAnalytics(true);
	}

	private void sendShotAnalytics(boolean isVideo) {
		// Every value is read from live state; any exception while building them, for example from
		// a null filter name or camera info, is caught and only logged.
		try {
			// The inner condition compares a literal with itself, so the filter name always goes
			// through the prefix rule. Names starting with B or Original are sent unchanged, and
			// others get _LE appended, so Mono becomes Mono_LE. Quality maps HIGH to 0, MEDIUM to
			// 1 and anything else to 2. Picture mode maps PIC_FULL to Full, PIC_1X1 to 1:1 and
			// anything else to 3:4.
			Analytics.getInstance(this)
					.logEvent("Shot", "Filter", "shot",
							((filterController != null) ? ((filterController.getCurrentFilter() != null) ?
									(("sub6".equalsIgnoreCase("sub6")) ?
											((filterController.getCurrentFilter().getName().startsWith("B") || filterController.getCurrentFilter().getName().startsWith("Original")) ? filterController.getCurrentFilter().getName() : (filterController.getCurrentFilter().getName() + "_LE"))
											: filterController.getCurrentFilter().getName()
									) : "Unknown"
							) : "Unknown"),
							"Value1", cameraManager != null ? ((cameraManager.getCameraInfo().isFront()) ? ("front") : ("rear")) : "Unknown",
							"Value2", beautySeekBar == null ? "Unknown" : beautySeekBar.getProgress() + "",
							"Value3", AppConfig.quality == AppConfig.Quality.HIGH ? "0" : (AppConfig.quality == AppConfig.Quality.MEDIUM ? "1" : "2"),
							"Value4", filterController != null ? filterController.getFilterValue()+"" : "Unknown",
							"Value5", (pictureMode == BaseCameraActivity.PictureMode.PIC_FULL) ? ("Full") : ((pictureMode == BaseCameraActivity.PictureMode.PIC_1X1) ? "1:1" : "3:4"),
							"Value6", (isVideo) ? "Video" : "Camera"
					);
		} catch (Exception e) {
			Logger.e("sendFirebaseAnalytics error");
		}
	}

	/**
	 * Same fields and rules as sendShotAnalytics under the Imp event, with Value6 supplied by the
	 * caller instead of derived from the capture type.
	 */
	private void sendImpressionAnalytics(String value6) {
		try {
			Analytics.getInstance(this)
					.logEvent("Imp", "Filter", "shot",
							((filterController != null) ? ((filterController.getCurrentFilter() != null) ?
									(("sub6".equalsIgnoreCase("sub6")) ?
											((filterController.getCurrentFilter().getName().startsWith("B") || filterController.getCurrentFilter().getName().startsWith("Original")) ? filterController.getCurrentFilter().getName() : (filterController.getCurrentFilter().getName() + "_LE"))
											: filterController.getCurrentFilter().getName()
									) : "Unknown"
							) : "Unknown"),
							"Value1", cameraManager != null ? ((cameraManager.getCameraInfo().isFront()) ? ("front") : ("rear")) : "Unknown",
							"Value2", beautySeekBar == null ? "Unknown" : beautySeekBar.getProgress() + "",
							"Value3", AppConfig.quality == AppConfig.Quality.HIGH ? "0" : (AppConfig.quality == AppConfig.Quality.MEDIUM ? "1" : "2"),
							"Value4", filterController != null ? filterController.getFilterValue()+"" : "Unknown",
							"Value5", (pictureMode == BaseCameraActivity.PictureMode.PIC_FULL) ? ("Full") : ((pictureMode == BaseCameraActivity.PictureMode.PIC_1X1) ? "1:1" : "3:4"),
							"Value6", value6);
		} catch (Exception e) {
			Logger.e("sendFirebaseAnalytics error");
		}
	}

	/**
	 * Fades chooseButton and controlPanel in when fadeIn is true or out when false, over 250 ms.
	 * cameraSwitchButton moves the opposite way unless isVideoCaptureIntent or isImageCaptureIntent keeps it
	 * out of the animation.
	 */
	private void animateOverlay(final boolean fadeIn) {
		isVideoPending = fadeIn;
		if (fadeIn) {
			ValueAnimator alphaAnimator2 = ValueAnimator.ofFloat(0.0f, 1.0f);
			alphaAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float val = (float) animation.getAnimatedValue();

					// Alpha only rises here, so a view already more opaque is left alone. With
					// controlPanel at 0.6, frames below 0.6 are skipped and the panel joins the
					// fade from there.
					if (chooseButton!=null && val > chooseButton.getAlpha()) {
						chooseButton.setAlpha(val);
					}

					if (controlPanel != null && val > controlPanel.getAlpha()) {
						controlPanel.setAlpha(val);
					}
				}
			});

			float cameraBtnAlpha = 1.f;
			if(cameraSwitchButton !=null)
			{
				cameraBtnAlpha = cameraSwitchButton.getAlpha();
			}

			// Starts from the button's current alpha so a fade interrupted midway continues
			// without a jump.
			ValueAnimator cameraSwitchButtonAnimator = ValueAnimator.ofFloat(cameraBtnAlpha, 0f);
			cameraSwitchButtonAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float alpha = (float) animation.getAnimatedValue();
					cameraSwitchButton.setAlpha(alpha);
				}
			});


			Logger.e("tester 0");
			final AnimatorSet set = new AnimatorSet();
			set.setDuration(250);
			set.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationCancel(Animator animation) {
					super.onAnimationCancel(animation);

					if (chooseButton!=null)
						chooseButton.setEnabled(true);

					if (controlPanel!=null)
						controlPanel.setEnabled(true);

					if(!isVideoCaptureIntent && !isImageCaptureIntent && cameraSwitchButton!=null)
						cameraSwitchButton.setVisibility(View.INVISIBLE);

					animating = false;
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);

					if (chooseButton != null)
						chooseButton.setEnabled(true);

					if (controlPanel!=null)
						controlPanel.setEnabled(true);

					if(!isVideoCaptureIntent && !isImageCaptureIntent && cameraSwitchButton!=null)
						cameraSwitchButton.setVisibility(View.INVISIBLE);

					animating = false;

				}

				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					animating = true;

					if (chooseButton != null) {
						chooseButton.setVisibility(View.VISIBLE);
						chooseButton.setEnabled(false);
					}

					if (controlPanel != null) {
						controlPanel.setVisibility(View.VISIBLE);
						controlPanel.setEnabled(false);
					}

					if(!isVideoCaptureIntent && !isImageCaptureIntent && cameraSwitchButton!=null) {
						cameraSwitchButton.setVisibility(View.VISIBLE);
						cameraSwitchButton.setEnabled(false);
					}

				}
			});

			// With a fixed UI the camera switch button is left out and only the panel fade plays.
			if(isVideoCaptureIntent || isImageCaptureIntent) {
				if(set!=null && alphaAnimator2!=null) {
					set.play(alphaAnimator2);
					set.start();
				}
			} else {
				if(set!=null && alphaAnimator2!=null && cameraSwitchButtonAnimator!=null) {
					set.play(alphaAnimator2).with(cameraSwitchButtonAnimator);
					set.start();
				}
			}
		} else {
			ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);

			alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float val = (float) animation.getAnimatedValue();

					// Mirror of the fade-in rule: alpha only falls, so a view already dimmer than
					// the current frame is not brightened.
					if (chooseButton != null && val < chooseButton.getAlpha()) {
						chooseButton.setAlpha(val);
					}

					if (controlPanel != null && val < controlPanel.getAlpha()) {
						controlPanel.setAlpha(val);
					}
				}
			});

			float cameraBtnAlpha = 1.f;
			ValueAnimator cameraSwitchButtonAnimator = null;
			if(cameraSwitchButton !=null)
			{
				cameraBtnAlpha = cameraSwitchButton.getAlpha();
				cameraSwitchButtonAnimator = ValueAnimator.ofFloat(cameraBtnAlpha, 1f);
				cameraSwitchButtonAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float alpha = (float) animation.getAnimatedValue();
						cameraSwitchButton.setAlpha(alpha);
					}
				});
			}

			final AnimatorSet set = new AnimatorSet();
			set.setDuration(250);
			set.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					animating = false;
					if (chooseButton != null)
						chooseButton.setVisibility(View.GONE);

					if (controlPanel != null)
						controlPanel.setVisibility(View.GONE);

					if (cameraSwitchButton != null)
						cameraSwitchButton.setEnabled(true);

				}

				@Override
				public void onAnimationCancel(Animator animation) {
					super.onAnimationCancel(animation);
					animating = false;
					if (chooseButton != null)
						chooseButton.setVisibility(View.GONE);

					if (controlPanel != null)
						controlPanel.setVisibility(View.GONE);

					if (cameraSwitchButton != null)
						cameraSwitchButton.setEnabled(true);
				}

				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					animating = true;
					if (chooseButton != null) {
						chooseButton.setVisibility(View.VISIBLE);
						chooseButton.setEnabled(false);
					}

					if (controlPanel != null) {
						controlPanel.setVisibility(View.VISIBLE);
						controlPanel.setEnabled(false);
					}

					if(!isVideoCaptureIntent && !isImageCaptureIntent && cameraSwitchButton!=null) {
						cameraSwitchButton.setVisibility(View.VISIBLE);
						cameraSwitchButton.setEnabled(false);
					}

				}
			});

			if(isVideoCaptureIntent || isImageCaptureIntent) {
				if(set!=null && alphaAnimator!=null) {
					set.play(alphaAnimator);
					set.start();
				}
			} else {
				if(set!=null && alphaAnimator!=null && cameraSwitchButtonAnimator!=null) {
					set.play(alphaAnimator).with(cameraSwitchButtonAnimator);
					set.start();
				}
			}
		}
	}

	/**
	 * Enables or disables both shutters, the photo one and the video one.
	 */
	private void setShutterEnabled(boolean enabled) {
		if (switchButton != null) {
			switchButton.setEnabled(enabled);
		}
		if (videoShutter != null) {
			videoShutter.setEnabled(enabled);
		}
	}

	/**
	 * Enabled buttons go to alpha 1 and disabled ones to 0, over 200 ms when animate is true or at
	 * once otherwise. The enabled flag is set before any fade starts.
	 */
	private void setSideButtonsEnabled(boolean enabled, boolean animate) {
		if (leftButton != null) {
			leftButton.setEnabled(enabled);

			if(animate) leftButton.animate().alpha((enabled) ? 1.0f : 0.f).setDuration(200).start();
			else leftButton.setAlpha((enabled) ? 1.0f : 0.f);
		}

		if(rightButton !=null) {
			rightButton.setEnabled(enabled);
			if(animate) rightButton.animate().alpha((!enabled) ? 0.0f : 1.f).setDuration(200).start();
			else rightButton.setAlpha((!enabled) ? 0.0f : 1.f);
		}

	}

	/**
	 * Dims the screen for recording. The top panel, top menu and overlay fade to 0 and the bottom
	 * panel to 0.4, all over 250 ms. Then the shutter switches to PAUSE and a visible overlay is
	 * hidden.
	 */
	private void hideTopControls() {
		ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
		alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float val = (float) animation.getAnimatedValue();
				// As in animateOverlay, alpha only decreases, so a panel already below the current
				// frame's value keeps its own alpha.
				if (topPanel != null && val < topPanel.getAlpha()) {
					topPanel.setAlpha(val);
				}

				if (menuLayout != null && val < menuLayout.getAlpha()) {
					menuLayout.setAlpha(val);
				}

				if (overlayLayout != null && val < overlayLayout.getAlpha()) {
					overlayLayout.setAlpha(val);
				}
			}
		});

		// The bottom panel stops at 0.4, so it stays partly visible during recording.
		ValueAnimator alphaAnimator2 = ValueAnimator.ofFloat(1.0f, 0.4f);
		alphaAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float val = (float) animation.getAnimatedValue();
				if (bottomPanel != null && val < bottomPanel.getAlpha()) {
					bottomPanel.setAlpha(val);
				}
			}
		});

		AnimatorSet set = new AnimatorSet();
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Only topPanel becomes GONE; the others stay in the layout at zero alpha but
				// disabled.
				super.onAnimationEnd(animation);
				if (topPanel != null)
					topPanel.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);

				if (topPanel != null) {
					topPanel.setEnabled(false);
				}

				if (menuLayout != null) {
					menuLayout.setEnabled(false);
				}

				if (overlayLayout != null) {
					overlayLayout.setEnabled(false);
				}

				if (overlayFlashIcon != null) {
					overlayFlashIcon.setEnabled(false);
				}

				if (captureButton != null) {
					captureButton.setEnabled(false);
				}

				if (bottomPanel != null) {
					bottomPanel.setEnabled(false);
				}
			}
		});
		set.setDuration(250);

		if (alphaAnimator != null && alphaAnimator2 != null) {
			set.playTogether(alphaAnimator, alphaAnimator2);
			set.start();
		} else {
			if (topPanel != null) {
				topPanel.setEnabled(false);
				topPanel.setAlpha(0);
			}

			if (menuLayout != null) {
				menuLayout.setEnabled(false);
				menuLayout.setAlpha(0);
			}

			if (overlayLayout != null) {
				overlayLayout.setEnabled(false);
				overlayLayout.setAlpha(0.f);
			}

			if (overlayFlashIcon != null) {
				overlayFlashIcon.setEnabled(false);
			}
			if (captureButton != null) {
				captureButton.setEnabled(false);
			}
			if (bottomPanel != null) {
				bottomPanel.setEnabled(false);
				bottomPanel.setAlpha(0.4f);
			}
		}

		if (videoShutter != null) {
			videoShutter.setMode(VideoShutterView.Mode.PAUSE, true);
		}

		// setOverlayVisible is called only when overlayShown is set, so an already hidden
		// overlay is not touched.
		if(overlayShown) {
			setOverlayVisible(false, true);
		}
	}

    /*
     * Runs the collage video recording side of a camera screen. It also fades the control panels out
     * and back in around recording. startCollage turns collageLayout into grid dimensions and a size mode.
     * buildRecordInfo turns those into an output size, cell rectangles, an encoder choice and a list
     * of per-cell commands, all kept in the static recordInfo. consumeNextCommand then checks free
     * storage, sets the size limit in targetMaxSizeMb and passes the head of commandQueue to videoRecorder.
     * recordInfo and commandQueue must be filled by startCollage before consumeNextCommand reads them.
     */
    /*
     * Camera activity that adds collage recording setup and the animated show and hide of its control
     * panels to the inherited camera screen.
     */

    /**
     * Collage layout: 1, 2, 3 (two vertical), 4 or 16
     */
    private int collageLayout = 1;

    /**
     * Brings the overlay from 0 to 1 and the bottom panel from 0.4 to 1 over 250 ms, then
     * re-enables them with the flash and capture buttons. The top panel and menus are not restored
     * here; showControlsAnimated does that.
     */
    private void fadeInControls() {
        ValueAnimator fadeAnim = ValueAnimator.ofFloat(0.f, 1.f);
        fadeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();

                // A view is only made more opaque, never dimmed, so one that is already further
                // along is not pulled back by this animator.
                if (overlayLayout != null) {
                    if (value > overlayLayout.getAlpha()) {
                        overlayLayout.setAlpha(value);
                    }
                }
            }
        });
        ValueAnimator panelAnim = ValueAnimator.ofFloat(0.4f, 1.f);
        panelAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();

                if (bottomPanel != null) {
                    if (value > bottomPanel.getAlpha()) {
                        bottomPanel.setAlpha(value);
                    }
                }
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (overlayLayout != null) {
                    overlayLayout.setEnabled(true);
                }
                if (overlayFlashIcon != null) {
                    overlayFlashIcon.setEnabled(true);
                }
                if (captureButton != null) {
                    captureButton.setEnabled(true);
                }
                if (bottomPanel != null) {
                    bottomPanel.setEnabled(true);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                // The content view is hidden as soon as the fade-in starts; showControlsAnimated
                // makes it visible again.
                if (findViewById(R.id.glview_layout_md_content) != null) {
                    findViewById(R.id.glview_layout_md_content).setVisibility(View.GONE);
                }
            }
        });
        set.setDuration(250);
        if (fadeAnim == null || panelAnim == null) {
            if (overlayLayout != null) {
                overlayLayout.setEnabled(true);
                overlayLayout.setAlpha(1.f);
            }
            if (overlayFlashIcon != null) {
                overlayFlashIcon.setEnabled(true);
            }
            if (captureButton != null) {
                captureButton.setEnabled(true);
            }
            if (bottomPanel != null) {
                bottomPanel.setEnabled(true);
                bottomPanel.setAlpha(1.f);
            }
        } else {
            // Both animators share the set's 250 ms duration because playTogether runs them side
            // by side.
            set.playTogether(fadeAnim, panelAnim);
            set.start();
        }

        // The shutter switches to RESUME at once, without waiting for the fade to finish.
        if (videoShutter != null) {
            videoShutter.setMode(VideoShutterView.Mode.RESUME, true);
        }
    }

    
    
    /**
     * Reverse of the fade-in: the top panel, the three menu layouts and the overlay go from 1 to
     * 0, while the bottom panel only dims to 0.4 so it stays in sight during recording.
     */
    private void fadeOutControls() {
        ValueAnimator fadeAnim = ValueAnimator.ofFloat(1.f, 0.f);
        fadeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();

                if (topPanel != null) {
                    // A value only lowers alpha, so a view that is already more transparent is not
                    // brightened back up.
                    if (value < topPanel.getAlpha()) {
                        topPanel.setAlpha(value);
                    }
                }
                if (menuLayout != null) {
                    if (value < menuLayout.getAlpha()) {
                        menuLayout.setAlpha(value);
                    }
                }
                if (leftMenuLayout != null) {
                    if (value < leftMenuLayout.getAlpha()) {
                        leftMenuLayout.setAlpha(value);
                    }
                }
                if (rightMenuLayout != null) {
                    if (value < rightMenuLayout.getAlpha()) {
                        rightMenuLayout.setAlpha(value);
                    }
                }
                if (overlayLayout != null) {
                    if (value < overlayLayout.getAlpha()) {
                        overlayLayout.setAlpha(value);
                    }
                }
            }
        });
        ValueAnimator panelAnim = ValueAnimator.ofFloat(1.f, 0.4f);
        panelAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();

                if (bottomPanel != null) {
                    if (value < bottomPanel.getAlpha()) {
                        bottomPanel.setAlpha(value);
                    }
                }
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Controls are disabled as the fade begins, not when it ends, so nothing can be
                // tapped while the panels are fading.
                super.onAnimationStart(animation);

                if (topPanel != null) {
                    topPanel.setEnabled(false);
                }
                if (menuLayout != null) {
                    menuLayout.setEnabled(false);
                }
                if (leftMenuLayout != null) {
                    leftMenuLayout.setEnabled(false);
                }
                if (rightMenuLayout != null) {
                    rightMenuLayout.setEnabled(false);
                }
                if (overlayLayout != null) {
                    overlayLayout.setEnabled(false);
                }
                if (bottomPanel != null) {
                    bottomPanel.setEnabled(false);
                }
                if (overlayFlashIcon != null) {
                    overlayFlashIcon.setEnabled(false);
                }
                if (captureButton != null) {
                    captureButton.setEnabled(false);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Only the top panel is set to GONE; the other views stay laid out at zero alpha,
                // and the bottom panel at 0.4.
                if (topPanel != null) {
                    topPanel.setVisibility(View.GONE);
                }
            }
        });
        set.setDuration(250);
        if (fadeAnim == null || panelAnim == null) {
            if (topPanel != null) {
                topPanel.setEnabled(false);
                topPanel.setAlpha(0.f);
            }
            if (menuLayout != null) {
                menuLayout.setEnabled(false);
                menuLayout.setAlpha(0.f);
            }
            if (leftMenuLayout != null) {
                leftMenuLayout.setEnabled(false);
                leftMenuLayout.setAlpha(0.f);
            }
            if (rightMenuLayout != null) {
                rightMenuLayout.setEnabled(false);
                rightMenuLayout.setAlpha(0.f);
            }
            if (overlayLayout != null) {
                overlayLayout.setEnabled(false);
                overlayLayout.setAlpha(0.f);
            }
            if (overlayFlashIcon != null) {
                overlayFlashIcon.setEnabled(false);
            }
            if (captureButton != null) {
                captureButton.setEnabled(false);
            }
            if (bottomPanel != null) {
                bottomPanel.setEnabled(false);
                bottomPanel.setAlpha(0.4f);
            }
        } else {
            set.playTogether(fadeAnim, panelAnim);
            set.start();
        }

        if (videoShutter != null) {
            videoShutter.setMode(VideoShutterView.Mode.PAUSE, true);
        }

        // An open overlay is also closed through the inherited setOverlayVisible whenever controls
        // fade out.
        if (overlayShown) {
            setOverlayVisible(false, true);
        }
    }

    /**
     * Like fadeInControls, but it also fades in the top panel and menuLayout and makes them and
     * the content view visible. It then passes bAnimated to the inherited setControlsEnabled. The
     * left and right menu layouts are not changed here.
     */
    private void showControlsAnimated(final boolean bAnimated) {
        ValueAnimator fadeAnim = ValueAnimator.ofFloat(0.f, 1.f);
        fadeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();

                if (topPanel != null) {
                    if (value > topPanel.getAlpha()) {
                        topPanel.setAlpha(value);
                    }
                }
                if (menuLayout != null) {
                    if (value > menuLayout.getAlpha()) {
                        menuLayout.setAlpha(value);
                    }
                }
                if (overlayLayout != null) {
                    if (value > overlayLayout.getAlpha()) {
                        overlayLayout.setAlpha(value);
                    }
                }
            }
        });
        ValueAnimator panelAnim = ValueAnimator.ofFloat(0.4f, 1.f);
        panelAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();

                if (bottomPanel != null) {
                    if (value > bottomPanel.getAlpha()) {
                        bottomPanel.setAlpha(value);
                    }
                }
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (topPanel != null) {
                    topPanel.setEnabled(true);
                }
                if (menuLayout != null) {
                    menuLayout.setEnabled(true);
                }
                if (overlayLayout != null) {
                    overlayLayout.setEnabled(true);
                }
                if (overlayFlashIcon != null) {
                    overlayFlashIcon.setEnabled(true);
                }
                if (captureButton != null) {
                    captureButton.setEnabled(true);
                }
                if (bottomPanel != null) {
                    bottomPanel.setEnabled(true);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                // Views go visible at animation start so the rising alpha can be seen;
                // fadeOutControls set the top panel to GONE.
                if (findViewById(R.id.glview_layout_md_content) != null) {
                    findViewById(R.id.glview_layout_md_content).setVisibility(View.VISIBLE);
                }
                if (topPanel != null) {
                    topPanel.setVisibility(View.VISIBLE);
                }
            }
        });
        set.setDuration(250);
        if (fadeAnim == null || panelAnim == null) {
            if (overlayLayout != null) {
                overlayLayout.setEnabled(true);
                overlayLayout.setAlpha(1.f);
            }
            if (overlayFlashIcon != null) {
                overlayFlashIcon.setEnabled(true);
            }
            if (captureButton != null) {
                captureButton.setEnabled(true);
            }
            if (bottomPanel != null) {
                bottomPanel.setEnabled(true);
                bottomPanel.setAlpha(1.f);
            }
        } else {
            set.playTogether(fadeAnim, panelAnim);
            set.start();
        }

        setControlsEnabled(true, bAnimated);
    }

    
    /**
     * Builds the recording plan for a collageSizeX by collageSizeY grid. Example: PIC_4X3, not
     * square, and a preview of 1280 by 720 after the swap to 720 by 1280 for a 2 by 1 grid with
     * MULTIPLE_OF_OUTSIZE. The grid counts as big (2+1 > 2). If RESTRICT_LARGE_COLLAGE is on,
     * width 720 > 480 shrinks it to 480 by round(1.777*480)=853, and the grid multiply gives 960
     * by 853.
     */
    RecordInfo buildRecordInfo(Rotation rotation, int collageSizeX, int collageSizeY, boolean bMute, SizeFitMode fitMode) {
        RecordInfo recInfo = new RecordInfo();
        VideoSize previewSize = VideoUtils.getPreviewSize(Rotation.CW_0, pictureMode == BaseCameraActivity.PictureMode.PIC_FULL);

        recInfo.outSize = previewSize;
        // Vertical scale passed to getCollageRects: screen width over screen height plus status
        // bar for PIC_FULL, for example 1080/(1920+80)=0.54, 0.75 for PIC_4X3, and 1 otherwise.
        float fScaleDownY = 1.f;
        if (pictureMode == BaseCameraActivity.PictureMode.PIC_FULL) {
            fScaleDownY = (float) AppConfig.screenSize.x / (AppConfig.screenSize.y + AppConfig.statusBarHeight);
        } else if (pictureMode == BaseCameraActivity.PictureMode.PIC_4X3) {
            fScaleDownY = 0.75f;
        }
        // Devices at API level 16 or lower are given a fixed small output whenever the grid has
        // more than one cell.
        boolean isLegacyDevice = android.os.Build.VERSION.SDK_INT <= 16;
        boolean bBigCollage = (collageSizeX + collageSizeY) > 2;
        boolean isSquare = Rotation.isSquare(rotation);

        if (VideoConfig.COLLAGE_FORCE_MIN_SIZE_MODE) {
            Logger.info("Coll:change collage mode to FIT_IN_OUTSIZE due to VideoGlobal.COLLAGE_FORCE_MIN_SIZE_MODE:true");
            fitMode = SizeFitMode.FIT_IN_OUTSIZE;
        }

        // For non-square rotations, the preview width and height are swapped before any grid
        // scaling.
        if (!isSquare) {
            int tmp = recInfo.outSize.width;
            recInfo.outSize.width = recInfo.outSize.height;
            recInfo.outSize.height = tmp;
        }
        // Cell height used by the small-size branches: 640 for full-screen pictures, 480
        // otherwise.
        int baseHeight = pictureMode == BaseCameraActivity.PictureMode.PIC_FULL ? 640 : 480;
        if (isLegacyDevice && bBigCollage && !VideoConfig.COLLAGE_FORCE_MIN_SIZE_MODE) {
            Logger.info("Coll:this is minDevice, change to small size");
            recInfo.outSize = new VideoSize(360, baseHeight);
        } else if (fitMode == SizeFitMode.MULTIPLE_OF_OUTSIZE) {
            if (VideoConfig.RESTRICT_LARGE_COLLAGE && recInfo.outSize.width > baseHeight && bBigCollage) {
                float ratio = (float) recInfo.outSize.height / recInfo.outSize.width;
                Logger.info("Coll:restrict too large size due to irregular media player error");
                recInfo.outSize.width = 480;
                recInfo.outSize.height = Math.round(ratio * recInfo.outSize.width);
            }

            recInfo.outSize.width *= collageSizeX;
            recInfo.outSize.height *= collageSizeY;
        } else if (fitMode == SizeFitMode.MIN_SIZE) {
            // MIN_SIZE ignores the preview entirely; a 2 by 2 grid in PIC_FULL gives 720 by 1280.
            recInfo.outSize.width = 360 * collageSizeX;
            recInfo.outSize.height = baseHeight * collageSizeY;
        }
        Rect[] outRectArray = VideoUtils.getCollageRects(recInfo.outSize, collageSizeX, collageSizeY, fScaleDownY, rotation);
        // When the first cell is 360 pixels wide or narrower, MediaCodec is turned off for the
        // whole recording; otherwise the global USE_MEDIA_CODEC setting applies.
        boolean realForceUseFfmpeg = outRectArray[0].width() <= 360;

        if (realForceUseFfmpeg) {
            Logger.warn("forceUseFFmpeg = true");
            recInfo.useMediaCodec = false;
        } else {
            recInfo.useMediaCodec = VideoConfig.USE_MEDIA_CODEC;
        }

        Logger.info("Coll:outSize:" + recInfo.outSize + " collX:" + collageSizeX + " collY:" + collageSizeY + " sizeMode:" + fitMode + " mCollageSquare: USE_MEDIA_CODEC:" + VideoConfig.USE_MEDIA_CODEC);

        // Direct save mode records a single command straight into the public Movies folder, using
        // only the first rectangle and no audio file path. The path is also stored in
        // VideoConfig.outputVideoPath for code elsewhere that reads it.
        if (VideoConfig.isDirectSaveMode()) {
            long fileNameSuffix = System.currentTimeMillis();
            File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/b360");
            // Create the storage directory if it does not exist
            if (mediaStorageDir != null && !mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
            // Create a media file name
            VideoConfig.outputVideoPath = mediaStorageDir.getAbsolutePath() + "/" + ImageSaver.createFileName(fileNameSuffix) + ".mp4";
            recInfo.commands.add(new CollageCommand(VideoConfig.outputVideoPath, null, outRectArray[0], rotation, bMute));
        } else {
            // Otherwise each cell gets its own collN.mp4 and collN.pcm in collageDir, indexed in
            // rectangle order.
            for (int i = 0; i < outRectArray.length; i++) {
                recInfo.commands.add(new CollageCommand(VideoConfig.collageDir + "/coll" + i + ".mp4",
                    VideoConfig.collageDir + "/coll" + i + ".pcm", outRectArray[i], rotation, bMute));
            }
        }
        return recInfo;
    }

    /**
     * Maps collageLayout to a grid. 1 is 1 by 1. 2 is 2 by 1 at CW_0 and 1 by 2 at CW_90; 3 is the
     * transpose of that. 4 is 2 by 2 at minimum size and 16 is 4 by 4 fitted into the preview
     * size. It returns true only if the coordinates pass the check and the first command starts
     * recording.
     */
    private boolean startCollage(Rotation rotation, boolean bMute) {
        boolean bOK = false;

        if (collageLayout == 1) {
            recordInfo = buildRecordInfo(rotation, 1, 1, bMute, SizeFitMode.MULTIPLE_OF_OUTSIZE);
        } else if (collageLayout == 2) {
            if (rotation == Rotation.CW_0) {
                recordInfo = buildRecordInfo(rotation, 2, 1, bMute, SizeFitMode.MULTIPLE_OF_OUTSIZE);
            } else if (rotation == Rotation.CW_90) {
                recordInfo = buildRecordInfo(rotation, 1, 2, bMute, SizeFitMode.MULTIPLE_OF_OUTSIZE);
            }
        } else if (collageLayout == 3) {
            if (rotation == Rotation.CW_0) {
                recordInfo = buildRecordInfo(rotation, 1, 2, bMute, SizeFitMode.MULTIPLE_OF_OUTSIZE);
            } else if (rotation == Rotation.CW_90) {
                recordInfo = buildRecordInfo(rotation, 2, 1, bMute, SizeFitMode.MULTIPLE_OF_OUTSIZE);
            }
        } else if (collageLayout == 4) {
            recordInfo = buildRecordInfo(rotation, 2, 2, bMute, SizeFitMode.MIN_SIZE);
        } else if (collageLayout == 16) {
            recordInfo = buildRecordInfo(rotation, 4, 4, bMute, SizeFitMode.FIT_IN_OUTSIZE);
        }

        // On a failed coordinate check, the user sees a short toast and nothing is queued, so the
        // method returns false.
        if (!recordInfo.checkCoordinateIntegrity()) {
            Logger.error("mRecInfo.checkCoordinateIntegrity() failed");
            Toast.makeText(this, "콜라주 좌표가 잘못 설정되었습니다. 녹화를 중지합니다", Toast.LENGTH_SHORT).show();
        } else {
            // A fresh queue drops any commands left over from an earlier collage before the new
            // ones are queued in order.
            commandQueue = new ArrayDeque<>();
            for (int i = 0; i < recordInfo.commands.size(); i++) {
                Logger.debug("command:add:videoPath:" + recordInfo.commands.get(i).videoPath);
                commandQueue.add(recordInfo.commands.get(i));
            }
            getStatsText();
            bOK = consumeNextCommand();
        }

        return bOK;
    }

    /**
     * Starts recording the next queued command and returns videoRecorder's result. It returns
     * false when free space in collageDir is below MIN_FREE_SPACE_MB, in which case a message goes
     * to handler instead, or when the queue is empty.
     */
    private boolean consumeNextCommand() {
        int availableMb = (int) FileUtils.getAvailableSizeMB(new File(VideoConfig.collageDir));
        boolean bOK = false;

        if (availableMb < VideoConfig.MIN_FREE_SPACE_MB) {
            // not enough free storage
            handler.sendEmptyMessage(MSG_ABORT);
        } else {
            int maxTargetSizeMb = VideoConfig.MAX_TARGET_SIZE_MB;

            // The size limit is 90% of free space, capped at MAX_TARGET_SIZE_MB. For example, 2000
            // MB free gives 1800, and a cap of 1024 then gives 1024.
            targetMaxSizeMb = (int) (availableMb * 0.9);
            targetMaxSizeMb = Math.min(maxTargetSizeMb, targetMaxSizeMb);
            Logger.info("mTargetMaxSizeMB:" + targetMaxSizeMb);

            VideoUtils.prepareRecording();

            // peek checks for a command before poll removes it, so an empty queue only logs a
            // warning and returns false.
            if (commandQueue.peek() != null) {
                Logger.debug("command:consume:videoPath:" + commandQueue.peek().videoPath + " mUseMediaCodec:" + recordInfo.useMediaCodec);
                bOK = videoRecorder.startRecording(commandQueue.poll(), recordInfo.useMediaCodec);
            } else {
                Logger.warn("mCollageCommandQueue is empty");
            }
        }
        return bOK;
    }

    /**
     * Builds a debug summary. Texture memory assumes 4 bytes per output pixel: 960 by 640 gives
     * 2,457,600 bytes, and with 10 pooled textures that is 23 MB after integer division. With no
     * recordInfo the size is 0.
     */
    private String getStatsText() {
        int outputWidth = 0;
        int outputHeight = 0;

        if (recordInfo != null && recordInfo.outSize != null) {
            outputWidth = recordInfo.outSize.getWidth();
            outputHeight = recordInfo.outSize.getHeight();
        }
        int videoTex = outputWidth * outputHeight * 4;

        int numTex = TexturePool.getInstance().getTextureCount();
        // collageLayout 3 is shown as 2V. frameLoss packs two counts: 12003 shows In 3 and Gap 12.
        return "numTex:" + numTex + " Mem:" + (videoTex * numTex / 1024 / 1024) +
            "\nColNum:" + (collageLayout == 3 ? "2V" : ("" + collageLayout))
            + " GL_THD:" + VideoConfig.glThread + " FPS:" + VideoConfig.fps + " MediaCodec:" + VideoConfig.USE_MEDIA_CODEC
            + "\n DLev:" + FileUtils.getDeviceLevel()
            + "\nFLoss:In/Gap(" + (VideoConfig.frameLoss % 1000) + "/" + (VideoConfig.frameLoss / 1000) + ") Enc TX" + VideoConfig.encodeTx + " TS" + VideoConfig.encodeTs;
    }

    /**
     * Swaps the view's image to imageRes and fades it from opaque to transparent over 300 ms. The
     * view is made visible when the fade starts and GONE when it ends.
     */
    private void fadeOutImage(final int imageRes, ImageView imageView) {
        Animation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(300);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (imageView != null) {
                    imageView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (imageView != null) {
                    imageView.setVisibility(View.GONE);
                }
            }
        });
        if (imageView != null) {
            imageView.setImageDrawable(getResources().getDrawable(imageRes));
            // Any running animation is cleared first, so a repeated call restarts the fade from
            // full opacity.
            imageView.clearAnimation();
            imageView.startAnimation(fadeOut);
        }
    }

    /*
     * Drives the camera screen's controls. It enables or disables them as the camera reports a status
     * or becomes ready, and it restyles icons, text colours and the beauty slider for each picture
     * aspect mode. It builds the beauty filter pipeline once, and it animates the control panels into
     * a shrunken, faded, shifted state. Camera callbacks reach onCameraStatus and onReady, which post
     * to the UI thread and call setControlsEnabled. onPictureModeChanged ends in applyThemeColor,
     * which passes pictureMode to filterFragment once the camera is ready. The fade animation and
     * updateRotationLayout share titleText and the animationCancelled flag.
     */
    // Camera activity view logic: preview controls, theme colour switching,
    // filter pipeline setup and the animations that move and fade the control panels.

	@Override
	public void onCameraStatus(final String status) {
		// Without the camera permission the status is ignored entirely, so neither super nor the
		// message and disable logic run.
		if (!hasPermissions(new String[]{"android.permission.CAMERA"}))
		{
			return;
		}
		super.onCameraStatus(status);
		// Both branches post to the UI thread so the view changes run on the main thread whichever
		// thread delivers the status.
		if (isImageCaptureIntent || isVideoCaptureIntent) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ActivityCameraInternal.this.showToast(ActivityCameraInternal.this.getString(com.facebook.R.string.Base_V21_ThemeOverlay_AppCompat_Dialog), 2000, false);
					ActivityCameraInternal.this.setControlsEnabled(false);
					// The 2000 ms delay matches the message duration above, so the message stays
					// up for its full time before the activity finishes.
					new UiHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							ActivityCameraInternal.this.finish();
						}
					}, 2000L);
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Here the duration is -1 and no finish is scheduled, so the controls stay
					// disabled until onReady turns them back on.
					ActivityCameraInternal.this.showToast(ActivityCameraInternal.this.getString(com.facebook.R.string.Base_V21_ThemeOverlay_AppCompat_Dialog), -1, false);
					ActivityCameraInternal.this.setControlsEnabled(false);
				}
			});
		}
	}

	/**
	 * Each view is null-checked because this can run from camera callbacks before the views exist.
	 * Passing false dims bottomPanel to alpha 0.3, and passing true restores it to 1.
	 */
	public void setControlsEnabled(boolean enabled) {
		if (topIcon != null) {
			topIcon.setEnabled(enabled);
		}
		if (beautySeekBar != null) {
			beautySeekBar.setEnabled(enabled);
		}
		if (filterBar != null) {
			filterBar.setEnabled(enabled);
		}
		if (toolsLayout != null) {
			toolsLayout.setEnabled(enabled);
		}
		if (controlsLayout != null) {
			controlsLayout.setEnabled(enabled);
		}
		if (switchButton != null) {
			switchButton.setEnabled(enabled);
		}
		if (videoShutter != null) {
			videoShutter.setEnabled(enabled);
		}
		if (bottomPanel != null) {
			bottomPanel.setEnabled(enabled);
			bottomPanel.setAlpha(enabled ? 1f : 0.3f);
		}
		if (brightnessSeekBar != null) {
			brightnessSeekBar.setEnabled(enabled);
		}
	}

	/**
	 * As setControlsEnabled(boolean); with animate the bottom panel fades to its new alpha over
	 * 200 ms instead of jumping.
	 */
	private void setControlsEnabled(boolean enabled, boolean animate) {
		float from = bottomPanel != null ? bottomPanel.getAlpha() : 1f;
		setControlsEnabled(enabled);
		if (animate && bottomPanel != null) {
			float to = bottomPanel.getAlpha();
			bottomPanel.setAlpha(from);
			bottomPanel.animate().alpha(to).setDuration(200).start();
		}
	}

	@Override
	public void onReady() {
		// Pairs with onCameraStatus: the status path disables the controls and readiness
		// re-enables them on the UI thread.
		super.onReady();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ActivityCameraInternal.this.setControlsEnabled(true);
			}
		});
	}

	@Override
	protected void onPictureModeChanged(BaseCameraActivity.PictureMode mode) {
		super.onPictureModeChanged(mode);
		if (mode == BaseCameraActivity.PictureMode.PIC_FULL) {
			if (leftCornerIcon != null) {
				this.leftCornerIcon.setImageResource(com.facebook.R.drawable.page);
			}
			if (topIcon != null) {
				this.topIcon.setImageResource(com.facebook.R.drawable.search_plate);
			}
			if (overlayFlashIcon != null) {
				this.overlayFlashIcon.setImageResource(com.facebook.R.drawable.parentPanel);
			}
			if (captureButton != null) {
				this.captureButton.setImageResource(com.facebook.R.drawable.search_button);
			}
			if (gridIcon != null) {
				this.gridIcon.setImageResource(com.facebook.R.drawable.right);
			}
			if (zoomIcon != null) {
				this.zoomIcon.setImageResource(com.facebook.R.drawable.search_badge);
			}
			if (bottomDividerView != null) {
				this.bottomDividerView.setBackgroundColor(Color.TRANSPARENT);
			}
			if (infoText != null) {
				this.infoText.setTextColor(Color.WHITE);
			}
			if (rightLabel != null) {
				this.rightLabel.setTextColor(Color.WHITE);
			}
			if (leftLabel != null) {
				this.leftLabel.setTextColor(Color.WHITE);
			}
			if (cameraSwitchButton != null) {
				this.cameraSwitchButton.setImageResource(this.captureMode == CaptureMode.CAMERA ? com.camera.xiami.pro.R.drawable.title_template : com.facebook.R.drawable.progress_circular);
			}
			if (captureIcon != null) {
				this.captureIcon.setImageResource(2131165536);
			}
			if (chooseButton != null) {
				this.chooseButton.setImageResource(2131165534);
			}
			if (titleText2 != null) {
				this.titleText2.setTextColor(Color.WHITE);
			}
			if (this.bottomInfoText != null) {
				this.bottomInfoText.setTextColor(Color.WHITE);
			}
			// Full mode always uses the WHITE slider theme, whatever the screen shape.
			applyThemeColor(BaseFragment.ThemeColor.WHITE);
		} else if (mode == BaseCameraActivity.PictureMode.PIC_4X3) {
			if (leftCornerIcon != null) {
				this.leftCornerIcon.setImageResource(com.camera.xiami.pro.R.drawable.search_src_text);
			}
			if (topIcon != null) {
				this.topIcon.setImageResource(com.facebook.R.drawable.search_plate);
			}
			if (overlayFlashIcon != null) {
				this.overlayFlashIcon.setImageResource(AppConfig.isTallScreen ? com.camera.xiami.pro.R.drawable.select_dialog_listview : com.facebook.R.drawable.parentPanel);
			}
			if (captureButton != null) {
				this.captureButton.setImageResource(AppConfig.isTallScreen ? com.facebook.R.drawable.search_bar : com.facebook.R.drawable.search_button);
			}
			if (gridIcon != null) {
				this.gridIcon.setImageResource(com.facebook.R.drawable.radio);
			}
			if (zoomIcon != null) {
				this.zoomIcon.setImageResource(com.facebook.R.drawable.search_badge);
			}
			if (bottomDividerView != null) {
				this.bottomDividerView.setBackgroundColor(Color.WHITE);
			}
			if (infoText != null) {
				this.infoText.setTextColor(Color.WHITE);
			}
			if (rightLabel != null) {
				this.rightLabel.setTextColor(AppConfig.accentColor);
			}
			if (leftLabel != null) {
				this.leftLabel.setTextColor(Color.BLACK);
			}
			if (cameraSwitchButton != null) {
				this.cameraSwitchButton.setImageResource(this.captureMode == CaptureMode.CAMERA ? com.camera.xiami.pro.R.drawable.titleDividerNoCustom : com.facebook.R.drawable.progress_bar);
			}
			if (captureIcon != null) {
				this.captureIcon.setImageResource(2131165535);
			}
			if (chooseButton != null) {
				this.chooseButton.setImageResource(2131165534);
			}
			if (titleText2 != null) {
				this.titleText2.setTextColor(AppConfig.accentColor);
			}
			if (this.bottomInfoText != null) {
				this.bottomInfoText.setTextColor(AppConfig.isTallScreen ? Color.BLACK : Color.WHITE);
			}
			// For example, on a tall screen 4:3 mode picks GRAY with darker text, and on other
			// screens it picks WHITE.
			applyThemeColor(AppConfig.isTallScreen ? BaseFragment.ThemeColor.GRAY : BaseFragment.ThemeColor.WHITE);
		} else if (mode == BaseCameraActivity.PictureMode.PIC_1X1) {
			if (leftCornerIcon != null) {
				this.leftCornerIcon.setImageResource(com.camera.xiami.pro.R.drawable.search_src_text);
			}
			if (topIcon != null) {
				this.topIcon.setImageResource(com.facebook.R.drawable.search_mag_icon);
			}
			if (overlayFlashIcon != null) {
				this.overlayFlashIcon.setImageResource(AppConfig.isWideScreen ? com.facebook.R.drawable.parentPanel : com.camera.xiami.pro.R.drawable.select_dialog_listview);
			}
			if (captureButton != null) {
				this.captureButton.setImageResource(AppConfig.isWideScreen ? com.facebook.R.drawable.search_button : com.facebook.R.drawable.search_bar);
			}
			if (gridIcon != null) {
				this.gridIcon.setImageResource(com.facebook.R.drawable.radio);
			}
			if (zoomIcon != null) {
				this.zoomIcon.setImageResource(com.facebook.R.drawable.scrollView);
			}
			if (bottomDividerView != null) {
				this.bottomDividerView.setBackgroundColor(Color.WHITE);
			}
			if (infoText != null) {
				this.infoText.setTextColor(AppConfig.accentColor);
			}
			if (rightLabel != null) {
				this.rightLabel.setTextColor(AppConfig.accentColor);
			}
			if (leftLabel != null) {
				this.leftLabel.setTextColor(AppConfig.accentColor);
			}
			if (cameraSwitchButton != null) {
				this.cameraSwitchButton.setImageResource(this.captureMode == CaptureMode.CAMERA ? com.camera.xiami.pro.R.drawable.titleDividerNoCustom : com.facebook.R.drawable.progress_bar);
			}
			if (captureIcon != null) {
				this.captureIcon.setImageResource(2131165535);
			}
			if (chooseButton != null) {
				this.chooseButton.setImageResource(2131165533);
			}
			if (titleText2 != null) {
				this.titleText2.setTextColor(AppConfig.accentColor);
			}
			if (this.bottomInfoText != null) {
				this.bottomInfoText.setTextColor(AppConfig.isWideScreen ? Color.WHITE : AppConfig.accentColor);
			}
			// The test is the reverse of 4:3: a wide screen gets WHITE, and any other screen gets
			// GRAY.
			applyThemeColor(AppConfig.isWideScreen ? BaseFragment.ThemeColor.WHITE : BaseFragment.ThemeColor.GRAY);
		}
		// Unlike the branches above, this choice reads the pictureMode field rather than the mode
		// argument.
		if (this.bottomBar2 != null) {
			this.bottomBar2.setBackgroundColor(this.pictureMode == PictureMode.PIC_FULL ? 16777215 : Color.WHITE);
		}
		if (gridOverlay != null) {
			// Only PIC_FULL counts as 16:9 for the grid. Only PIC_1X1 switches the filter
			// controller into square mode, so 4:3 clears both flags.
			this.gridOverlay.setIs16x9(mode == PictureMode.PIC_FULL);
		}
		if (this.filterController != null) {
			this.filterController.setSquare(mode == PictureMode.PIC_1X1);
		}
	}

	/**
	 * The null check on filterController makes this a one-time setup. Repeat calls keep the
	 * existing BeautyFilter, the callback and the loaded fade animation.
	 */
	private void setupFilterPipeline() {
		if (this.filterController == null) {
			this.beautyFilter = new BeautyFilter();
			this.filterController = FilterController.getInstance(this);
			this.filterController.setBeautyFilter(this.beautyFilter);
			this.filterController.setEnabled(true);
			this.filterController.setListener(this.filterListener);
			this.fadeAnimation = AnimationUtils.loadAnimation(this, 2130771981);
			this.fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					// Once the fade completes, the title is hidden but keeps its layout space. The
					// rotation layout is then brought up to date, unless animationCancelled was
					// set during the run.
					if (ActivityCameraInternal.this.titleText != null && !ActivityCameraInternal.this.animationCancelled) {
						ActivityCameraInternal.this.titleText.setVisibility(View.INVISIBLE);
						ActivityCameraInternal.this.updateRotationLayout();
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
					ActivityCameraInternal.this.animationCancelled = false;
				}
			});
		}
	}

	/**
	 * Does nothing if titleText already has the wanted rotation, so repeated calls do not touch
	 * the layout params.
	 */
	private void updateRotationLayout() {
		if (titleText == null) {
			return;
		}
		if (titleText.getRotation() != this.rotationDegrees) {
			titleText.setRotation(this.rotationDegrees);
			// Sideways means an odd multiple of 90 degrees. For example, 90 or -90 gives abs 90,
			// and 90 % 180 = 90, so the title is centred vertically. 180 gives 0, so it sticks to
			// the bottom.
			boolean isSideways = Math.abs(this.rotationDegrees) % 180.0f != 0.0f;
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
			if (isSideways) {
				// Passing 0 as the anchor removes the rule. Without this, ALIGN_PARENT_BOTTOM and
				// CENTER_VERTICAL would both be active.
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				titleText.setLayoutParams(layoutParams);
			}
			else {
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				titleText.setLayoutParams(layoutParams);
				// Only the upright case recomputes the bottom margin, always with isVertical
				// false.
				updateBottomMargin(false);
			}
		}
	}

	/**
	 * Computes titleText's bottom margin in pixels from AppConfig.screenSize.y and the title's
	 * height. All arithmetic is integer, so divisions truncate.
	 */
	private void updateBottomMargin(boolean isVertical) {
		if (titleText == null) {
			return;
		}
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
		int marginFromEdge = layoutHelper.toPixels(30);
		if (isVertical) {
			// With isVertical set, the title sits just above mid-screen. For example, with y =
			// 1920, height = 100 and toPixels(30) = 90, the margin is 1920 - 960 - 100 + 90 = 950.
			layoutParams.bottomMargin = ((AppConfig.screenSize.y - (AppConfig.screenSize.y / 2)) - layoutParams.height) + marginFromEdge;
		}
		else {
			// Otherwise the title sits about one seventh of the way up the area above the bottom
			// region. For example, with y = 1920, bottomAreaHeight = 400 and height = 100, the
			// margin is 1520 / 7 = 217, minus 100, giving 117. Multiplying by 1 has no effect.
			layoutParams.bottomMargin = ((AppConfig.screenSize.y - AppConfig.bottomAreaHeight) / 7 * 1) - layoutParams.height;
		}
		titleText.setLayoutParams(layoutParams);
	}

	private void applyThemeColor(BaseFragment.ThemeColor themeColor) {
		final int GRAY_RANGE_COLOR = 0xff454545;
		// Same RGB as GRAY_RANGE_COLOR, but with alpha 0x4d (about 30%), so the track shows
		// through.
		final int GRAY_BG_TRANSPARENT = 0x4d454545;
		if (beautySeekBar != null) {
			Drawable thumbDrawable = beautySeekBar.getThumb();
			Drawable barDrawable = beautySeekBar.getPeekDrawable();
			switch (themeColor) {
				// WHITE clears any colour filter so the thumb and bar draw in their own colours,
				// which undoes an earlier GRAY tint.
				case WHITE:
					beautySeekBar.setBackgroundColor(0x77ffffff);
					beautySeekBar.setRangeColor(0xffffffff);
					if (thumbDrawable != null) {
						thumbDrawable.clearColorFilter();
					}
					if (barDrawable != null) {
						barDrawable.clearColorFilter();
					}
					break;
				case GRAY:
					beautySeekBar.setBackgroundColor(GRAY_BG_TRANSPARENT);
					beautySeekBar.setRangeColor(GRAY_RANGE_COLOR);
					if (thumbDrawable != null) {
						// SRC_ATOP paints the gray only where the drawable already has pixels, so
						// the thumb keeps its shape and transparency.
						thumbDrawable.setColorFilter(GRAY_RANGE_COLOR, PorterDuff.Mode.SRC_ATOP);
					}
					if (barDrawable != null) {
						barDrawable.setColorFilter(GRAY_RANGE_COLOR, PorterDuff.Mode.SRC_ATOP);
					}
					break;
			}
			// Forces a redraw because the drawables' colour filters changed in place.
			beautySeekBar.invalidate();
		}
		// The aspect mode reaches filterFragment only once the camera reports ready. Before that,
		// only the slider colours change.
		if (this.isCameraHelperReady()) {
			this.filterFragment.setPictureMode(this.pictureMode);
		}
	}

	protected void hideLabel() {
		// INVISIBLE rather than GONE keeps the title's space, so its rotation and margin rules
		// still apply when it reappears.
		if (titleText != null) {
			titleText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Shrinks the controls from 1.0 to 0.8, fades them from 1 to 0, pushes the labels down by
	 * leftLabel's height and shifts the secondary layout. The whole set runs only when
	 * previewLayout, cameraSwitchButton and leftLabel exist; otherwise the end state is applied at once.
	 */
	private void runPreviewAnimation() {
		ValueAnimator wrapperAnim = null;
		ValueAnimator animatorScale = ValueAnimator.ofFloat(1.0f, 0.8f);
		animatorScale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float scale = (float) animation.getAnimatedValue();
				applyScale(scale, true);
			}
		});

		ValueAnimator animatorAlpha = ValueAnimator.ofFloat(1.0F, 0.0F);
		animatorAlpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float alpha = (float) animation.getAnimatedValue();
				applyAlpha(alpha, true);
			}
		});

		ValueAnimator labelTranslation = null;
		if (leftLabel != null) {
			labelTranslation = ValueAnimator.ofFloat(0.0F, (float)leftLabel.getHeight());
			labelTranslation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float translationY = (float) animation.getAnimatedValue();
					applyTranslationY(translationY, true);
				}
			});
		}

		if (previewLayout != null && cameraSwitchButton != null) {
			// Offset of the secondary layout within the bottom area. For example, with
			// bottomAreaHeight = 400, previewLayout height = 100, switch height = 80 and
			// toPixels(2) = 6, it is (400 - 100 - 80) / 2 - 6 = 104. A tall screen adds half the
			// status bar height, such as 72 / 2 = 36, giving 140.
			int yOffset = AppConfig.isTallScreen ?
					(AppConfig.bottomAreaHeight - previewLayout.getHeight() - cameraSwitchButton.getHeight()) / 2 - layoutHelper.toPixels(2)
					+ AppConfig.statusBarHeight / 2
					: (AppConfig.bottomAreaHeight - previewLayout.getHeight() - cameraSwitchButton.getHeight()) / 2 - layoutHelper.toPixels(2);
			// Moves the secondary layout by half the bottom area minus that offset. With the
			// numbers above this is 200 - 104 = 96 pixels.
			wrapperAnim = ValueAnimator.ofFloat(0.0F, (float)(AppConfig.bottomAreaHeight / 2 - yOffset));
			wrapperAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float translationY = (float) animation.getAnimatedValue();
					applyTranslationYSecondary(translationY, true);
				}
			});
		}

		// animatorScale and animatorAlpha are always built, so in practice this tests only whether
		// wrapperAnim and labelTranslation were created.
		if (animatorScale != null && animatorAlpha != null && wrapperAnim != null && labelTranslation != null) {
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.setDuration(ANIMATION_DURATION);
			animatorSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationCancel(Animator animation) {
					super.onAnimationCancel(animation);
					if (controlPanel != null) {
						controlPanel.setEnabled(true);
					}
					if (topPanel != null) {
						topPanel.setEnabled(true);
					}
					if (bottomPanel != null) {
						bottomPanel.setEnabled(true);
					}
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					if (controlPanel != null) {
						controlPanel.setEnabled(true);
					}
					if (topPanel != null) {
						topPanel.setEnabled(true);
					}
					if (bottomPanel != null) {
						bottomPanel.setEnabled(true);
					}
				}

				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					if (controlPanel != null) {
						controlPanel.setEnabled(false);
					}
					if (topPanel != null) {
						topPanel.setEnabled(false);
					}
					if (bottomPanel != null) {
						bottomPanel.setEnabled(false);
					}
					if (previewLayout != null) {
						previewLayout.setEnabled(false);
					}
					if (captureButton != null) {
						captureButton.setEnabled(false);
					}
					if (overlayFlashIcon != null) {
						overlayFlashIcon.setEnabled(false);
					}
					if (cameraSwitchButton != null) {
						cameraSwitchButton.setEnabled(false);
					}
				}
			});
			animatorSet.playTogether(wrapperAnim, animatorScale, animatorAlpha, labelTranslation);
			animatorSet.start();
			return;
		}

		// No animation possible: jump straight to the end state
		if (captureButton != null) {
			captureButton.setEnabled(false);
		}
		if (overlayFlashIcon != null) {
			overlayFlashIcon.setEnabled(false);
		}
		if (cameraSwitchButton != null) {
			cameraSwitchButton.setEnabled(false);
		}
		// Applies the same final values as the animators' last frame: scale 0.8, alpha 0, and the
		// labels shifted by their height.
		applyScale(0.8f, true);
		applyAlpha(0.0f, true);
		if (leftLabel != null) {
			applyTranslationY((float)leftLabel.getHeight(), true);
		}
		if (previewLayout != null && cameraSwitchButton != null) {
			int yOffset = AppConfig.isTallScreen ?
					(AppConfig.bottomAreaHeight - previewLayout.getHeight() - cameraSwitchButton.getHeight()) / 2 - layoutHelper.toPixels(2)
					+ AppConfig.statusBarHeight / 2
					: (AppConfig.bottomAreaHeight - previewLayout.getHeight() - cameraSwitchButton.getHeight()) / 2 - layoutHelper.toPixels(2);
			// Same offset formula as the animated path, so both paths leave the secondary layout in
			// the same place.
			applyTranslationYSecondary((float)(AppConfig.bottomAreaHeight / 2 - yOffset), true);
		}
	}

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
    /*
     * Most view fields are null-checked before use here, but startEntryAnimation reads topPanel and
     * previewLayout without a check, so both must be assigned before it runs.
     */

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
        ValueAnimator transYAnim2 = ValueAnimator.ofFloat(previewLayout.getTranslationY(), 0f);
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

                    if(previewLayout != null) {
                        previewLayout.setEnabled(false);
                    }

                    if(captureButton != null) {
                        captureButton.setEnabled(false);
                    }

                    if(overlayFlashIcon != null) {
                        overlayFlashIcon.setEnabled(false);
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

                    if(previewLayout != null) {
                        previewLayout.setEnabled(true);
                    }

                    if(captureButton != null) {
                        captureButton.setEnabled(true);
                    }

                    if(overlayFlashIcon != null) {
                        overlayFlashIcon.setEnabled(true);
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

                    if(previewLayout != null) {
                        previewLayout.setEnabled(true);
                    }

                    if(captureButton != null) {
                        captureButton.setEnabled(true);
                    }

                    if(overlayFlashIcon != null) {
                        overlayFlashIcon.setEnabled(true);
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

            if(previewLayout != null) {
                previewLayout.setEnabled(true);
            }

            if(captureButton != null) {
                captureButton.setEnabled(true);
            }

            if(overlayFlashIcon != null) {
                overlayFlashIcon.setEnabled(true);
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

        if(previewLayout != null) {
            boolean doProcess = forward
                    ? (previewLayout.getScaleX() > scale)
                    : (previewLayout.getScaleX() < scale);
            if (doProcess) {
                previewLayout.setScaleX(scale);
                previewLayout.setScaleY(scale);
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
                    ? (controlPanel.getTranslationY() < translationY)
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
        if(previewLayout != null) {
            boolean doProcess = forward
                    ? (previewLayout.getTranslationY() < translationY)
                    : (previewLayout.getTranslationY() > translationY);
            if (doProcess) {
                previewLayout.setTranslationY(translationY);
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
        ObjectAnimator slideOut = new ObjectAnimator();
        ObjectAnimator slideIn = new ObjectAnimator();
        slideIn.setInterpolator(overshootInterpolator);
        slideOut.setInterpolator(decelerateInterpolator);

        slideOut.setProperty(View.TRANSLATION_Y);
        slideIn.setProperty(View.TRANSLATION_Y);



        slideOut.setTarget(view);
        slideIn.setTarget(view);

        slideOut.setFloatValues(0, y);
        slideIn.setFloatValues(y, 0);


        // Each slide renders the view into a hardware layer only while it runs.
        setLayerTypeDuringAnimation(slideIn, view);
        setLayerTypeDuringAnimation(slideOut, view);

        slideOutSet.play(slideOut);
        slideInSet.play(slideIn);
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

            slideOutSet.setDuration(immediate ? 0L : 300L);

            // A new one-shot listener is added on every hide; it calls removeAllListeners on the
            // set when it ends, so listeners do not pile up, and this also drops any other
            // listener attached to slideOutSet.
            slideOutSet.addListener(new AnimatorListenerAdapter() {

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
            slideOutSet.start();

            slideInSet.cancel();
            // Zero duration for an immediate hide and 300 ms otherwise, the same choice made for
            // slideOutSet above.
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
            slideOutSet.cancel();
            slideInSet.addListener(new AnimatorListenerAdapter() {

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

            slideInSet.start();

            fadeOutSet.cancel();
            fadeInSet.start();

            // The bar is enabled as soon as showing begins, before the slide-in finishes.
            if(cameraBarLayout != null) {
                cameraBarLayout.setEnabled(true);
            }
        }
    }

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
                progressRingAnimating = true;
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


                progressRingAnimating = false;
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
                                int progress = (Integer) animation.getAnimatedValue();
                                // The integer evaluator reaches the end value exactly on the last
                                // frame, so this branch runs only when the target is 100; fills to
                                // 20 or 60 never get here.
                                if (progress == 100) {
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

        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        // A source at least as large as the target in either dimension is cropped, clamping each
        // side to the source. For example, 1000x800 into 600x600 gives tx=200, ty=100 and a
        // 600x600 result, and 500x800 gives tx=0, ty=100 and 500x600. Otherwise the same source
        // instance is returned.
        if (srcWidth >= w || srcHeight >= h) {

            int tx = srcWidth > w ? (srcWidth - w) / 2 : 0;
            int ty = srcHeight > h ? (srcHeight - h) / 2 : 0;

            res = Bitmap.createBitmap(src, tx, ty, w < srcWidth ? w : srcWidth, h < srcHeight ? h : srcHeight);
        } else {
            res = src;
        }

        return res;
    }
}

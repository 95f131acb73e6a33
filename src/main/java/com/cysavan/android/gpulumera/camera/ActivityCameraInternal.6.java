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
package com.cysavan.android.gpulumera.camera;

import a.b.c_2;
import a.b.d_2;
import a.b.e_2;
import a.b.g_2;
import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.b360.android.engine.base.EngineConfig;
import com.b360.android.engine.base.model.Rotation;
import com.b360.android.engine.filter.FilterShader;
import com.b360.android.engine.view.EngineView;
import com.b360.base.BaseActivity;
import com.b360.base.ui.ScaleLinearLayout;
import com.b360.base.ui.ScaleRelativeLayout;
import com.b360.base.util.MemoryUtil;
import com.b360.base.util.log.Logger;
import com.cysavan.android.gpulumera.config.AppConfig;
import com.cysavan.android.gpulumera.control.ImageSaver;
import com.cysavan.android.gpulumera.ui.RotateImageView;
import com.cysavan.android.gpulumera.ui.VideoShutterView;
import com.cysavan.android.gpulumera.util.Util;
import com.cysavan.android.jni.ImageNativeLibrary;
import java.io.File;

@TargetApi(17)
public class ActivityCameraInternal extends BaseCameraActivity implements ImageSaver.CameraCallback, EngineView.GLViewListener {

    protected ScaleRelativeLayout topPanel;

    protected VideoShutterView videoShutter;

    protected RotateImageView filterButton;

    protected TextView filterTitle;

    protected ScaleLinearLayout bottomBar4;

    protected RotateImageView rotateButton;

    /**
     * Duration value passed to every showToast call in this class.
     */
    private int toastDuration = 2000;
    /**
     * Set whenever a permission check fails for saving or video recording; it is only written
     * here.
     */
    private boolean permissionDenied;

    protected CameraFragment cameraHelper = null;
    /**
     * With pendingExtraBitmap and firstBitmap, holds the bitmaps of a save that was stopped
     * because storage permission was not fully granted.
     */
    private Bitmap pendingOverlay;
    private Bitmap pendingExtraBitmap;
    protected CaptureMode captureMode = CaptureMode.CAMERA;
    /**
     * Counts saves started in normal mode; incremented in saveCapture only when fixedUiVisible is
     * false.
     */
    private int captureCount = 0;
    /**
     * Cleared together with recordingActive when a pending countdown is cancelled by the back key
     * in video mode.
     */
    private boolean captureLocked;
    private boolean recordingActive;
    /**
     * Only ever cleared here, in onResumeFragments.
     */
    private boolean jpegInProgress = false;
    private Bitmap firstBitmap;
    /**
     * Only read for the log line in removeCachedBitmap.
     */
    private boolean resumePending = false;
    /**
     * When true, saveCapture skips the progress animation.
     */
    private boolean backPressed = false;
    /**
     * fixedUiEnabled and fixedUiVisible both make the back key cancel the result and dim the top
     * panel; fixedUiVisible also switches saving to the last photo URI and makes onSaveResult set
     * RESULT_OK.
     */
    private boolean fixedUiEnabled;
    private boolean fixedUiVisible;
    /**
     * Cancelled and dropped by the back key while the series panel is visible.
     */
    private PendingTask cameraSettings;
    private ScaleRelativeLayout controlPanel;
    /**
     * Used as a rotation in degrees (90 and 270 are checked) when the preview is queued on glView.
     */
    private int captureIndex;
    private RelativeLayout bottomPanel2;

    /**
     * Builds the observer for a finished BitmapSet: a_ crops full-screen captures and saves them,
     * a(Throwable) resets the save state and shows an error toast, and e_ clears processing only
     * for an external intent that is previewing.
     */
    private g_2<BitmapSet> createSaveObserver(){

        return new g_2<BitmapSet>() {
            @Override
            public void a(a.b.b.b_2 d) {
                Logger.e("tovi onSubscribe : " + d.b() + " " + (Looper.getMainLooper().getThread() == Thread.currentThread()));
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
                            // The source is recycled right after cropping, so bitmapSet.preview
                            // must point to the new bitmap from here on.
                            bitmapSet.preview.recycle();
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
                            bitmapSet.original.recycle();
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
                showToast(getString(com.facebook.R.style.Base_Widget_AppCompat_DrawerArrowToggle_Common), toastDuration, false);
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

    enum SizeFitMode{
        FIT_IN_OUTSIZE,
        MULTIPLE_OF_OUTSIZE,
        MIN_SIZE
    }
    /**
     * Carries the three bitmaps of one capture; enabled defaults to true and is copied when
     * cropToSquare makes a new set.
     */
    private class BitmapSet {
        public boolean enabled=true;
        public Bitmap original;
        public Bitmap preview;
        public Bitmap thumbnail;
        public BitmapSet(Bitmap original,Bitmap preview,Bitmap thumbnail){
            this.original = original;
            this.preview = preview;
            this.thumbnail = thumbnail;
        }
    }
    /**
     * Shrinks both bitmaps if they are too large and, in PIC_1X1 mode, center-crops them to a
     * square; the returned set always has a null thumbnail. In other modes only the resize
     * applies. The preview must not be null in PIC_1X1 mode, because its sizes drive the crop.
     */
    private BitmapSet cropToSquare(BitmapSet bitmapSet){
        Bitmap mOriginalBitmap;

        mOriginalBitmap = resizeIfLarge(bitmapSet.original);

        Bitmap mPreviewBitmap = resizeIfLarge(bitmapSet.preview);

        if (pictureMode == PictureMode.PIC_1X1) {
            if ( mPreviewBitmap.getWidth() > mPreviewBitmap.getHeight() ) {
                // Half of the extra width is cut from each side. Example: a 1600x1200 preview
                // gives w = 200, so the source rect is 200..1400 across the full height and the
                // result is 1200x1200.
                int w = (int)((float) (mPreviewBitmap.getWidth() - mPreviewBitmap.getHeight()) / 2F);

                if (mOriginalBitmap != null && !mOriginalBitmap.isRecycled()) {
                    // The offset comes from the preview's dimensions, while the square side comes
                    // from the original's own height.
                    Bitmap tmp = Bitmap.createBitmap(mOriginalBitmap.getHeight(), mOriginalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(tmp);
                    Rect src = new Rect(w, 0, mOriginalBitmap.getWidth()-w, mOriginalBitmap.getHeight());
                    Rect dst = new Rect(0, 0, tmp.getWidth(), tmp.getHeight());
                    canvas.drawBitmap(mOriginalBitmap, src, dst, null);
                    // Each input bitmap is recycled once it is drawn into its square copy, so
                    // callers must not use the bitmaps they passed in.
                    mOriginalBitmap.recycle();
                    mOriginalBitmap = tmp;
                }
                Bitmap mtmp = Bitmap.createBitmap(mPreviewBitmap.getHeight(), mPreviewBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas mcanvas = new Canvas(mtmp);
                Rect msrc = new Rect(w, 0, mPreviewBitmap.getWidth()-w, mPreviewBitmap.getHeight());
                Rect mdst = new Rect(0, 0, mtmp.getWidth(), mtmp.getHeight());
                mcanvas.drawBitmap(mPreviewBitmap, msrc, mdst, null);
                mPreviewBitmap.recycle();
                mPreviewBitmap = mtmp;
            }
            else {
                // Height not smaller than width
                int h = (int)((float) (mPreviewBitmap.getHeight() - mPreviewBitmap.getWidth()) / 2F);
                if (mOriginalBitmap != null && !mOriginalBitmap.isRecycled()) {
                    Bitmap tmp = Bitmap.createBitmap(mOriginalBitmap.getWidth(), mOriginalBitmap.getWidth(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(tmp);
                    Rect src = new Rect(0, h, mOriginalBitmap.getWidth(), mOriginalBitmap.getHeight()-h);
                    Rect dst = new Rect(0, 0, tmp.getWidth(), tmp.getHeight());
                    canvas.drawBitmap(mOriginalBitmap, src, dst, null);
                    mOriginalBitmap.recycle();
                    mOriginalBitmap = tmp;
                }
                Bitmap mtmp = Bitmap.createBitmap(mPreviewBitmap.getWidth(), mPreviewBitmap.getWidth(), Bitmap.Config.ARGB_8888);
                Canvas mcanvas = new Canvas(mtmp);
                Rect msrc = new Rect(0, h, mPreviewBitmap.getWidth(), mPreviewBitmap.getHeight()-h);
                Rect mdst = new Rect(0, 0, mtmp.getWidth(), mtmp.getHeight());
                mcanvas.drawBitmap(mPreviewBitmap, msrc, mdst, null);
                mPreviewBitmap.recycle();
                mPreviewBitmap = mtmp;
            }
        }
        BitmapSet outData = new BitmapSet(mOriginalBitmap, mPreviewBitmap, null);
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
     * ImageSaver callbacks and through e.j_ or e.a.
     */
    public void saveBitmaps(final Bitmap bitmapOriginal, final Bitmap bitmapPreview, final Bitmap bitmapThumbnail,final boolean shouldCallBack) {
        Logger.e("tovi onBitmapThread " + (bitmapPreview != null));

        BaseActivity.PermissionResult permissionStorage = checkPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
        // Without full storage permission the bitmaps are kept in fields and saving stays true, so
        // no other save starts while the request with code 11 is open.
        if (permissionStorage != BaseActivity.PermissionResult.ALL_GRANTED) {
            permissionDenied = true;
            Logger.e("mern permission file all not granted");
            firstBitmap = bitmapOriginal;
            pendingOverlay = bitmapPreview;
            pendingExtraBitmap = bitmapThumbnail;
            saving = true;
            return;
        }
        c_2.a(new e_2<BitmapSet>() {
            @Override
            public void a(d_2<BitmapSet> e) {
                Logger.e("tovi onBitmapThread create " + (Looper.getMainLooper().getThread() == Thread.currentThread()));

                // The preview is queued on glView only for an in-app capture whose set was
                // disabled (shouldCallBack false).
                if (!AppConfig.isExternalIntent && glView != null && !shouldCallBack) {
                    boolean adjustForCrop = false;
                    if (cameraManager.getCameraInfo().isFront()) {
                        adjustForCrop = AppConfig.isFrontCamera;
                        // A front camera not in front-camera mode and held sideways (90 or 270)
                        // also needs the crop adjustment.
                        if (!AppConfig.isFrontCamera && (captureIndex == 90 || captureIndex == 270)) {
                            adjustForCrop = true;
                        }
                    }

                    boolean rotate = cameraManager.getCameraInfo().isFront()
                            && !AppConfig.isFrontCamera && (captureIndex == 90 || captureIndex == 270);

                    // Adds the sensor offset to the capture angle: 90 for the front camera in
                    // front mode, 270 for it otherwise, 90 for the back camera, and another 180 on
                    // flip models. Example: back camera at 90 gives 180, or 360 % 360 = 0 on a
                    // flip model.
                    int orientation = captureIndex;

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

                    Logger.e("유음 로테이션 " + adjustForCrop + " " + rotate + " " + AppConfig.isFrontCamera + " " + cameraId + " " + captureIndex);

                    glView.queueImage(bitmapPreview, handler, Rotation.fromDegrees(orientation), adjustForCrop, rotate);
                }

                // saveCapture returns false only after it has shown its own error toast and reset
                // the flags.
                if(saveCapture(bitmapOriginal,bitmapPreview,bitmapThumbnail,ActivityCameraInternal.this)){
                    e.j_();
                }else{
                    e.a(null);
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
        if(!backPressed){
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
            if (!fixedUiVisible) {
                captureCount++;
                onSaveStarted(filename);
                ImageSaver.getInstance(ActivityCameraInternal.this, handler)
                        .save(bitmapPreview, getContentResolver(), filename, time
                                , AppConfig.isFlashOn ? AppConfig.lastLocation : null, AppConfig.photoDirPath,
                                filename + ".jpg", cameraCallback,
                                AppConfig.isSoundOn, cameraManager.getCameraInfo().isFront(),
                                false, AppConfig.isFrontCamera, cameraParam, cameraManager.getCameraInfo().getOrientation(), AppConfig.isHdr
                                , bitmapThumbnail
                                , bitmapOriginal,
                                fixedUiVisible);
            } else {
                ImageSaver.getInstance(ActivityCameraInternal.this, handler)
                        .save(bitmapPreview, getContentResolver(), filename, time
                                , AppConfig.isFlashOn ? AppConfig.lastLocation : null, AppConfig.lastPhotoUri.toString(), "",
                                cameraCallback,
                                AppConfig.isSoundOn, cameraManager.getCameraInfo().isFront(),
                                false, AppConfig.isFrontCamera, cameraParam, cameraManager.getCameraInfo().getOrientation(), AppConfig.isHdr
                                , bitmapThumbnail
                                , bitmapOriginal
                                , fixedUiVisible);
            }
            return true;
        }catch(NullPointerException e){
            showToast(getString(com.facebook.R.style.Base_Widget_AppCompat_DropDownItem_Spinner), toastDuration, false);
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
     * Each constant overrides isVideo, so adding a mode requires choosing its value.
     */
    public enum CaptureMode {
        CAMERA { @Override public boolean isVideo() { return false; } },
        VIDEO_FROM_CAMERA { @Override public boolean isVideo() { return true; } };

        public abstract boolean isVideo();
    }

    /**
     * Returns the bitmap unchanged unless a side is larger than MAX_RESIZE_SIZE; then the input is
     * recycled and a new, smaller bitmap from ImageNativeLibrary is returned. A null input returns
     * null.
     */
    private Bitmap resizeIfLarge(final Bitmap paramBitmap){
        int MAX_PIC_SIZE = EngineConfig.MAX_PIC_SIZE;
        int MAX_RESIZE_SIZE = EngineConfig.MAX_RESIZE_SIZE;
        Bitmap bmp = paramBitmap;

        if(bmp == null) return null;
        Logger.e("GGGG checkNResizeBitmap resized bitmap before "+ bmp.getWidth() + " " + bmp.getHeight() + " MAX PIC SIZE " + MAX_PIC_SIZE + " MAX_RESIZE_SIZE " + MAX_RESIZE_SIZE);
        float mRatio = 0.703125F;
        int mMaxx = MAX_RESIZE_SIZE;
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        float resizeRatio = 1.0f;

        // Shrink the larger side to a fixed fraction of the limit when either side exceeds it
        if ((w > mMaxx) || (h > mMaxx)) {
            // The target is 0.703125 of the limit, measured on the width if the width is too large
            // and on the height otherwise. Example: limit 4096 gives 2880, so a 5000x3000 bitmap
            // is scaled by 0.576 to 2880x1728.
            int modified = (int)(mRatio * mMaxx);
            if (w > mMaxx)
                resizeRatio = (float)modified / w;
            else
                resizeRatio = (float)modified / h;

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
            cameraSettings.cancel();
            cameraSettings = null;
            return true;
        }

        if (setupPending) {
            setOverlayVisible(false, true);
            return true;
        }

        if (filterPanelOpen) {
            hideSeriesPanel();
            return true;
        }

        if (isOverlayVisible()) {
            // The overlay closes only when cameraHelper is neither animating nor recording; the
            // key is consumed either way.
            if (!cameraHelper.isAnimating() && !cameraHelper.isRecording())
                cameraHelper.close();
            return true;
        }

        if ( captureMode.isVideo() && glView.isRecordingVideo() ) {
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

        // A pending message with code 112 is removed and the countdown reset; in video mode the
        // shutter is restored and the recording flags cleared.
        if (handler.hasMessages(112)) {
            handler.removeMessages(112);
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
        if ( fixedUiVisible ) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }

        if (fixedUiEnabled ) {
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
        if ( (fixedUiVisible || fixedUiEnabled) && topPanel!=null ) {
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
            if ( captureMode.isVideo() && glView.isRecordingVideo() ) {
                // If recording video, take action on video
                if (controlPanel != null) {
                    // While recording, a volume press acts as a click on controlPanel.
                    controlPanel.callOnClick();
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
                        else if (!glView.isRecordingVideo()) {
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
                    if (videoShutter != null && !glView.isRecordingVideo()) {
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
                if (glView != null && !glView.isRecordingVideo()) {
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
        if (fixedUiVisible) {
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
}

/*
 * Runs the collage video recording side of a camera screen. It also fades the control panels out
 * and back in around recording. startCollage turns cameraId into grid dimensions and a size mode.
 * buildRecordInfo turns those into an output size, cell rectangles, an encoder choice and a list
 * of per-cell commands, all kept in the static recordInfo. consumeNextCommand then checks free
 * storage, sets the size limit in frameCount and passes the head of commandQueue to videoRecorder.
 * recordInfo and commandQueue must be filled by startCollage before consumeNextCommand reads them.
 */
package com.cysavan.android.gpulumera.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.b360.android.engine.base.util.FileUtils;
import com.b360.android.engine.video.VideoUtils;
import com.b360.android.engine.video.model.CollageCommand;
import com.b360.android.engine.video.model.RecordInfo;
import com.b360.android.engine.video.model.Rotation;
import com.b360.android.engine.video.model.TexturePool;
import com.b360.android.engine.video.model.VideoConfig;
import com.b360.android.engine.video.model.VideoSize;
import com.b360.android.engine.view.GLView;
import com.b360.base.ui.ScaleRelativeLayout;
import com.b360.base.util.log.Logger;
import com.cysavan.android.gpulumera.R;
import com.cysavan.android.gpulumera.config.AppConfig;
import com.cysavan.android.gpulumera.ui.RotateImageView;
import com.cysavan.android.gpulumera.ui.ScaleRotateImageView;
import com.cysavan.android.gpulumera.ui.VideoShutterView;
import com.cysavan.android.gpulumera.control.ImageSaver;
import java.io.File;
import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Camera activity that adds collage recording setup and the animated show and hide of its control
 * panels to the inherited camera screen.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class ActivityCameraInternal extends BaseCameraActivity implements ImageSaver.CameraCallback,
                                                                          GLView.GLViewListener {
    /**
     * Static, so the latest layout built by startCollage is shared by every instance;
     * consumeNextCommand reads its useMediaCodec flag and getStatsText reads its outSize.
     */
    private static RecordInfo recordInfo;
    protected TextView labelText;
    protected ScaleRelativeLayout topPanel, bottomPanel;
    protected RotateImageView flashButton;
    protected ScaleRotateImageView flashButton2;
    /**
     * Collage layout: 1, 2, 3 (two vertical), 4 or 16
     */
    private int cameraId = 1;
    private ScaleRotateImageView captureButton;
    private RelativeLayout overlayLayout;
    /**
     * Set to PAUSE when controls fade out and to RESUME when they fade back in.
     */
    protected VideoShutterView videoShutter;
    /**
     * Target maximum recording size in MB
     */
    private int frameCount;
    /**
     * Rebuilt from recordInfo.commands on every successful startCollage; consumeNextCommand
     * removes one command per call.
     */
    private java.util.Queue<CollageCommand> commandQueue;

    /**
     * How buildRecordInfo sizes the output: MULTIPLE_OF_OUTSIZE multiplies the preview size by the
     * grid, MIN_SIZE uses fixed 360 by 480 or 640 cells, and FIT_IN_OUTSIZE keeps the preview size
     * for the whole grid.
     */
    enum SizeFitMode {
        FIT_IN_OUTSIZE,
        MULTIPLE_OF_OUTSIZE,
        MIN_SIZE,
    }

    private class BitmapSet {
        public boolean enabled = true;
        public Bitmap first;
        public Bitmap second;
        public Bitmap third;

        public BitmapSet(Bitmap first, Bitmap second, Bitmap third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }
    }

    /**
     * Each constant reports through isVideo whether the mode records video; only VIDEO_FROM_CAMERA
     * returns true.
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
                if (flashButton2 != null) {
                    flashButton2.setEnabled(true);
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
            if (flashButton2 != null) {
                flashButton2.setEnabled(true);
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
            videoShutter.setState(VideoShutterView.State.RESUME, true);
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
                if (flashButton2 != null) {
                    flashButton2.setEnabled(false);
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
            if (flashButton2 != null) {
                flashButton2.setEnabled(false);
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
            videoShutter.setState(VideoShutterView.State.PAUSE, true);
        }

        // An open overlay is also closed through the inherited setOverlayVisible whenever controls
        // fade out.
        if (overlayVisible) {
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
                if (flashButton2 != null) {
                    flashButton2.setEnabled(true);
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
            if (flashButton2 != null) {
                flashButton2.setEnabled(true);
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
        boolean canForceFixElementX = android.os.Build.VERSION.SDK_INT <= 16;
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
        if (canForceFixElementX && bBigCollage && !VideoConfig.COLLAGE_FORCE_MIN_SIZE_MODE) {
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
            VideoConfig.outputVideoPath = mediaStorageDir.getAbsolutePath() + "/" + ImageSaver.makeFileName(fileNameSuffix) + ".mp4";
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
     * Maps cameraId to a grid. 1 is 1 by 1. 2 is 2 by 1 at CW_0 and 1 by 2 at CW_90; 3 is the
     * transpose of that. 4 is 2 by 2 at minimum size and 16 is 4 by 4 fitted into the preview
     * size. It returns true only if the coordinates pass the check and the first command starts
     * recording.
     */
    private boolean startCollage(Rotation rotation, boolean bMute) {
        boolean bOK = false;

        if (cameraId == 1) {
            recordInfo = buildRecordInfo(rotation, 1, 1, bMute, SizeFitMode.MULTIPLE_OF_OUTSIZE);
        } else if (cameraId == 2) {
            if (rotation == Rotation.CW_0) {
                recordInfo = buildRecordInfo(rotation, 2, 1, bMute, SizeFitMode.MULTIPLE_OF_OUTSIZE);
            } else if (rotation == Rotation.CW_90) {
                recordInfo = buildRecordInfo(rotation, 1, 2, bMute, SizeFitMode.MULTIPLE_OF_OUTSIZE);
            }
        } else if (cameraId == 3) {
            if (rotation == Rotation.CW_0) {
                recordInfo = buildRecordInfo(rotation, 1, 2, bMute, SizeFitMode.MULTIPLE_OF_OUTSIZE);
            } else if (rotation == Rotation.CW_90) {
                recordInfo = buildRecordInfo(rotation, 2, 1, bMute, SizeFitMode.MULTIPLE_OF_OUTSIZE);
            }
        } else if (cameraId == 4) {
            recordInfo = buildRecordInfo(rotation, 2, 2, bMute, SizeFitMode.MIN_SIZE);
        } else if (cameraId == 16) {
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
     * to mainHandler instead, or when the queue is empty.
     */
    private boolean consumeNextCommand() {
        int curAvailHeight = (int) FileUtils.getAvailableSizeMB(new File(VideoConfig.collageDir));
        boolean bOK = false;

        if (curAvailHeight < VideoConfig.MIN_FREE_SPACE_MB) {
            // not enough free storage
            mainHandler.sendEmptyMessage(6051);
        } else {
            int p21Height = VideoConfig.MAX_TARGET_SIZE_MB;

            // The size limit is 90% of free space, capped at MAX_TARGET_SIZE_MB. For example, 2000
            // MB free gives 1800, and a cap of 1024 then gives 1024.
            frameCount = (int) (curAvailHeight * 0.9);
            frameCount = Math.min(p21Height, frameCount);
            Logger.info("mTargetMaxSizeMB:" + frameCount);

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
        // cameraId 3 is shown as 2V. frameLoss packs two counts: 12003 shows In 3 and Gap 12.
        return "numTex:" + numTex + " Mem:" + (videoTex * numTex / 1024 / 1024) +
            "\nColNum:" + (cameraId == 3 ? "2V" : ("" + cameraId))
            + " GL_THD:" + VideoConfig.glThread + " FPS:" + VideoConfig.fps + " MediaCodec:" + VideoConfig.USE_MEDIA_CODEC
            + "\n DLev:" + FileUtils.getDeviceLevel()
            + "\nFLoss:In/Gap(" + (VideoConfig.frameLoss % 1000) + "/" + (VideoConfig.frameLoss / 1000) + ") Enc TX" + VideoConfig.encodeTx + " TS" + VideoConfig.encodeTs;
    }

    /**
     * Swaps the view's image to imageRes_ and fades it from opaque to transparent over 300 ms. The
     * view is made visible when the fade starts and GONE when it ends.
     */
    private void fadeOutImage(final int imageRes_, ImageView btn_) {
        Animation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(300);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (btn_ != null) {
                    btn_.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (btn_ != null) {
                    btn_.setVisibility(View.GONE);
                }
            }
        });
        if (btn_ != null) {
            btn_.setImageDrawable(getResources().getDrawable(imageRes_));
            // Any running animation is cleared first, so a repeated call restarts the fade from
            // full opacity.
            btn_.clearAnimation();
            btn_.startAnimation(fadeOut);
        }
    }
}

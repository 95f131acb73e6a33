package com.b360.android.engine.config;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

/**
 * Process-wide engine settings and screen measures, read and written as statics (AppConfig
 * extends it); nothing here is synchronized.
 */
public class EngineConfig {
    /** Longest side, in pixels, of a saved picture, and the side above which a capture is shrunk. */
    public static final int MAX_PIC_SIZE = 4096;
    public static final int MAX_RESIZE_SIZE = 4096;

    /** Screen size in pixels; filled when the layout sizes are computed. */
    public static Point screenSize = new Point();
    public static int layoutHeight;
    public static int topBarHeight;
    public static int bottomBarHeight;
    public static int bottomAreaHeight;
    public static int functionLineHeight;
    public static int navigationBarHeight;
    public static boolean hasNavigationBar;
    public static int rippleColor = 0x33000000;

    /** The capture mode of the last picture (the screen's CaptureMode), and the camera mode before it. */
    public static Enum<?> activeMode;
    public static int lastMode;

    /** Device capability: the preview-frame capture path is taken when cameraLevel exceeds cameraLevelLimit. */
    public static int cameraLevel;
    public static int cameraLevelLimit;
    public static boolean forcePreviewCapture;
    public static boolean supportsGles3;
    /** Bitmap config and decoding options (its inSampleSize) of a preview-frame capture. */
    public static Bitmap.Config previewCaptureMode = Bitmap.Config.ARGB_8888;
    public static BitmapFactory.Options previewCaptureOptions;

    /** Capture and save behaviour. */
    public static boolean restartPreviewOnCapture = true;
    public static boolean showCaptureProgress = true;
    public static boolean autoSave = true;
    public static boolean saveOriginal;
    public static boolean holdSavingState;
    public static boolean keepPending;
    public static boolean isHdr;
    public static boolean isExternalIntent;
    public static boolean brightnessEnabled = true;
    public static boolean hideUiOnRecording;
    public static boolean debugMode;

    /** Mirroring of captures and recordings. */
    public static boolean flipBackCapture;
    public static boolean flipByDefault;
    public static boolean flipLeft;
    public static boolean flipHorizontally;
    public static boolean noFrontMirror;
}

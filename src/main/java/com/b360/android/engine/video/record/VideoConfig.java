package com.b360.android.engine.video.record;

import android.os.Environment;

import java.io.File;

/**
 * Process-wide recording settings, paths and encoder statistics, read and written as statics.
 */
public class VideoConfig {
    /** DIRECT writes one file straight into the Movies folder; COLLAGE writes one file per cell. */
    public enum Mode {DIRECT, COLLAGE}

    public static Mode defaultMode = Mode.DIRECT;
    public static Mode currentMode = defaultMode;

    /** When set, the work files go under the app's own files folder (baseDir). */
    public static boolean useInternalStorage;
    public static String baseDir;
    public static String videoPath;
    public static String pcmPath;
    public static String pngDir;
    public static String tempAudioPath;
    public static String bgmDir;

    /** The finished video, and the folder of the collage cells. */
    public static String outputVideoPath;
    public static String collageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
            .getAbsolutePath() + "/b360/.collage";
    public static String clipPath;
    /** Timeline length per screen pixel of the last recording. */
    public static float scale;

    /** A recording stops below this much free space, and is kept under MAX_TARGET_SIZE_MB. */
    public static int MIN_FREE_SPACE_MB = 100;
    public static int MAX_TARGET_SIZE_MB = 1024;
    /** Longest recording in ms, run off by the progress bar; 0 is unlimited. */
    public static long maxDurationMs = 15000;

    public static boolean COLLAGE_FORCE_MIN_SIZE_MODE = false;
    public static boolean RESTRICT_LARGE_COLLAGE = true;
    public static boolean USE_MEDIA_CODEC = true;

    /** Encoder statistics shown in debug mode. */
    public static int glThread;
    public static int fps;
    public static int frameLoss;
    public static long encodeTx;
    public static long encodeTs;

    private VideoConfig() {
    }

    public static boolean isDirectSaveMode() {
        return currentMode == Mode.DIRECT;
    }

    public static boolean isUnlimited() {
        return maxDurationMs <= 0;
    }

    /** With no time limit there is no progress animation, so elapsed time is read from the clock. */
    public static boolean useSystemClock() {
        return isUnlimited();
    }

    public static boolean hasOutputFile() {
        return outputVideoPath != null && new File(outputVideoPath).isFile();
    }
}

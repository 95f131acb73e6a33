/*
 * Holds process-wide camera settings and state as mutable static fields that the rest of the app
 * reads and writes. These cover the chosen camera, filter, effect and quality, screen
 * measurements, the last photo, bitmap and location, and preview and recording flags. Fields
 * without initializers start at Java defaults: 0, false or null. Layout fields such as screenSize
 * and bottomBarHeight, which AppLayoutHelper writes through this class, are inherited from
 * EngineConfig.
 */
package com.cysavan.android.gpulumera.config;

import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;

import com.b360.android.engine.config.EngineConfig;

import java.util.ArrayList;

public class AppConfig extends EngineConfig {
    public static float density;
    public static String tag;
    /**
     * Both paths name a "b360" folder under the external DCIM directory and are computed once,
     * when the class loads. Only photoDirPath can be reassigned later.
     */
    public static final String photoDir = Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_DCIM + "/b360";
    public static String photoDirPath = Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_DCIM + "/b360";
    public static StartPage startPage = StartPage.START_PAGE_MAIN;
    public static boolean showGrid = false;
    public static String cameraName, filterName, effectName, stickerName;
    public static int frameCount = 0;
    public static Quality quality = Quality.HIGH;
    public static ArrayList<String> recentFilters;

    public enum Quality {HIGH, MEDIUM, NORMAL}
    public enum StartPage {START_PAGE_MAIN, FILTER_CAMERA_BACK, BEAUTY_CAMERA_FRONT};

    public static boolean isLargeText;

    public static Uri lastPhotoUri;

    public static Location lastLocation;

    public static Bitmap lastBitmap;

    public static Uri imageUri;

    public static int selectedIndex = -1;

    public static boolean isRecording = false;
    public static int previewBlur = -1;
    public static int gridType = -1;

    public static boolean isFrontCamera;
    public static boolean isGeoTag;
    public static int cameraMode;
    public static boolean isSoundOn;
    public static boolean isMirrored;

    public static boolean isPreviewing = false;
    public static boolean isBrightnessShown = false;

    public static boolean isTallScreen = false;
    public static boolean isWideScreen = false;
    public static int statusBarHeight = 0;

    public static int topOffset;
    public static int bottomOffset;

    public static String videoPath;
    public static String outputName;
    public static int accentColor = 0xff454545;
}

package com.cysavan.android.jni;

import android.graphics.Bitmap;

/**
 * Stand-in for the native image library (JNI) that resizes large captures: it keeps its own
 * copy of the pixels, so the caller may recycle the source, and resizes with
 * Bitmap.createScaledBitmap.
 */
public class ImageNativeLibrary {
    public enum ScaleMethod {BilinearInterpolation}

    private Bitmap bitmap;

    public ImageNativeLibrary(Bitmap source) {
        bitmap = source.copy(source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888, true);
    }

    public void resize(int width, int height, ScaleMethod method) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, method == ScaleMethod.BilinearInterpolation);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        bitmap = scaled;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}

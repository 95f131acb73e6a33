package com.b360.android.engine.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the engine's GL camera view base class (no GL context runs here): a plain View
 * that declares the listener captures are reported to.
 */
public abstract class GLView extends View {

    public interface GLViewListener {
        /** A capture as bitmaps: the frame as taken and the frame as previewed. */
        boolean onBitmapsCaptured(Bitmap original, Bitmap preview);

        void onCapturedFilteredBitmap(Bitmap bitmap);
    }

    public GLView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.cysavan.android.gpulumera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text label of the camera screen that is turned with the device through setRotation.
 */
public class RotateTextView extends TextView {
    public RotateTextView(Context context) {
        super(context);
    }

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

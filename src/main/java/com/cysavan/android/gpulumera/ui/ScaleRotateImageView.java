/*
 * Only the XML constructor is present, and it turns on RotateImageView's touch animation.
 */
package com.cysavan.android.gpulumera.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * RotateImageView button that shrinks while pressed.
 */
public class ScaleRotateImageView extends RotateImageView {
    public ScaleRotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTouchAnimation(true);
    }
}

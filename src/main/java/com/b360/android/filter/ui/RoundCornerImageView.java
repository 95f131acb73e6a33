/*
 * Clips the image view's drawing to a rectangle with corners of 8 density-independent pixels:
 * onSizeChanged rebuilds the clip path for each new size, and onDraw applies it around the normal
 * image drawing.
 */
package com.b360.android.filter.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that clips what it draws to a rectangle with rounded corners.
 */
public class RoundCornerImageView extends ImageView
{
    private final Path clip = new Path();
    private final float radius;

    public RoundCornerImageView(Context context)
    {
        this(context, null);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Converts 8 dp to pixels; for example, 8 × 2.0 gives a 16 px radius at density 2.
        radius = 8 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        clip.reset();
        clip.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Saving and restoring the canvas stops the clip from lasting past this view's own
        // drawing.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}

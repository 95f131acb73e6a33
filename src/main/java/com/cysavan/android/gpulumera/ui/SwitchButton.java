/*
 * The whole look depends on one value, position, which is 0 for off and 1 for on. onDraw draws the
 * background opaque, fades the off track out and the on track in by position, and slides the thumb
 * across. setChecked animates position from its current value, and setCheckedNotAnimation jumps
 * straight to the target. setDrawables must be called first, because the view measures itself from
 * the background and skips any null drawable.
 */
package com.cysavan.android.gpulumera.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch drawn from four drawables: the background, the off and on tracks (cross-faded)
 * and the thumb, which slides from left (off) to right (on).
 */
public class SwitchButton extends View {
    private static final long SLIDE_DURATION = 150;

    private Drawable background, offTrack, onTrack, thumb;
    private boolean checked;
    /**
     * Values between 0 and 1 occur only while a slide is running.
     */
    private float position;
    private ValueAnimator animator;

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawables(int backgroundRes, int offRes, int onRes, int thumbRes) {
        background = load(backgroundRes);
        offTrack = load(offRes);
        onTrack = load(onRes);
        thumb = load(thumbRes);
        requestLayout();
        invalidate();
    }

    // Mutated so that the alpha set while drawing stays with this switch.
    private Drawable load(int resId) {
        return ContextCompat.getDrawable(getContext(), resId).mutate();
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Slides the thumb to the new state.
     */
    public void setChecked(boolean checked) {
        // A running slide is cancelled so that two animators don't write position at once.
        if (animator != null)
            animator.cancel();
        this.checked = checked;
        // Starting from the current position lets a reversal mid-slide continue from where the
        // thumb is.
        animator = ValueAnimator.ofFloat(position, checked ? 1f : 0f);
        animator.setDuration(SLIDE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void setCheckedNotAnimation(boolean checked) {
        if (animator != null)
            animator.cancel();
        this.checked = checked;
        position = checked ? 1f : 0f;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a background the view asks for zero size; resolveSize still respects an exact
        // size set by the parent.
        int width = background != null ? background.getIntrinsicWidth() : 0;
        int height = background != null ? background.getIntrinsicHeight() : 0;
        // getIntrinsicWidth/Height return -1 for drawables without an intrinsic size, so negatives
        // are raised to 0.
        setMeasuredDimension(resolveSize(Math.max(width, 0), widthMeasureSpec), resolveSize(Math.max(height, 0), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        drawLayer(canvas, background, 0, w, 255);
        // The tracks cross-fade: at position 0.25 the off track gets alpha 191 and the on track
        // 64.
        drawLayer(canvas, offTrack, 0, w, Math.round(255 * (1 - position)));
        drawLayer(canvas, onTrack, 0, w, Math.round(255 * position));
        if (thumb != null) {
            // A thumb with no intrinsic width is drawn as a square as wide as the view is tall.
            int thumbWidth = thumb.getIntrinsicWidth() > 0 ? thumb.getIntrinsicWidth() : h;
            // The thumb travels across the width left over after the thumb; with w 100, thumbWidth
            // 40 and position 0.5, left is 30.
            int left = Math.round(position * (w - thumbWidth));
            drawLayer(canvas, thumb, left, left + thumbWidth, 255);
        }
    }

    private void drawLayer(Canvas canvas, Drawable drawable, int left, int right, int alpha) {
        if (drawable == null)
            return;
        drawable.setBounds(left, 0, right, getHeight());
        drawable.setAlpha(alpha);
        drawable.draw(canvas);
    }
}

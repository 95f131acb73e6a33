/*
 * An image view that draws its drawable rotated about the padded content center and animates
 * between angles at a fixed 540 degrees per second, taking the shorter way round. setDegree
 * records the start angle, the start and end times and the direction; onDraw then works out the
 * current angle from the elapsed time and keeps invalidating itself until the end time passes,
 * when it snaps to the target. When touch animation is enabled, touches shrink the view on press
 * and grow it back on release, and this class calls performClick only if the finger is still
 * inside when lifted.
 */
package com.cysavan.android.gpulumera.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

public class RotateImageView extends AppCompatImageView {
    /**
     * The angle being drawn now, kept in 0..359 by each step in onDraw; it trails targetDegree
     * while an animation runs.
     */
    protected int currentDegree = 0;
    protected boolean touchAnimationEnabled;
    private int startDegree = 0;
    private int targetDegree = 0;
    private boolean clockwise = false;
    private long startTime = 0;
    private long endTime = 0;
    /**
     * Shared by all four scale animators built in setTouchAnimation.
     */
    private final DecelerateInterpolator interpolator = new DecelerateInterpolator();
    private float animationScale = 1f;
    private AnimatorSet pressAnimator;
    private AnimatorSet releaseAnimator;

    public RotateImageView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * The angle is first normalized into 0..359, so -90 becomes 270 and equal angles compare equal
     * against targetDegree. Setting the current target again is ignored and does not restart the
     * animation.
     */
    public void setDegree(int degree) {
        if (degree >= 0) {
            degree = degree % 360;
        } else {
            degree = degree % 360 + 360;
        }
        if (degree != targetDegree) {
            targetDegree = degree;
            startDegree = currentDegree;
            startTime = AnimationUtils.currentAnimationTimeMillis();
            int diff = targetDegree - currentDegree;
            // These two steps pick the shorter way round: going from 10 to 350, the raw diff of
            // 340 becomes -20, so the view turns 20 degrees counterclockwise instead of 340
            // degrees clockwise.
            diff = diff >= 0 ? diff : 360 + diff;
            diff = diff > 180 ? diff - 360 : diff;
            clockwise = diff >= 0;
            // The duration follows the rate of 540 degrees per second, so a 180 degree turn ends
            // about 333 ms after it starts.
            endTime = startTime + Math.abs(diff) * 1000 / 540;
            invalidate();
        }
    }

    /**
     * Same bookkeeping as setDegree, but the end time equals the start time, so the next onDraw
     * jumps straight to the target.
     */
    public void setDegreeInstant(int degree) {
        if (degree >= 0) {
            degree = degree % 360;
        } else {
            degree = degree % 360 + 360;
        }
        if (degree != targetDegree) {
            targetDegree = degree;
            startDegree = currentDegree;
            startTime = AnimationUtils.currentAnimationTimeMillis();
            int diff = targetDegree - currentDegree;
            diff = diff >= 0 ? diff : 360 + diff;
            diff = diff > 180 ? diff - 360 : diff;
            clockwise = diff >= 0;
            endTime = startTime;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // With no drawable or with empty bounds nothing is drawn, and the rotation state is not
        // advanced either.
        if (drawable == null) {
            return;
        }
        Rect bounds = drawable.getBounds();
        int w = bounds.right - bounds.left;
        int h = bounds.bottom - bounds.top;
        if (w == 0 || h == 0)
            return;
        if (currentDegree != targetDegree) {
            long time = AnimationUtils.currentAnimationTimeMillis();
            if (time < endTime) {
                // The angle moves 0.54 degrees per elapsed ms, so 100 ms into a clockwise turn
                // from 10 it reaches 64. The result is wrapped back into 0..359, and invalidate
                // schedules the next frame.
                int delta = (int) (time - startTime);
                int degree = startDegree + (clockwise ? delta * 540 / 1000 : -delta * 540 / 1000);
                degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
                currentDegree = degree;
                invalidate();
            } else {
                // Reached on the first frame at or after endTime, which ends the redraw loop.
                currentDegree = targetDegree;
            }
        }

        int pl = getPaddingLeft();
        int pr = getPaddingRight();
        int pt = getPaddingTop();
        int pb = getPaddingBottom();
        int width = getWidth() - pl - pr;
        int height = getHeight() - pt - pb;
        canvas.save();
        // The origin moves to the content center, the canvas rotates by the negative angle, and
        // the origin shifts back by half the drawable size so the drawable's center sits on that
        // point. super.onDraw is not called, so the image matrix for the scale type is not applied
        // here.
        canvas.translate(pl + width / 2, pt + height / 2);
        canvas.rotate(-currentDegree);
        canvas.translate(-w / 2, -h / 2);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setImageResource(int resId) {
        setImageDrawable(ContextCompat.getDrawable(getContext(), resId));
    }

    /**
     * Set if a touch animation will be visible when this view is touched
     */
    public void setTouchAnimation(boolean enabled) {
        touchAnimationEnabled = enabled;

        // The animators are rebuilt on every call, whether enabled is true or false, and always
        // use a 0.9 scale: 50 ms down on press and 150 ms back up on release.
        animationScale = 0.9f;

        ObjectAnimator scaleXDown = ObjectAnimator.ofFloat(this, View.SCALE_X, 1f, animationScale);
        scaleXDown.setDuration(50);
        scaleXDown.setInterpolator(interpolator);

        ObjectAnimator scaleYDown = ObjectAnimator.ofFloat(this, View.SCALE_Y, 1f, animationScale);
        scaleYDown.setDuration(50);
        scaleYDown.setInterpolator(interpolator);

        ObjectAnimator scaleXUp = ObjectAnimator.ofFloat(this, View.SCALE_X, animationScale, 1f);
        scaleXUp.setDuration(150);
        scaleXUp.setInterpolator(interpolator);

        ObjectAnimator scaleYUp = ObjectAnimator.ofFloat(this, View.SCALE_Y, animationScale, 1f);
        scaleYUp.setDuration(150);
        scaleYUp.setInterpolator(interpolator);

        pressAnimator = new AnimatorSet();
        pressAnimator.playTogether(scaleXDown, scaleYDown);

        releaseAnimator = new AnimatorSet();
        releaseAnimator.playTogether(scaleXUp, scaleYUp);
    }

    public float getAnimationScale() {
        return animationScale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        if (touchAnimationEnabled) {
            // Pivoting on the view center keeps the shrink centered.
            setPivotX(getWidth() / 2);
            setPivotY(getHeight() / 2);

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (pressAnimator != null)
                        pressAnimator.start();
                    setPressed(true);
                    break;
                case MotionEvent.ACTION_UP:
                    if (releaseAnimator != null)
                        releaseAnimator.start();
                    // pressed is still true only if ACTION_MOVE never saw the finger leave the
                    // bounds, so lifting outside skips performClick here.
                    if (isPressed()) {
                        setScaleX(animationScale);
                        setScaleY(animationScale);
                        performClick();
                    }
                    setPressed(false);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (releaseAnimator != null)
                        releaseAnimator.start();
                    setPressed(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float x = event.getX();
                    float y = event.getY();
                    // The bounds are exclusive, so a touch exactly on an edge counts as outside.
                    boolean isInside = (x > 0 && x < getWidth() && y > 0 && y < getHeight());
                    if (isPressed() != isInside) {
                        setPressed(isInside);
                    }
                    break;
            }
            // The base touch handling still runs in both branches, after any animation logic.
            result = super.onTouchEvent(event);
        } else {
            result = super.onTouchEvent(event);
        }
        return result;
    }
}

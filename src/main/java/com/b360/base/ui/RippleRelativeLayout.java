/*
 * Handles its own touches. The down point becomes the ripple centre, and a release inside the
 * layout starts a ValueAnimator. Each animation step stores a new rippleRadius and redraws, and
 * dispatchDraw paints the circle over the children. When the animation ends, the radius goes back
 * to 0 and the tap is delivered to the ripple listener or as a normal click. BaseDialog implements
 * the ripple listener and routes ripple taps into its own onClick.
 */
package com.b360.base.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * RelativeLayout button that answers a tap with a ripple growing from the touch point. When the
 * ripple has covered the layout, the ripple listener is called, or the click listener when no
 * ripple listener is set.
 */
public class RippleRelativeLayout extends RelativeLayout
{
    private static final long RIPPLE_DURATION = 300;

    public interface OnClickRippleListener
    {
        void onClickRipple(RippleRelativeLayout view);
    }

    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnClickRippleListener rippleListener;
    private ValueAnimator rippleAnimator;
    private float rippleX;
    private float rippleY;
    /**
     * 0 means no ripple is drawn. The animator sets it, and the end listener resets it to 0.
     */
    private float rippleRadius;

    public RippleRelativeLayout(Context context)
    {
        this(context, null);
    }

    public RippleRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        ripplePaint.setColor(0x33000000);
        setWillNotDraw(false);
    }

    public void setOnClickRippleListener(OnClickRippleListener listener)
    {
        this.rippleListener = listener;
    }

    public void setRippleColor(int color)
    {
        ripplePaint.setColor(color);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Returning false leaves the event unconsumed, so a disabled layout neither ripples nor
        // clicks.
        if (!isEnabled())
            return false;
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                rippleX = event.getX();
                rippleY = event.getY();
                // Claiming the down event is what makes the later move and up events of the
                // gesture arrive here.
                return true;
            case MotionEvent.ACTION_UP:
                // A release outside the layout counts as cancelling the tap, so there is no ripple
                // and no click. For example, with a width of 200, a release at x = 210 does
                // nothing.
                if (event.getX() >= 0 && event.getX() <= getWidth() && event.getY() >= 0 && event.getY() <= getHeight())
                    startRipple();
                return true;
            // Moves and cancels are consumed and ignored, so a cancelled gesture never ripples.
            default:
                return true;
        }
    }

    // The ripple grows to the distance of the farthest corner; a tap during a ripple is ignored.
    private void startRipple()
    {
        if (rippleAnimator != null && rippleAnimator.isRunning())
            return;
        float dx = Math.max(rippleX, getWidth() - rippleX);
        float dy = Math.max(rippleY, getHeight() - rippleY);
        // For a tap at (30, 20) in a 200x100 layout, dx is 170, dy is 80 and the final radius is
        // about 187.9.
        rippleAnimator = ValueAnimator.ofFloat(0f, (float) Math.hypot(dx, dy));
        rippleAnimator.setDuration(RIPPLE_DURATION);
        rippleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                rippleRadius = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        rippleAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                // The circle is cleared before the tap is delivered, so it is already gone when
                // the listener runs, for example when it dismisses a dialog.
                rippleRadius = 0;
                invalidate();
                // A ripple listener takes the place of the click listener: performClick runs only
                // when none is set.
                if (rippleListener != null)
                    rippleListener.onClickRipple(RippleRelativeLayout.this);
                else
                    performClick();
            }
        });
        rippleAnimator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        // Drawn after the children so the ripple covers them. A radius of 0 draws nothing.
        if (rippleRadius > 0)
            canvas.drawCircle(rippleX, rippleY, rippleRadius, ripplePaint);
    }
}

/*
 * Draws a horizontal track along the bottom of the view, a colored segment from startValue to the
 * current value, and a thumb (a drawable, or a circle when none is set) on the value. Touch x
 * positions are turned into values by valueAt, clamped in setValueInternal and reported to the
 * SeekListener. xOf and valueAt inset both ends by half a thumb width, so drawing and touch agree
 * on where a value lies. Subclasses can reuse trackY and xOf to draw in the space above the track,
 * and can hook onStopTracking.
 */
package com.b360.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal seek bar over a range of doubles. The colored range runs from the start point (the
 * zero of the range) to the value; the thumb sits on the value.
 */
public class StartPointSeekBar extends View
{
    /**
     * During a drag, onStartTrackingTouch comes on down, onProgressChanged on each actual change,
     * and onStopTrackingTouch on up or cancel.
     */
    public interface SeekListener
    {
        void onProgressChanged(StartPointSeekBar seekBar, double progress);

        void onStartTrackingTouch(StartPointSeekBar seekBar);

        void onStopTrackingTouch(StartPointSeekBar seekBar);
    }

    protected double minValue = 0;
    protected double maxValue = 100;
    protected double startValue = 0;
    protected double value;
    protected SeekListener listener;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Display density, used to turn dp sizes into pixels for stroke widths and the default thumb.
     */
    private final float density;
    private Drawable thumb;

    public StartPointSeekBar(Context context)
    {
        this(context, null);
    }

    public StartPointSeekBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        trackPaint.setColor(0x77ffffff);
        trackPaint.setStrokeWidth(3 * density);
        rangePaint.setColor(Color.WHITE);
        rangePaint.setStrokeWidth(3 * density);
    }

    public void setOnSeekBarChangeListener(SeekListener listener)
    {
        this.listener = listener;
    }

    public Drawable getThumb()
    {
        return thumb;
    }

    public void setThumb(Drawable thumb)
    {
        this.thumb = thumb;
        // The measured height depends on the thumb's intrinsic height, so a new thumb needs a new
        // layout.
        requestLayout();
        invalidate();
    }

    public void setRangeColor(int color)
    {
        rangePaint.setColor(color);
        invalidate();
    }

    /**
     * Colors the track behind the range; the view itself keeps no background.
     */
    @Override
    public void setBackgroundColor(int color)
    {
        trackPaint.setColor(color);
        invalidate();
    }

    public int getProgress()
    {
        // Math.round rounds halves up, so 2.5 reports 3.
        return (int) Math.round(value);
    }

    /**
     * Clamps to the range; the listener hears of a change only when notify is set.
     */
    protected void setValueInternal(double newValue, boolean notify)
    {
        newValue = Math.max(minValue, Math.min(maxValue, newValue));
        // Exact comparison: a drag that stays on one value redraws and notifies only once.
        if (newValue == value)
            return;
        value = newValue;
        invalidate();
        if (notify && listener != null)
            listener.onProgressChanged(this, value);
    }

    // Half the thumb width, or of the default round thumb, keeps the thumb inside the view at
    // both ends.
    protected float thumbHalfWidth()
    {
        // Example: a 40 px wide thumb gives 20; with no thumb at density 2, it gives 20 px.
        return thumb != null && thumb.getIntrinsicWidth() > 0 ? thumb.getIntrinsicWidth() / 2f : 10 * density;
    }

    // The track sits at the bottom, leaving any extra height above for subclasses to draw in.
    protected float trackY()
    {
        float halfHeight = thumb != null && thumb.getIntrinsicHeight() > 0 ? thumb.getIntrinsicHeight() / 2f : 10 * density;
        // Example: height 60, bottom padding 4 and a 24 px high thumb give y = 60 - 4 - 12 = 44.
        return getHeight() - getPaddingBottom() - halfHeight;
    }

    protected float xOf(double v)
    {
        float left = getPaddingLeft() + thumbHalfWidth();
        float width = getWidth() - getPaddingRight() - thumbHalfWidth() - left;
        // Example: view width 220, no padding, half width 10 gives left 10 and width 200, so value
        // 25 in 0..100 maps to 10 + 0.25 * 200 = 60.
        return (float) (left + (v - minValue) / (maxValue - minValue) * width);
    }

    private double valueAt(float x)
    {
        float left = getPaddingLeft() + thumbHalfWidth();
        float width = getWidth() - getPaddingRight() - thumbHalfWidth() - left;
        // Inverse of xOf, so x = 60 gives 25 in that example. An x past either end gives a value
        // out of range, which setValueInternal clamps. A view narrower than the thumb gives
        // minValue.
        return width <= 0 ? minValue : minValue + (x - left) / width * (maxValue - minValue);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!isEnabled())
            return false;
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the drag.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                setPressed(true);
                if (listener != null)
                    listener.onStartTrackingTouch(this);
                setValueInternal(valueAt(event.getX()), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                setValueInternal(valueAt(event.getX()), true);
                return true;
            case MotionEvent.ACTION_UP:
                // Moves to the final x, then falls through to the stop steps that it shares with
                // cancel.
                setValueInternal(valueAt(event.getX()), true);
                // fall through
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                onStopTracking();
                if (listener != null)
                    listener.onStopTrackingTouch(this);
                return true;
            default:
                // Consuming every other action keeps the rest of the gesture coming to this view.
                return true;
        }
    }

    /**
     * Runs when a drag ends, before the listener hears of it.
     */
    protected void onStopTracking()
    {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int thumbHeight = thumb != null ? thumb.getIntrinsicHeight() : 0;
        // Height is the larger of the thumb height and 20 dp, plus vertical padding. Width takes
        // whatever the parent offers.
        int height = Math.max(thumbHeight, Math.round(20 * density)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        float y = trackY();
        canvas.drawLine(xOf(minValue), y, xOf(maxValue), y, trackPaint);
        // When the value is below startValue, the segment runs leftward from the start point.
        canvas.drawLine(xOf(startValue), y, xOf(value), y, rangePaint);
        float x = xOf(value);
        if (thumb != null)
        {
            // Halves are integer, so a 25 px thumb gets bounds 24 px wide.
            int halfW = thumb.getIntrinsicWidth() / 2;
            int halfH = thumb.getIntrinsicHeight() / 2;
            thumb.setBounds(Math.round(x) - halfW, Math.round(y) - halfH, Math.round(x) + halfW, Math.round(y) + halfH);
            thumb.draw(canvas);
        }
        else
            canvas.drawCircle(x, y, thumbHalfWidth(), rangePaint);
    }
}

package com.b360.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * Seek bar over the whole numbers 0 to MAX_NUMBER that shows its number in a bubble (the peek
 * drawable) above the thumb. Zero can show a word instead of "0". A magnetic bar settles on the
 * nearest number when the drag ends.
 */
public class NumberSeekbar extends StartPointSeekBar
{
    public static final int MAX_NUMBER = 5;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable peekDrawable;
    private String zeroText;
    private boolean magnetic;

    public NumberSeekbar(Context context)
    {
        this(context, null);
    }

    public NumberSeekbar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        maxValue = MAX_NUMBER;
        textPaint.setColor(0xff454545);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTypeface(Typeface typeface)
    {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    /**
     * Size of the number, in pixels.
     */
    public void setFontSize(float size)
    {
        textPaint.setTextSize(size);
        invalidate();
    }

    public Drawable getPeekDrawable()
    {
        return peekDrawable;
    }

    public void setPeekDrawable(Drawable peekDrawable)
    {
        this.peekDrawable = peekDrawable;
        invalidate();
    }

    public void setZero(String zeroText)
    {
        this.zeroText = zeroText;
        invalidate();
    }

    public void setMagnetic(boolean magnetic)
    {
        this.magnetic = magnetic;
    }

    /**
     * Moves the bar to a number; with notify the listener hears of the change.
     */
    public void setValue(int number, boolean notify)
    {
        setValueInternal(number, notify);
    }

    @Override
    protected void onStopTracking()
    {
        if (magnetic)
            setValueInternal(getProgress(), true);
    }

    /**
     * Adds room above the thumb for the bubble, or the number alone, unless the height is fixed.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY)
            return;
        float label = peekDrawable != null ? peekDrawable.getIntrinsicHeight() : textPaint.descent() - textPaint.ascent();
        setMeasuredDimension(getMeasuredWidth(), resolveSize(getMeasuredHeight() + Math.round(label), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        float x = xOf(value);
        float top = trackY() - thumbHalfWidth();
        float textY = top - textPaint.descent();
        if (peekDrawable != null)
        {
            int halfW = peekDrawable.getIntrinsicWidth() / 2;
            int height = peekDrawable.getIntrinsicHeight();
            peekDrawable.setBounds(Math.round(x) - halfW, Math.round(top) - height, Math.round(x) + halfW, Math.round(top));
            peekDrawable.draw(canvas);
            textY = top - height / 2f - (textPaint.ascent() + textPaint.descent()) / 2;
        }
        int number = getProgress();
        canvas.drawText(number == 0 && zeroText != null ? zeroText : String.valueOf(number), x, textY, textPaint);
    }
}

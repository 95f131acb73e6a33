/*
 * Displays an AppCompatSeekBar turned upright so that progress rises from bottom to top. onMeasure
 * and onSizeChanged swap width and height, and onDraw rotates the canvas, so the base bar works as
 * if it were horizontal. onTouchEvent handles touches itself: it turns the touch Y into a progress
 * value and reports to a listener kept in this class rather than in the base. lastProgress is
 * shared by touch handling and setProgressAndThumb, so a change callback fires only when the value
 * really differs.
 */
package com.cysavan.android.gpulumera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends AppCompatSeekBar {
    /**
     * Recorded by setThumb so that getSeekBarThumb can return it.
     */
    private Drawable thumb;
    private SeekBar.OnSeekBarChangeListener seekBarListener;

    /**
     * Last progress passed to the listener; it starts at 0, so moving to 0 first does not trigger
     * a callback.
     */
    private int lastProgress = 0;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public synchronized int getMaximum() {

        return getMax();
    }

    @Override
    public void setThumb(Drawable drawable) {
        super.setThumb(drawable);
        thumb = drawable;
    }

    public Drawable getSeekBarThumb() {
        return thumb;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        /* rotate와 translate의 조합에 의하여 canvas 자체를
                        회전한 후 draw를 한다. */
        canvas.rotate(-90);
        // Rotating by -90 degrees moves the drawing to negative y; translating by -height in the
        // rotated frame brings it back into view, with the bar's start at the bottom edge.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }
    /*rotate와 translate의 조합에 의하여 canvas 자체를
    회전한 후 draw를 한다. 회전을 한 후 아래 함수에서 폭과
    높이를 바꾸어 둔다.*/
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base measures with the specs swapped, as a horizontal bar as long as this view is
        // tall; the result is then swapped back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Swapped so the base lays out its track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (seekBarListener != null) {
                  seekBarListener.onStartTrackingTouch(this);
                }
                setPressed(true);
                setSelected(true);
                break;
            case MotionEvent.ACTION_MOVE:
                super.onTouchEvent(event);
                // Y grows downward, so it is inverted: with max 100 and height 400, y = 100 gives
                // 100 - 25 = 75. A touch above or below the view falls outside 0..max, hence the
                // clamps.
                int progress = getMax() - (int)(getMax() * event.getY() / getHeight());    // 반대로
                if (progress < 0) {
                    progress = 0;
                }
                if (progress > getMax()) {
                    progress = getMax();
                }

                setProgress(progress);
                if (progress != lastProgress) {
                    lastProgress = progress;
                    if (seekBarListener != null) {
                        seekBarListener.onProgressChanged(this, progress, true);
                    }
                }
                // Calls onSizeChanged again with the current size so the swapped layout is
                // reapplied after the progress change.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                setPressed(true);
                setSelected(true);
                break;
            case MotionEvent.ACTION_UP:
                if (seekBarListener != null) {
                    seekBarListener.onStopTrackingTouch(this);
                }
                setPressed(false);
                setSelected(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                if (seekBarListener != null) {
                    seekBarListener.onStopTrackingTouch(this);
                }
                super.onTouchEvent(event);
                setPressed(false);
                setSelected(false);
                break;
        }
        // Every event is consumed while the bar is enabled; a disabled bar returns false and
        // ignores touches.
        return true;
    }

    public synchronized void setMaximum(int maximum) {
        setMax(maximum);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        // Kept here instead of being passed to super, so only this class calls the listener.
        seekBarListener = listener;
    }

    /**
     * Programmatic counterpart of a touch move. It reports fromUser as true and uses the same
     * lastProgress check.
     */
    public synchronized void setProgressAndThumb(int progress) {
        setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        if (progress != lastProgress) {
            lastProgress = progress;
            if (seekBarListener != null) {
                seekBarListener.onProgressChanged(this, progress, true);
            }
        }
    }
}

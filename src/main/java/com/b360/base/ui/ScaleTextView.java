/*
 * Scales the text view itself to targetScale when a touch goes down. It sets the view back to
 * defaultScale on release, cancel or a move outside its bounds, and calls its own click listener
 * when the release lands inside. onSizeChanged keeps bounds matching the view's size for that
 * inside test, and onTouchEvent consumes every gesture.
 */
package com.b360.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.b360.base.AppResource;

public class ScaleTextView extends TextView
{
    private final float scaleUp = 1.1f;
    private final float scaleNormal = 1f;
    private final float scaleDown = 0.9f;
    private final Rect bounds = new Rect();
    private OnClickListener clickListener;
    /**
     * Scale restored after a press; nothing in this class changes it from 1.
     */
    private float defaultScale = 1f;
    /**
     * Scale used while pressed: scaleUp from the one-argument constructor, otherwise scale_dest or
     * the direction default; direction 1 with no scale_dest gives 0.9.
     */
    private float targetScale;
    private boolean buttonEnabled = true;
    public Direction scaleDirection = Direction.UP;

    public ScaleTextView(Context context)
    {
        super(context);
        targetScale = scaleUp;
    }

    public ScaleTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, AppResource.Attr.ScaleTextView);
        // Direction 0, also the default, is UP and 1 is DOWN; other values keep the UP field
        // default.
        int scaleDirection = a.getInt(AppResource.Attr.ScaleTextView_scale_text_view_scale_direction, 0);
        if (scaleDirection == 0)
            this.scaleDirection = Direction.UP;
        else if (scaleDirection == 1)
            this.scaleDirection = Direction.DOWN;

        targetScale = a.getFloat(AppResource.Attr.ScaleTextView_scale_text_view_scale_dest, this.scaleDirection == Direction.UP ? scaleUp : scaleDown);
        a.recycle();
    }

    public ScaleTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, AppResource.Attr.ScaleTextView);
        int scaleDirection = a.getInt(AppResource.Attr.ScaleTextView_scale_text_view_scale_direction, 0);
        if (scaleDirection == 0)
            this.scaleDirection = Direction.UP;
        else if (scaleDirection == 1)
            this.scaleDirection = Direction.DOWN;

        targetScale = a.getFloat(AppResource.Attr.ScaleTextView_scale_text_view_scale_dest, this.scaleDirection == Direction.UP ? scaleUp : scaleDown);
        a.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(0, 0, w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (isEnabled() && buttonEnabled)
        {

			/*
             * Обрабатываем событие нажатия. Если пользователь
			 * 
			 * 1) зажал нажатие на эту кнопку - Масштабируем кнопку
			 * 
			 * 2) удерживая палец на кнопке, переместился за границы кнопки -
			 * Возвращаем кнопку к исходному размеру
			 * 
			 * 3) отпустил кнопку - Возвращаем кнопку к исходному размеру
			 */

            boolean pressInside = bounds.contains((int) event.getX(), (int) event.getY());

            // Truncated coordinates are tested with Rect.contains, so the right and bottom edges
            // count as outside; moving back inside after leaving does not scale again.
            switch (event.getActionMasked())
            {
                case MotionEvent.ACTION_DOWN:
                    applyPressedScale();
                    break;

                case MotionEvent.ACTION_CANCEL:
                    restoreDefaultScale();
                    break;

                case MotionEvent.ACTION_UP:
                    restoreDefaultScale();
                    if (pressInside && clickListener != null)
                        clickListener.onClick(this);
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (!pressInside)
                        restoreDefaultScale();
                    break;

                default:
                    break;
            }
        }
        // Returned even when disabled, so the gesture is consumed and no scaling or click happens
        // while isEnabled or buttonEnabled is false.
        return true;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener onClickListener)
    {
        // Kept here rather than passed to View, so clicks come only from an ACTION_UP inside the
        // bounds.
        this.clickListener = onClickListener;
    }

    private void applyPressedScale()
    {
        setScaleX(targetScale);
        setScaleY(targetScale);
    }

    private void restoreDefaultScale()
    {
        setScaleX(defaultScale);
        setScaleY(defaultScale);
    }

    public void setButtonEnabled(boolean buttonEnabled)
    {
        this.buttonEnabled = buttonEnabled;
    }

    public enum Direction
    {
        UP, DOWN
    }
}

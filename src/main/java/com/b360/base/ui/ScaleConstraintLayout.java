/*
 * Gives a container press feedback by scaling either itself or each direct child, chosen by
 * scaleTarget. A touch going down scales the target to pressedScale. Release, cancel or a move
 * outside the bounds sets it back to normalScale, and a release inside calls the layout's own
 * click listener. onInterceptTouchEvent feeds the events it sees to onTouchEvent so that presses
 * landing on children still scale, and onTouchEvent consumes the gesture by returning true.
 */
package com.b360.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.b360.base.AppResource;

public class ScaleConstraintLayout extends ConstraintLayout
{
    private final float scaleUp = 1.1f;
    private final float scaleNormal = 1f;
    private final float scaleDown = 0.9f;

    private final Rect bounds = new Rect();
    private float pressedScale;
    private float normalScale = 1f;
    /**
     * When true, intercepted events are not mirrored into onTouchEvent, so a gesture a child
     * handles leaves this layout unscaled and fires no click.
     */
    private boolean blockInterceptEvent;

    public ScaleTarget scaleTarget = ScaleTarget.CHILD;
    public Direction scaleDirection = Direction.UP;
    private OnClickListener clickListener;
    private boolean buttonEnabled = true;

    public ScaleConstraintLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ScaleConstraintLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, AppResource.Attr.ScaleConstraintLayout);
        // scale_type 0 selects THIS and 1, also the default, selects CHILD; any other value keeps
        // the CHILD field default, and scale_direction is mapped the same way with 0 as UP.
        int scaleType = a.getInt(AppResource.Attr.ScaleConstraintLayout_scale_type, 1);

        if(scaleType == 0)
        {
            this.scaleTarget = ScaleTarget.THIS;
        }
        else if(scaleType == 1)
        {
            this.scaleTarget = ScaleTarget.CHILD;
        }

        int scaleDirection = a.getInt(AppResource.Attr.ScaleConstraintLayout_scale_direction, 0);
        if(scaleDirection == 0)
            this.scaleDirection = Direction.UP;
        else if(scaleDirection == 1)
            this.scaleDirection = Direction.DOWN;

        // An explicit scale_dest wins; otherwise the direction picks the value, so scale_direction
        // 1 with no scale_dest gives 0.9.
        pressedScale = a.getFloat(AppResource.Attr.ScaleConstraintLayout_scale_dest, this.scaleDirection == Direction.UP ? scaleUp : scaleDown);

        a.recycle();

    }

    public void setBlockInterceptEvent(boolean blockInterceptEvent)
    {
        this.blockInterceptEvent = blockInterceptEvent;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(0, 0, w, h);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // The superclass's decision is still returned, so children keep receiving the events; this
        // only mirrors them into the scaling logic.
        if (!blockInterceptEvent)
            onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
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

            // Rect.contains counts the left and top edges as inside but not the right and bottom,
            // and the coordinates are truncated first: with width 200, x = 199.7 is inside and 200
            // is outside.
            switch (event.getActionMasked())
            {

                case MotionEvent.ACTION_DOWN:
                    applyPressedScale();
                    break;

                case MotionEvent.ACTION_UP:
                    restoreScale();
                    if (pressInside && clickListener != null)
                        clickListener.onClick(this);
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Leaving the bounds restores the scale, and moving back in does not scale
                    // again before the next ACTION_DOWN.
                    if (!pressInside)
                        restoreScale();
                    break;

                case MotionEvent.ACTION_CANCEL:
                    restoreScale();
                    break;

            }
        }
        // Returned even when disabled, so the gesture is consumed and no scaling or click happens
        // while isEnabled or buttonEnabled is false.
        return true;
    }

    public void setScaleTarget(ScaleTarget scaleTarget)
    {
        this.scaleTarget = scaleTarget;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener onClickListener)
    {
        // Stored here rather than passed to View, so clicks come only from the ACTION_UP handling
        // above.
        this.clickListener = onClickListener;
    }

    private void applyPressedScale()
    {
        switch (scaleTarget)
        {
            case THIS:
                setScaleX(pressedScale);
                setScaleY(pressedScale);
                break;

            case CHILD:
                for (int i = 0; i < getChildCount(); i++)
                {
                    View child = getChildAt(i);
                    child.setScaleX(pressedScale);
                    child.setScaleY(pressedScale);
                }
                break;
        }
    }

    private void restoreScale()
    {
        switch (scaleTarget)
        {
            case THIS:
                setScaleX(normalScale);
                setScaleY(normalScale);
                break;

            case CHILD:
                for (int i = 0; i < getChildCount(); i++)
                {
                    View child = getChildAt(i);
                    child.setScaleX(normalScale);
                    child.setScaleY(normalScale);
                }
                break;
        }
    }

    public void setButtonEnabled(boolean buttonEnabled)
    {
        this.buttonEnabled = buttonEnabled;
    }

    public enum Direction
    {
        UP, DOWN
    }

    public enum ScaleTarget
    {
        CHILD, THIS
    }
}

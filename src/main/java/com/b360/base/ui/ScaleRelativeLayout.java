/*
 * Scales either the layout or each direct child to 1.1 on press, depending on scaleTarget, and
 * back to 1 on release, cancel or a move outside the bounds; a release inside calls the layout's
 * own click listener. onInterceptTouchEvent mirrors events into onTouchEvent so that presses on
 * children count, while still returning the superclass's decision. onTouchEvent consumes each
 * gesture it receives.
 */
package com.b360.base.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class ScaleRelativeLayout extends RelativeLayout
{
    private final float scaleUp = 1.1f;
    private final float scaleNormal = 1f;

    private final Rect bounds = new Rect();
    /**
     * When true, events going to children are no longer mirrored into onTouchEvent.
     */
    private boolean blockInterceptEvent;

    private OnClickListener clickListener;
    /**
     * Read on each press and each restore, so changing it between press and release leaves the
     * first target at 1.1.
     */
    public ScaleTarget scaleTarget = ScaleTarget.CHILD;
    private boolean buttonEnabled = true;

    public ScaleRelativeLayout(Context context)
    {
        super(context);
    }

    public ScaleRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ScaleRelativeLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setBlockInterceptEvent(boolean blockInterceptEvent)
    {
        this.blockInterceptEvent = blockInterceptEvent;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Kept in local coordinates, the same space as event.getX and getY.
        bounds.set(0, 0, w, h);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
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
			 * 1) зажал нажатие на эту кнопку - Увеличиваем кнопку
			 * 
			 * 2) удерживая палец на кнопке, переместился за границы кнопки -
			 * Уменьшаем кнопку на исходный размер
			 * 
			 * 3) отпустил кнопку - Уменьшаем кнопку на исходный размер
			 */

            boolean pressInside = bounds.contains((int) event.getX(), (int) event.getY());

            // Rect.contains with truncated coordinates treats the right and bottom edges as
            // outside; after a move outside, returning inside does not scale again.
            switch (event.getActionMasked())
            {
                case MotionEvent.ACTION_DOWN:
                    applyPressedScale();
                    break;

                case MotionEvent.ACTION_CANCEL:
                    restoreScale();
                    break;

                case MotionEvent.ACTION_UP:
                    restoreScale();
                    if (pressInside && clickListener != null)
                        clickListener.onClick(this);
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (!pressInside)
                        restoreScale();
                    break;

                default:
                    break;
            }
        }
        // Returned even when disabled, so the gesture is consumed without scaling or a click.
        return true;
    }

    public void setScaleTarget(ScaleTarget scaleTarget)
    {
        this.scaleTarget = scaleTarget;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener onClickListener)
    {
        // Stored here rather than passed to View, so clicks come only from ACTION_UP.
        this.clickListener = onClickListener;
    }

    private void applyPressedScale()
    {
        switch (scaleTarget)
        {
            case THIS:
                setScaleX(scaleUp);
                setScaleY(scaleUp);
                break;

            case CHILD:
                // Only direct children scale, each about its own pivot.
                for (int i = 0; i < getChildCount(); i++)
                {
                    View child = getChildAt(i);
                    child.setScaleX(scaleUp);
                    child.setScaleY(scaleUp);
                }
                break;
        }
    }

    private void restoreScale()
    {
        switch (scaleTarget)
        {
            case THIS:
                setScaleX(scaleNormal);
                setScaleY(scaleNormal);
                break;

            case CHILD:
                for (int i = 0; i < getChildCount(); i++)
                {
                    View child = getChildAt(i);
                    child.setScaleX(scaleNormal);
                    child.setScaleY(scaleNormal);
                }
                break;
        }
    }

    public void setButtonEnabled(boolean buttonEnabled)
    {
        this.buttonEnabled = buttonEnabled;
    }

    public enum ScaleTarget
    {
        CHILD, THIS
    }
}

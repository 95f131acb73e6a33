/*
 * Enlarges every direct child to 1.1 while the layout is pressed and returns them to 1 on release,
 * cancel or a move outside the layout's bounds; a release inside calls the layout's own click
 * listener. onInterceptTouchEvent mirrors events into onTouchEvent so that presses on children
 * count too, and onTouchEvent consumes each gesture it receives.
 */
package com.b360.base.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class ScaleLinearLayout extends LinearLayout
{
    private final float scaleUp = 1.1f;
    private final float scaleNormal = 1f;

    private final Rect bounds = new Rect();
    /**
     * When true, events headed to children are not mirrored, so a gesture a child handles scales
     * nothing and fires no click here.
     */
    private boolean blockInterceptEvent;

    private OnClickListener clickListener;
    private boolean buttonEnabled = true;

    public ScaleLinearLayout(Context context)
    {
        super(context);
    }

    public ScaleLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ScaleLinearLayout(Context context, AttributeSet attrs, int defStyle)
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
        bounds.set(0, 0, w, h);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (!blockInterceptEvent)
            onTouchEvent(ev);
        // The superclass's answer is kept, so children still receive the events they would
        // otherwise get.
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

            // Coordinates are truncated and tested against bounds with Rect.contains, so the right
            // and bottom edges count as outside; a move back inside does not enlarge the children
            // again.
            switch (event.getActionMasked())
            {

                case MotionEvent.ACTION_DOWN:
                    scaleChildrenUp();
                    break;

                case MotionEvent.ACTION_CANCEL:
                    scaleChildrenDown();
                    break;

                case MotionEvent.ACTION_UP:
                    scaleChildrenDown();
                    if (pressInside && clickListener != null)
                        clickListener.onClick(this);
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (!pressInside)
                        scaleChildrenDown();
                    break;
            }
        }
        // Returned even when disabled, so the gesture is consumed without scaling or a click.
        return true;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener onClickListener)
    {
        this.clickListener = onClickListener;
    }

    /**
     * Only the direct children are scaled, never the layout itself.
     */
    private void scaleChildrenUp()
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            child.setScaleX(scaleUp);
            child.setScaleY(scaleUp);
        }
    }

    private void scaleChildrenDown()
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            child.setScaleX(scaleNormal);
            child.setScaleY(scaleNormal);
        }
    }

    public void setButtonEnabled(boolean buttonEnabled)
    {
        this.buttonEnabled = buttonEnabled;
    }
}

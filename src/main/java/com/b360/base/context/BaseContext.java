package com.b360.base.context;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Screen metrics and the size and font helpers that views and dialogs use. The app installs its
 * own subclass as the shared instance.
 */
public class BaseContext
{
    /**
     * Screens whose long side is at least this many times the short side get the resized
     * margins and heights.
     */
    private static final float RESIZE_RATIO = 1.8f;

    protected static final Object lock = new Object();
    protected static BaseContext instance;

    protected Context context;
    protected Point screenSize = new Point();
    protected boolean useCustomTextSize;

    public BaseContext(Context context)
    {
        this.context = context;
        createScreenInfo();
    }

    /**
     * Returns the installed instance. Until a subclass has installed itself, a plain helper is
     * returned and not kept, so the subclass can still take the slot.
     */
    public static BaseContext getInstance(Context context)
    {
        synchronized (lock)
        {
            return instance != null ? instance : new BaseContext(context.getApplicationContext());
        }
    }

    /**
     * Reads the full display size into screenSize and returns the display metrics.
     */
    protected DisplayMetrics createScreenInfo()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager != null ? windowManager.getDefaultDisplay() : null;
        if (display != null)
            display.getRealMetrics(metrics);
        else
            metrics.setTo(context.getResources().getDisplayMetrics());
        screenSize.set(metrics.widthPixels, metrics.heightPixels);
        return metrics;
    }

    public int getStatusBarHeight()
    {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public float getDimension(int resId)
    {
        return context.getResources().getDimension(resId);
    }

    /**
     * A size in sp turned into pixels, following the user's font scale.
     */
    public int getScaledSize(int size)
    {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, context.getResources().getDisplayMetrics()));
    }

    public boolean isResizeRequired()
    {
        int shortSide = Math.min(screenSize.x, screenSize.y);
        int longSide = Math.max(screenSize.x, screenSize.y);
        return shortSide > 0 && longSide >= shortSide * RESIZE_RATIO;
    }

    /**
     * Sets the typeface and the text size (a dimension resource, in pixels) of each view; null
     * views are skipped.
     */
    public void applyFont(Typeface typeface, int textSizeRes, TextView... views)
    {
        float textSize = getDimension(textSizeRes);
        for (TextView view : views)
        {
            if (view == null)
                continue;
            view.setTypeface(typeface);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /**
     * applyFont with the typeface in the given style (Typeface.BOLD, ITALIC...).
     */
    public void applyTextStyle(Typeface typeface, int style, int textSizeRes, TextView... views)
    {
        applyFont(Typeface.create(typeface, style), textSizeRes, views);
    }

    /**
     * A size in dp turned into pixels.
     */
    public int toPixels(int dp)
    {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * Gives each view the same left and right margin.
     */
    public static void applyMarginToViews(int margin, View... views)
    {
        for (View view : views)
        {
            if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
            {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                params.leftMargin = margin;
                params.rightMargin = margin;
                view.setLayoutParams(params);
            }
        }
    }

    public static void setViewHeight(int height, View view)
    {
        ViewGroup.LayoutParams params = layoutParamsOf(view);
        if (params != null)
        {
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    /**
     * Makes the view a square of the given side.
     */
    public static void applySize(int size, View view)
    {
        ViewGroup.LayoutParams params = layoutParamsOf(view);
        if (params != null)
        {
            params.width = size;
            params.height = size;
            view.setLayoutParams(params);
        }
    }

    // A view not yet in a layout gets fresh params; a null view gives null.
    private static ViewGroup.LayoutParams layoutParamsOf(View view)
    {
        if (view == null)
            return null;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        return params != null ? params : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}

package com.b360.base.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Detaches the drawables of a view tree so that a finished screen holds no images.
 */
public class ViewUtils
{
    public static void recycle(View view)
    {
        if (view == null)
            return;
        Drawable background = view.getBackground();
        if (background != null)
            background.setCallback(null);
        if (view instanceof ImageView)
        {
            ImageView imageView = (ImageView) view;
            Drawable drawable = imageView.getDrawable();
            if (drawable != null)
                drawable.setCallback(null);
            imageView.setImageDrawable(null);
        }
        // An AdapterView manages its own children, so it is not walked.
        if (view instanceof ViewGroup && !(view instanceof AdapterView))
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                recycle(group.getChildAt(i));
        }
    }
}

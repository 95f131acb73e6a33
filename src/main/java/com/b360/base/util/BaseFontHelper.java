package com.b360.base.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Holds the fonts shared by the app; subclasses add their own and call init first.
 */
public class BaseFontHelper
{
    public static Typeface defaultFont;

    /**
     * Sets the default font, the system sans-serif, once.
     */
    public static void init(Context context)
    {
        if (defaultFont == null)
            defaultFont = Typeface.create("sans-serif", Typeface.NORMAL);
    }
}

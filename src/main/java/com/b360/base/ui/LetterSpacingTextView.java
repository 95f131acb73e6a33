package com.b360.base.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose letter spacing, in ems, can be set on any version; platforms before 21 have no
 * letter spacing and draw the text as is.
 */
public class LetterSpacingTextView extends TextView
{
    public LetterSpacingTextView(Context context)
    {
        super(context);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setCustomLetterSpacing(float spacing)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            setLetterSpacing(spacing);
    }
}

package com.b360.base.state;

import android.util.DisplayMetrics;

/**
 * Layout sizes computed once per process; 0 means not computed yet.
 */
public class BaseState
{
    public static DisplayMetrics screenInfo;
    public static int bottomHeight;
    public static int panelHeight;
    public static int iconSpacing;
}

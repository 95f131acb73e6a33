package com.b360.base.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler bound to the main thread, whatever thread creates it.
 */
public class UiHandler extends Handler
{
    public UiHandler()
    {
        super(Looper.getMainLooper());
    }
}

package com.b360.base.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread handler that subclasses give a handleMessage.
 */
public class BaseHandler extends Handler
{
    public BaseHandler()
    {
        super(Looper.getMainLooper());
    }
}

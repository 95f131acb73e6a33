package com.b360.base.util.log;

import android.util.Log;

import com.b360.base.util.TimeChecker;
import com.b360.base.util.Tracer;

/**
 * Static log front end of the app. Messages go to logcat under one tag; trace() records the
 * calling method with the time since start() into the Tracer buffer.
 */
public class Logger
{
    private static final String TAG = "b360";

    public static void e(String message)
    {
        Log.e(TAG, message);
    }

    public static void error(String message)
    {
        Log.e(TAG, message);
    }

    public static void error(String message, Exception e)
    {
        Log.e(TAG, message, e);
    }

    public static void warn(String message)
    {
        Log.w(TAG, message);
    }

    public static void info(String message)
    {
        Log.i(TAG, message);
    }

    public static void debug(String message)
    {
        Log.d(TAG, message);
    }

    public static void log(String message)
    {
        Log.d(TAG, message);
    }

    public static void log(String tag, String message)
    {
        Log.d(tag, message);
    }

    /**
     * Starts the timing that later trace() calls report against.
     */
    public static void start()
    {
        TimeChecker.start();
        Log.d(TAG, "start at " + caller());
    }

    public static void trace()
    {
        Tracer.add(caller() + " +" + TimeChecker.elapsed() + "ms");
    }

    // Index 0 is this method, 1 start/trace, 2 their caller.
    private static String caller()
    {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        if (stack.length < 3)
            return "?";
        StackTraceElement element = stack[2];
        return element.getClassName() + "." + element.getMethodName() + ":" + element.getLineNumber();
    }
}

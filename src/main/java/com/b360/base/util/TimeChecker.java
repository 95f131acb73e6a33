package com.b360.base.util;

import android.os.SystemClock;

/**
 * Holds the moment timing was last started, on the uptime clock.
 */
public class TimeChecker
{
    private static long startTime = SystemClock.elapsedRealtime();

    public static void start()
    {
        startTime = SystemClock.elapsedRealtime();
    }

    /**
     * Milliseconds since the last start(), or since the class loaded when start() never ran.
     */
    public static long elapsed()
    {
        return SystemClock.elapsedRealtime() - startTime;
    }
}

package com.b360.base.util;

/**
 * Asks the runtime to reclaim memory, for use after large bitmaps have been dropped.
 */
public class MemoryUtil
{
    public static void cleanUp()
    {
        Runtime.getRuntime().gc();
    }
}

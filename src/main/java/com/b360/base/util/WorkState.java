package com.b360.base.util;

import com.b360.base.util.log.Logger;

/**
 * Marks the end of a unit of background work, such as saving a capture.
 */
public class WorkState
{
    public static void release()
    {
        Logger.debug("work released after " + TimeChecker.elapsed() + "ms");
    }
}

package com.b360.base.util;

import android.graphics.Bitmap;

import java.io.Closeable;
import java.io.IOException;

/**
 * Frees resources that the garbage collector alone does not: bitmaps are recycled and streams
 * closed. Anything else, null included, is left alone.
 */
public class ResourceUtils
{
    public static void release(Object resource)
    {
        if (resource instanceof Bitmap)
        {
            Bitmap bitmap = (Bitmap) resource;
            if (!bitmap.isRecycled())
                bitmap.recycle();
        }
        else if (resource instanceof Closeable)
        {
            try
            {
                ((Closeable) resource).close();
            }
            catch (IOException ignored)
            {
            }
        }
    }

    /**
     * Releases what is no longer referenced.
     */
    public static void release()
    {
        MemoryUtil.cleanUp();
    }
}

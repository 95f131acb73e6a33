package com.cysavan.android.gpulumera.control;

import android.content.Context;

/**
 * The engine parts kept for the whole process; released when the camera screen closes.
 */
public class EngineManager {
    private static EngineManager instance;
    private final Context context;

    private EngineManager(Context context) {
        this.context = context;
    }

    public static synchronized EngineManager getInstance(Context context) {
        if (instance == null) {
            instance = new EngineManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Saves the current filter, frees the filter programs and forgets the filter controller. */
    public void release() {
        FilterController.getInstance(context).release(true, true);
        FilterController.unregister(context);
    }
}

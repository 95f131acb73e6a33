package com.b360.android.engine.view;

/**
 * Stand-in for the engine's preview view type: what the preview is shown for.
 */
public interface PreviewView {
    enum PreviewMode {STILL_IMAGE, VIDEO}
}

/*
 * Holds a mutable frame size in pixels, with public fields and getters, printed as width x height,
 * e.g. 1280x720.
 */
package com.b360.android.engine.video.model;

/**
 * A video frame size in pixels.
 */
public class VideoSize {
    public int width;
    public int height;

    public VideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}

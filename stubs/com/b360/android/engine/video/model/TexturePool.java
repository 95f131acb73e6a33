package com.b360.android.engine.video.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the renderer's pool of GL textures (no GL context runs here): hands out texture
 * names of its own, takes them back for reuse and counts the ones it made.
 */
public class TexturePool {
    private static final TexturePool instance = new TexturePool();

    private final List<Integer> free = new ArrayList<>();
    private int count;

    public static TexturePool getInstance() {
        return instance;
    }

    public synchronized int obtain() {
        if (!free.isEmpty()) {
            return free.remove(free.size() - 1);
        }
        return ++count;
    }

    public synchronized void recycle(int texture) {
        free.add(texture);
    }

    public synchronized int getTextureCount() {
        return count;
    }
}

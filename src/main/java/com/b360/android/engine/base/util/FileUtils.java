package com.b360.android.engine.base.util;

import java.io.File;

/**
 * File sizes, free storage and the device level the engine sizes its work by.
 */
public class FileUtils {
    private FileUtils() {
    }

    /** Free space in MB on the volume holding the file (or its nearest existing parent). */
    public static long getAvailableSizeMB(File file) {
        File dir = file;
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        return dir == null ? 0 : dir.getUsableSpace() / 1024L / 1024L;
    }

    /** Size in bytes, 0 for a missing file. */
    public static long getFileSize(String path) {
        return path == null ? 0 : new File(path).length();
    }

    /**
     * 0 to 3 from the processor count and the memory the app may use: one point each for 4+
     * cores, 8+ cores and 256+ MB of heap.
     */
    public static int getDeviceLevel() {
        int cores = Runtime.getRuntime().availableProcessors();
        long heapMb = Runtime.getRuntime().maxMemory() / 1024L / 1024L;
        int level = 0;
        if (cores >= 4) level++;
        if (cores >= 8) level++;
        if (heapMb >= 256) level++;
        return level;
    }

    public static boolean isLowSpecDevice() {
        return getDeviceLevel() <= 1;
    }
}

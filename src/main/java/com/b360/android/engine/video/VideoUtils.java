package com.b360.android.engine.video;

import android.graphics.Rect;

import com.b360.android.engine.video.model.Rotation;
import com.b360.android.engine.video.model.VideoSize;
import com.b360.android.engine.video.record.VideoConfig;

import java.io.File;

/**
 * Sizes and collage layout of a recording.
 */
public class VideoUtils {
    private VideoUtils() {
    }

    /**
     * The recorded frame size for a turn of the device: the sensor's landscape 16:9 frame
     * (1280x720) for a full-screen picture, 4:3 (960x720) otherwise, swapped for CW_90 and CW_270.
     */
    public static VideoSize getPreviewSize(Rotation rotation, boolean fullScreen) {
        int width = fullScreen ? 1280 : 960;
        int height = 720;
        if (Rotation.isSquare(rotation)) {
            return new VideoSize(height, width);
        }
        return new VideoSize(width, height);
    }

    /**
     * Splits the output into a columns by rows grid, row by row, and places the picture in each
     * cell centred at its width-to-height ratio (scaleDownY: 1 for 1:1, 0.75 for 4:3): upright
     * for CW_0 and CW_180, on its side for CW_90 and CW_270, never larger than the cell.
     */
    public static Rect[] getCollageRects(VideoSize outSize, int columns, int rows, float scaleDownY, Rotation rotation) {
        if (columns < 1 || rows < 1 || scaleDownY <= 0) {
            throw new IllegalArgumentException("collage " + columns + "x" + rows + " at " + scaleDownY);
        }
        int cellWidth = outSize.width / columns;
        int cellHeight = outSize.height / rows;
        int width = cellWidth;
        int height = cellHeight;
        if (Rotation.isSquare(rotation)) {
            width = Math.min(cellWidth, Math.round(cellHeight / scaleDownY));
        } else {
            height = Math.min(cellHeight, Math.round(cellWidth / scaleDownY));
        }
        Rect[] rects = new Rect[columns * rows];
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                int left = column * cellWidth + (cellWidth - width) / 2;
                int top = row * cellHeight + (cellHeight - height) / 2;
                rects[row * columns + column] = new Rect(left, top, left + width, top + height);
            }
        }
        return rects;
    }

    /** Makes the folders a recording writes to; runs before each cell. */
    public static void prepareRecording() {
        new File(VideoConfig.collageDir).mkdirs();
        if (VideoConfig.outputVideoPath != null) {
            new File(VideoConfig.outputVideoPath).getParentFile().mkdirs();
        }
    }
}

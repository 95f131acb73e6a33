package com.b360.android.engine.video.model;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * The plan of one recording: the output size, one command per collage cell and whether the
 * platform encoder is used.
 */
public class RecordInfo {
    public VideoSize outSize;
    public boolean useMediaCodec;
    public final List<CollageCommand> commands = new ArrayList<>();
    public final Timeline timeline = new Timeline();

    /** The cells play side by side, so the recording lasts as long as its longest cell. */
    public class Timeline {
        public long duration() {
            long duration = 0;
            for (CollageCommand command : commands) {
                duration = Math.max(duration, command.durationMs);
            }
            return duration;
        }
    }

    /**
     * True when there is at least one cell and every cell is non-empty, lies inside the output
     * frame and overlaps no other cell.
     */
    public boolean checkCoordinateIntegrity() {
        if (outSize == null || commands.isEmpty()) {
            return false;
        }
        Rect frame = new Rect(0, 0, outSize.width, outSize.height);
        for (int i = 0; i < commands.size(); i++) {
            Rect rect = commands.get(i).rect;
            if (rect == null || rect.isEmpty() || !frame.contains(rect)) {
                return false;
            }
            for (int j = 0; j < i; j++) {
                if (Rect.intersects(rect, commands.get(j).rect)) {
                    return false;
                }
            }
        }
        return true;
    }
}

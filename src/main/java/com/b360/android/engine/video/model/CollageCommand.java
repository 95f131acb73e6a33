package com.b360.android.engine.video.model;

import android.graphics.Rect;

/**
 * One cell of a recording: the files it is written to (the sound track is null when there is
 * none), its place in the output frame, the device turn and whether the sound is off.
 */
public class CollageCommand {
    public final String videoPath;
    public final String pcmPath;
    public final Rect rect;
    public final Rotation rotation;
    public final boolean mute;
    /** How long this cell was recorded, pauses left out; set when its recording ends. */
    public long durationMs;

    public CollageCommand(String videoPath, String pcmPath, Rect rect, Rotation rotation, boolean mute) {
        this.videoPath = videoPath;
        this.pcmPath = pcmPath;
        this.rect = rect;
        this.rotation = rotation;
        this.mute = mute;
    }
}

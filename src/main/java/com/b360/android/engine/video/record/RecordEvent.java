package com.b360.android.engine.video.record;

/**
 * What the recorder is told to do with a running recording: drop it or keep it.
 */
public enum RecordEvent {
    CANCEL, FINISH
}

package com.b360.android.engine.video.record;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.b360.android.engine.video.model.CollageCommand;
import com.b360.android.engine.view.GLTextureAll;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.FileOutputStream;

/**
 * Stand-in for the engine's video encoder: records one collage cell at a time by writing the
 * preview frames the view gives it, as they come (raw NV21), to the cell's video file; no sound
 * track. It reports to the screen's handler with the screen's message codes: started (5880),
 * stopped (5881), the cell's file is done (5885) and the capture controls can come back (5883);
 * once the recorded time reaches VideoConfig.maxDurationMs it sends the max-length message (6052).
 * FINISH keeps the file, CANCEL deletes it; either is ignored when nothing is recording.
 */
public class VideoRecorder {
    private static final String TAG = "VideoRecorder";
    static final int MSG_VIDEO_READY = 5880;
    static final int MSG_RECORDING_STOPPED = 5881;
    static final int MSG_TOOLTIP_SHOW = 5883;
    static final int MSG_EMPTY_CONTENT = 5885;
    static final int MSG_MAX_LENGTH = 6052;

    private final Handler handler;
    private OutputStream out;
    private CollageCommand command;
    private boolean paused;
    private boolean released;
    private long resumedAt;
    private long recordedMs;
    private boolean maxLengthSent;

    /** Records the frames of the view, reporting to the handler (may be null). */
    public VideoRecorder(GLTextureAll view, Handler handler) {
        this.handler = handler;
        if (view != null) {
            view.setRecorder(this);
        }
    }

    public synchronized boolean isRecording() {
        return out != null;
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    public synchronized boolean isRecorderReady() {
        return !released;
    }

    public synchronized boolean isReleased() {
        return released;
    }

    public synchronized boolean startRecording(CollageCommand command, boolean useMediaCodec) {
        if (released || out != null) {
            return false;
        }
        File file = new File(command.videoPath);
        file.getParentFile().mkdirs();
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + file, e);
            return false;
        }
        this.command = command;
        paused = false;
        recordedMs = 0;
        maxLengthSent = false;
        resumedAt = SystemClock.uptimeMillis();
        send(MSG_VIDEO_READY);
        return true;
    }

    public synchronized void togglePause() {
        if (out == null) {
            return;
        }
        if (paused) {
            resumedAt = SystemClock.uptimeMillis();
        } else {
            recordedMs += SystemClock.uptimeMillis() - resumedAt;
        }
        paused = !paused;
    }

    /** Appends one frame while recording and not paused. */
    public synchronized void writeFrame(byte[] frame) {
        if (out == null || paused) {
            return;
        }
        try {
            out.write(frame);
        } catch (IOException e) {
            Log.e(TAG, "frame lost", e);
        }
        if (!maxLengthSent && !VideoConfig.isUnlimited()
                && recordedMs + SystemClock.uptimeMillis() - resumedAt >= VideoConfig.maxDurationMs) {
            maxLengthSent = true;
            send(MSG_MAX_LENGTH);
        }
    }

    public synchronized void handleEvent(RecordEvent event) {
        if (out == null) {
            return;
        }
        if (!paused) {
            recordedMs += SystemClock.uptimeMillis() - resumedAt;
        }
        try {
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "close failed", e);
        }
        out = null;
        paused = false;
        if (event == RecordEvent.CANCEL) {
            new File(command.videoPath).delete();
        } else {
            command.durationMs = recordedMs;
        }
        send(MSG_RECORDING_STOPPED);
        if (event == RecordEvent.FINISH) {
            send(MSG_EMPTY_CONTENT);
        }
        send(MSG_TOOLTIP_SHOW);
    }

    /** Drops a running recording; the recorder takes no more. */
    public synchronized void release() {
        handleEvent(RecordEvent.CANCEL);
        released = true;
    }

    private void send(int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }
}

/*
 * Counts drawn frames from any thread through the synchronized tick. After start, it posts a
 * report on the main looper about once a second. Each report turns the frames counted since the
 * last report into frames per second, resets the count and posts itself again until stop.
 */
package com.b360.android.engine.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts drawn frames and, once started, reports the frames of each past second to its listener
 * on the main thread, 0 included.
 */
public class FpsCounter {
    public interface FpsListener {
        void onFpsUpdate(int fps);
    }

    private static final long PERIOD_MS = 1000;

    private final FpsListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int frames;
    private long periodStart;
    private boolean running;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            // A report that runs after stop ends here and posts nothing more.
            if (!running) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            int fps;
            synchronized (FpsCounter.this) {
                // The count is divided by the real elapsed time, since postDelayed can run late,
                // and at least 1 ms avoids dividing by zero; for example, 45 frames over 1500 ms
                // give 30.
                long elapsed = Math.max(1, now - periodStart);
                fps = (int) (frames * 1000L / elapsed);
                frames = 0;
                periodStart = now;
            }
            listener.onFpsUpdate(fps);
            handler.postDelayed(this, PERIOD_MS);
        }
    };

    public FpsCounter(FpsListener listener) {
        this.listener = listener;
    }

    public synchronized void tick() {
        frames++;
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        synchronized (this) {
            frames = 0;
            periodStart = SystemClock.uptimeMillis();
        }
        handler.postDelayed(report, PERIOD_MS);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(report);
    }
}

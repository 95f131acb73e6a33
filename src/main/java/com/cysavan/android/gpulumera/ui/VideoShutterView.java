/*
 * A circular shutter drawn in code: a white stroked ring with a mark inside chosen by the current
 * Mode. setMode keeps the outgoing mode and either swaps at once or runs a 200 ms animator on
 * transition. While that runs, onDraw fades the old mark out under the new one. onTouchEvent
 * refuses a press in NORMAL or SHOW when the listener reports that recording is not possible.
 * Otherwise it can scale the view as press feedback before the usual View touch handling.
 */
package com.cysavan.android.gpulumera.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Video shutter button: a white ring around a mark that shows what a tap does.
 * NORMAL: white disc (photo mode); SHOW: red disc, a tap starts recording; PAUSE: red pause bars
 * while recording; RESUME: small red dot while paused. A mode change can cross-fade the marks.
 * While the shutter would start a recording, a tap passes only when the listener says recording
 * is possible.
 */
public class VideoShutterView extends View {
    private static final long MODE_DURATION = 200;
    private static final float PRESSED_SCALE = 0.9f;
    private static final int RED = 0xffe53935;
    private static final int WHITE = 0xffffffff;

    public enum Mode {
        NORMAL, SHOW, PAUSE, RESUME
    }

    public interface ShutterListener {
        boolean isRecordable();
    }

    public interface RecordingStateProvider {
        boolean isRecording();
    }

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private Mode mode = Mode.NORMAL;
    private Mode previousMode = Mode.NORMAL;
    /**
     * At 1 only the current mode's mark is drawn; below 1, previousMode is still fading out.
     */
    private float transition = 1f;
    private ValueAnimator modeAnimator;
    private boolean touchAnimation;
    private ShutterListener shutterListener;

    public VideoShutterView(Context context) {
        this(context, null);
    }

    public VideoShutterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(WHITE);
        ringPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnVideoShutterListener(ShutterListener listener) {
        this.shutterListener = listener;
    }

    public void setTouchAnimation(boolean enabled) {
        touchAnimation = enabled;
    }

    public void setMode(Mode mode) {
        setMode(mode, false);
    }

    public void setMode(Mode mode, boolean animate) {
        // Setting the same mode again is ignored, so a running fade is not restarted.
        if (mode == this.mode)
            return;
        // Cancelling leaves transition where it was, but the fade then restarts from 0 with the
        // interrupted target as previousMode.
        if (modeAnimator != null)
            modeAnimator.cancel();
        previousMode = this.mode;
        this.mode = mode;
        if (!animate) {
            transition = 1f;
            invalidate();
            return;
        }
        modeAnimator = ValueAnimator.ofFloat(0f, 1f);
        modeAnimator.setDuration(MODE_DURATION);
        modeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                transition = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        modeAnimator.start();
    }

    /**
     * Only reports the mode fade; the press-scale animation is not counted.
     */
    public boolean isAnimating() {
        return modeAnimator != null && modeAnimator.isRunning();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Returning false on ACTION_DOWN means the view does not take the gesture, so it gets no
        // later events of that touch and no click fires.
        if (action == MotionEvent.ACTION_DOWN && shutterListener != null
                && (mode == Mode.NORMAL || mode == Mode.SHOW) && !shutterListener.isRecordable())
            return false;
        // When enabled, a press shrinks the view to 0.9 in 50 ms, and release or cancel restores
        // it in 150 ms.
        if (touchAnimation) {
            if (action == MotionEvent.ACTION_DOWN)
                animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(50).start();
            else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                animate().scaleX(1f).scaleY(1f).setDuration(150).start();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius leaves a full stroke width of margin; for a 120 px view with a 9 px stroke it
        // is 60 - 9 = 51.
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth();
        canvas.drawCircle(cx, cy, radius, ringPaint);
        if (transition < 1f)
            drawMark(canvas, previousMode, cx, cy, radius, 1f - transition);
        drawMark(canvas, mode, cx, cy, radius, transition);
    }

    private void drawMark(Canvas canvas, Mode markMode, float cx, float cy, float radius, float alpha) {
        // The alpha is set after the color because setColor also replaces the paint's alpha.
        markPaint.setColor(markMode == Mode.NORMAL ? WHITE : RED);
        markPaint.setAlpha(Math.round(255 * alpha));
        switch (markMode) {
            case NORMAL:
            case SHOW:
                // NORMAL and SHOW fill 0.8 of the radius; RESUME uses a smaller 0.45 dot.
                canvas.drawCircle(cx, cy, radius * 0.8f, markPaint);
                break;
            case RESUME:
                canvas.drawCircle(cx, cy, radius * 0.45f, markPaint);
                break;
            case PAUSE:
                // Two bars 0.22r wide and 0.7r tall; with r 50, the first spans cx-17.5 to cx-6.5,
                // and an offset of 24 moves the copy to cx+6.5 to cx+17.5.
                float half = radius * 0.35f;
                float width = radius * 0.22f;
                bar.set(cx - half, cy - half, cx - half + width, cy + half);
                canvas.drawRect(bar, markPaint);
                bar.offset(2 * half - width, 0);
                canvas.drawRect(bar, markPaint);
                break;
        }
    }
}

/*
 * Drives five custom views by hand: they are laid out at fixed sizes and then drawn onto a
 * Recorder canvas or given touches. Recorder logs drawing calls instead of drawing, so each test
 * compares what a view draws in each state. `touch` builds events with zero timestamps. `idle`
 * advances the main looper's clock so that delayed work and animations finish. The tests cover the
 * guideline types, a vertical drag, rotation and a tap, the focus states, and the shutter modes
 * and tap gating.
 */
package com.cysavan.android.gpulumera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.b360.base.color.ColorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraWidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Canvas that writes down the shapes drawn on it. */
    private static class Recorder extends Canvas {
        /**
         * One entry per drawing call, in call order. The overrides never call super, so nothing
         * reaches the bitmap.
         */
        final List<String> calls = new ArrayList<>();

        Recorder() {
            super(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
            // Logs only the alpha byte in hex: 0xAAFFFFFF >>> 24 gives "aa", and a fully
            // transparent colour gives "0".
            calls.add("line " + Integer.toHexString(paint.getColor() >>> 24));
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            // Logs the full ARGB value, so 0xffe53935 becomes "ffe53935".
            calls.add("circle " + Integer.toHexString(paint.getColor()));
        }

        @Override
        public void drawRect(RectF rect, Paint paint) {
            calls.add("rect " + Integer.toHexString(paint.getColor()));
        }

        /**
         * Only the Matrix overload is overridden; drawBitmap calls through other overloads are
         * neither logged nor blocked.
         */
        @Override
        public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
            calls.add("bitmap");
        }
    }

    /**
     * Down time and event time are both 0, with no meta state.
     */
    private static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    /**
     * Moves Robolectric's clock forward by `ms` and runs every main-looper task that falls due,
     * such as delayed animation steps.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void guideOverlayDrawsEachGuidelineType() {
        GuideOverlayView overlay = new GuideOverlayView(context);
        overlay.layout(0, 0, 140, 140);
        // For each type, the alpha every line must have, and how many such lines: 4 at "0", 4 at
        // "aa", 14 at "66". Type 2 uses "circle", which no line entry can match, so its count must
        // be 0.
        String[] expected = {"0", "aa", "circle", "66"};
        int[] lines = {4, 4, 0, 14};
        for (int type = 0; type < 4; type++) {
            overlay.setGuidelines(type);
            Recorder canvas = new Recorder();
            overlay.draw(canvas);
            int count = 0;
            for (String call : canvas.calls)
                if (call.equals("line " + expected[type]))
                    count++;
            assertEquals(lines[type], count);
            // For type 2 the drawing must consist of exactly one call, of whatever kind.
            if (type == 2)
                assertEquals(1, canvas.calls.size());
        }
        try {
            overlay.setGuidelines(4);
            // Reached only if 4 is accepted; the test requires an IllegalArgumentException.
            assertTrue(false);
        } catch (IllegalArgumentException expectedError) {
            // only 0 to 3 are guideline types
        }
    }

    @Test
    public void verticalSeekBarFollowsAnUpwardDrag() {
        VerticalSeekBar bar = new VerticalSeekBar(context);
        bar.setMax(100);
        // 200 px tall with a 100-step range. The expected 75 equals (200 − 50) × 100 / 200, with
        // progress counted up from the bottom edge.
        bar.layout(0, 0, 40, 200);
        final List<String> events = new ArrayList<>();
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                events.add(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                events.add("start");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                events.add("stop");
            }
        });
        bar.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 20, 190));
        bar.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 20, 50));
        bar.onTouchEvent(touch(MotionEvent.ACTION_UP, 20, 50));
        // The down at y 190 reports no progress of its own; only the move does. The up at the same
        // y adds no second report.
        assertEquals("[start, 75, stop]", events.toString());
        assertEquals(75, bar.getProgress());
    }

    @Test
    public void rotateImageViewTurnsToItsDegreeAndATapClicksOnce() {
        RotateImageView view = new RotateImageView(context, null);
        view.setImageDrawable(new BitmapDrawable(context.getResources(), Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        view.layout(0, 0, 50, 50);
        // The target −90 is expected to settle as 270, that is, −90 + 360.
        view.setDegree(-90);
        view.draw(new Recorder());
        // The first draw must not already be at 270, so the turn runs over time. After a second of
        // looper time, the next draw must have reached 270.
        assertTrue(view.currentDegree != 270);
        idle(1000);
        view.draw(new Recorder());
        assertEquals(270, view.currentDegree);

        final int[] clicks = {0};
        view.setOnClickListener(v -> clicks[0]++);
        view.setTouchAnimation(true);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 25, 25));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 25, 25));
        // The click is checked only after 500 ms of looper time, so it may be delivered later
        // through the looper.
        idle(500);
        assertEquals(1, clicks[0]);
    }

    @Test
    public void focusViewShowsEachStateAndHidesAfterAFocusResult() {
        FocusCirclularView view = new FocusCirclularView(context, null);
        view.setColorManager(new ColorManager(0xff2196f3));
        view.layout(0, 0, 200, 200);
        Recorder canvas = new Recorder();
        view.draw(canvas);
        // Before any focus call the view draws nothing at all.
        assertEquals("[]", canvas.calls.toString());

        view.focusAt(301, 100, 100);
        idle(100);
        canvas = new Recorder();
        view.draw(canvas);
        // 100 ms after focusAt, the view draws exactly one bitmap through the Matrix overload and
        // nothing else.
        assertEquals("[bitmap]", canvas.calls.toString());

        // Each of these states shows the bitmap as soon as it is set and draws nothing 400 ms
        // later.
        for (int state : new int[]{302, 303}) {
            view.setFocusState(state);
            canvas = new Recorder();
            view.draw(canvas);
            assertEquals("[bitmap]", canvas.calls.toString());
            idle(400);
            canvas = new Recorder();
            view.draw(canvas);
            assertEquals("[]", canvas.calls.toString());
        }
    }

    @Test
    public void videoShutterSwitchesModesAndPassesTapsOnlyWhenRecordable() {
        VideoShutterView shutter = new VideoShutterView(context);
        shutter.layout(0, 0, 100, 100);
        // Compared with each mode's second drawing call, in the declaration order of Mode; the
        // array assumes four modes.
        String[] marks = {"circle ffffffff", "circle ffe53935", "rect ffe53935", "circle ffe53935"};
        VideoShutterView.Mode[] modes = VideoShutterView.Mode.values();
        for (int i = 0; i < modes.length; i++) {
            shutter.setMode(modes[i]);
            Recorder canvas = new Recorder();
            shutter.draw(canvas);
            assertEquals(marks[i], canvas.calls.get(1));
        }

        shutter.setMode(VideoShutterView.Mode.SHOW, true);
        // Passing true starts an animation, which must be over within 300 ms of looper time.
        assertTrue(shutter.isAnimating());
        idle(300);
        assertFalse(shutter.isAnimating());

        final boolean[] recordable = {false};
        // The listener's answer is read at touch time, so flipping the array changes the next
        // result.
        shutter.setOnVideoShutterListener(() -> recordable[0]);
        shutter.setOnClickListener(v -> { });
        // While the listener answers false, a down is not consumed, even with a click listener
        // set. Once it answers true, the same down is consumed.
        assertFalse(shutter.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50)));
        recordable[0] = true;
        assertTrue(shutter.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50)));
    }
}

/*
 * Drives NumberSeekbar with touch events and a recording canvas. It checks the order of listener
 * callbacks, the snapping of progress to a whole number in magnetic mode, and that value 0 draws
 * the zero word in place of a number.
 */
package com.b360.base.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NumberSeekbarTest {

    @Test
    public void dragReportsProgressSettlesOnANumberAndShowsItsZeroWord() {
        NumberSeekbar bar = new NumberSeekbar(RuntimeEnvironment.getApplication());
        // A 600 px width makes the touch at x 300 the bar's midpoint.
        bar.layout(0, 0, 600, 100);
        bar.setMagnetic(true);
        bar.setZero("OFF");
        final List<String> events = new ArrayList<>();
        // Records each callback as a string, so the whole sequence is checked with a single
        // assertion.
        bar.setOnSeekBarChangeListener(new StartPointSeekBar.SeekListener() {
            @Override
            public void onProgressChanged(StartPointSeekBar seekBar, double progress) {
                events.add(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(StartPointSeekBar seekBar) {
                events.add("start");
            }

            @Override
            public void onStopTrackingTouch(StartPointSeekBar seekBar) {
                events.add("stop " + ((NumberSeekbar) seekBar).getProgress());
            }
        });

        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 50, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 50, 0));
        // The press at the midpoint first reports 2.5; on release, magnetic mode snaps it to 3.0,
        // and the stop callback reads integer progress 3.
        assertEquals("[start, 2.5, 3.0, stop 3]", events.toString());

        bar.setValue(0, false);
        final List<String> texts = new ArrayList<>();
        // A Canvas subclass that records every drawText string, so the expected list holds only
        // the text that was drawn.
        bar.draw(new Canvas(Bitmap.createBitmap(600, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        assertEquals("[OFF]", texts.toString());
        assertEquals(0, bar.getProgress());
    }
}

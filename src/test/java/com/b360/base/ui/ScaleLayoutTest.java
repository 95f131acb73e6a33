package com.b360.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScaleLayoutTest {

    private static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void linearLayoutScalesChildrenWhilePressedAndClicksOnReleaseInside() {
        ScaleLinearLayout layout = new ScaleLinearLayout(RuntimeEnvironment.getApplication());
        View child = new View(RuntimeEnvironment.getApplication());
        layout.addView(child);
        layout.layout(0, 0, 100, 100);
        final boolean[] clicked = {false};
        layout.setOnClickListener(v -> clicked[0] = true);

        layout.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        assertEquals(1.1f, child.getScaleX(), 0.001f);
        layout.onTouchEvent(touch(MotionEvent.ACTION_UP, 50, 50));
        assertEquals(1f, child.getScaleX(), 0.001f);
        assertTrue(clicked[0]);
    }
}

/*
 * Checks the press feedback of the scaling views and the corner clipping of RoundedImageView.
 * Touch events go straight to onTouchEvent. The expected scales show that children or the view
 * itself are scaled to 1.1 while pressed, or to 0.9 when the attributes choose "self" and "down".
 * Releasing, cancelling or moving outside the bounds restores scale 1. The last test renders with
 * native graphics so that real pixels can be read back.
 */
package com.b360.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.camera.xiami.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ScaleLayoutTest {

    /**
     * downTime and eventTime are both 0 and metaState is 0; only the action and position matter to
     * these views.
     */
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
        // The default case scales the child, not the layout, by 1.1 while pressed.
        assertEquals(1.1f, child.getScaleX(), 0.001f);
        layout.onTouchEvent(touch(MotionEvent.ACTION_UP, 50, 50));
        assertEquals(1f, child.getScaleX(), 0.001f);
        // Release inside the 100 by 100 bounds also fires the click listener.
        assertTrue(clicked[0]);
    }

    @Test
    public void constraintLayoutInflatedToScaleItselfDownScalesAndRestores() {
        // Attributes as a layout file would set them, asking the layout to shrink itself.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.scale_type, "self")
                .addAttribute(R.attr.scale_direction, "down")
                .build();
        ScaleConstraintLayout layout = new ScaleConstraintLayout(RuntimeEnvironment.getApplication(), attrs);
        layout.layout(0, 0, 100, 100);

        layout.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        assertEquals(0.9f, layout.getScaleX(), 0.001f);
        // x 150 is outside the 100-wide layout, so moving there ends the press feedback without a
        // release.
        layout.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 50));
        assertEquals(1f, layout.getScaleX(), 0.001f);

        layout.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        // A cancel after a new press also restores scale 1.
        layout.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 50, 50));
        assertEquals(1f, layout.getScaleX(), 0.001f);
    }

    @Test
    public void imageAndTextViewsMadeInCodeScaleUpWhilePressed() {
        // Built without attributes, both views scale up by 1.1.
        View[] views = {new ScaleImageView(RuntimeEnvironment.getApplication()),
                new ScaleTextView(RuntimeEnvironment.getApplication())};
        for (View view : views) {
            view.layout(0, 0, 100, 100);
            view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
            assertEquals(1.1f, view.getScaleX(), 0.001f);
            view.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 50, 50));
            assertEquals(1f, view.getScaleX(), 0.001f);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roundedImageViewClipsItsCornersAndKeepsItsMiddle() {
        RoundedImageView view = new RoundedImageView(RuntimeEnvironment.getApplication());
        Bitmap image = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        // The view starts at FIT_CENTER, the ImageView default.
        assertEquals(android.widget.ImageView.ScaleType.FIT_CENTER, view.getScaleType());
        view.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
        view.setCornerRadius(40);
        view.setImageBitmap(image);
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);

        Bitmap out = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        assertEquals(Color.RED, out.getPixel(50, 50));
        // x 50 lies past the 40 px corner on the top edge, so the straight edge keeps its pixels.
        assertEquals(Color.RED, out.getPixel(50, 1));
        // (2, 2) is about 54 px from the corner arc's centre at (40, 40), outside the 40 px
        // radius, so it is left transparent.
        assertEquals(0, Color.alpha(out.getPixel(2, 2)));
    }
}

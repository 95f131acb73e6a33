/*
 * Draws a camera guide overlay over the whole view, chosen by an integer type set through
 * setGuidelines: types 0 and 1 draw rule-of-thirds lines, type 2 dims the view except for a
 * circular window, and type 3 draws a grid. The setters only change paint or flag state and then
 * call invalidate, so onDraw reads the current type and paints it on the next frame. initPaints
 * must run in every constructor because setGuidelines and every drawing path use the two paints
 * without null checks.
 */
package com.cysavan.android.gpulumera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

public class GuideOverlayView extends View {
    private Paint linePaint, clearPaint;
    /**
     * Grid cell counts used by drawGrid: rows divides the width into vertical strips and columns
     * divides the height into horizontal bands.
     */
    private int columns = 7;
    private int rows = 7;
    private int guidelines = 0;
    /**
     * When set, drawCircleOverlay moves the circle upward by dividing its center height by 1.333.
     */
    private boolean is16x9 = false;

    public GuideOverlayView(Context context) {
        super(context);
        initPaints();
    }

    public GuideOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas != null) {
            if (guidelines == 0 || guidelines == 1)
                drawThirds(canvas);
            else if (guidelines == 2)
                drawCircleOverlay(canvas);
            else if (guidelines == 3)
                drawGrid(canvas);
        }
    }

    /**
     * Values outside 0..3 are rejected before being stored, so onDraw always finds a branch. Types
     * 0 and 1 share the thirds drawing and differ only in line color, while type 2 changes only
     * clearPaint.
     */
    public void setGuidelines(int type) {
        if (type < 0 || type > 3)
            throw new IllegalArgumentException("Guideline value must be set between 0 and 3. See documentation.");
        guidelines = type;
        if (guidelines == 1)
            linePaint.setColor(0xaaf8f8f8);
        else if (guidelines == 3)
            linePaint.setColor(0x66f8f8f8);
        else if (guidelines == 0)
            linePaint.setColor(0x00f8f8f8);
        else if (guidelines == 2)
            clearPaint.setColor(0xaaf8f8f8);
        invalidate();
    }

    private void initPaints() {
        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#AAf8f8f8"));
        linePaint.setStrokeWidth(1);
        clearPaint = new Paint();
        // With CLEAR mode, anything drawn with this paint erases pixels instead of coloring them,
        // which is how the circle becomes a see-through hole.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        guidelines = 0;
    }

    public void setGuideLineWidth(int width) {
        if (linePaint != null)
            linePaint.setStrokeWidth(width);
    }

    private void drawThirds(Canvas canvas) {
        float paddingTop = 0;
        float paddingLeft = 0;
        float mWidth = getWidth() - 0;
        float mHeight = getHeight() - 0;

        // The two vertical lines.
        float third = mWidth / 3;
        // The lines sit at one third and two thirds of the size: for a width of 900 they land at x
        // = 300 and x = 600.
        float x = 0 + third;
        canvas.drawLine(x, paddingTop, x, mHeight, linePaint);
        x = mWidth - third;
        canvas.drawLine(x, paddingTop, x, mHeight, linePaint);

        // The two horizontal lines.
        third = mHeight / 3;
        float y = 0 + third;
        canvas.drawLine(paddingLeft, y, mWidth, y, linePaint);
        y = mHeight - third;
        canvas.drawLine(paddingLeft, y, mWidth, y, linePaint);
    }

    private void drawCircleOverlay(Canvas canvas) {
        float paddingTop = 0;
        float paddingLeft = 0;
        float mWidth = getWidth() - 0;
        float mHeight = getHeight() - 0;

        final float halfW = paddingLeft + mWidth / 2;
        final float halfH = paddingTop + mHeight / 2;
        final float radius = mWidth / 2;

        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        canvas.drawColor(Color.parseColor("#ddffffff"));
        // The whole view is filled first, then a circle is erased, centered horizontally, with a
        // radius of half the width minus one. Example: on a 1080 x 1440 view with is16x9 set, the
        // center is (540, 540) instead of (540, 720) and the radius is 539.
        canvas.drawCircle(halfW, (float) (halfH / (is16x9 ? 1.33333333333333 : 1.0)), radius - 1, clearPaint);
        canvas.restore();
    }

    private void drawGrid(Canvas canvas) {
        float paddingTop = 0;
        float paddingLeft = 0;
        float mWidth = getWidth() - 0;
        float mHeight = getHeight() - 0;
        // Nothing is drawn until layout has given the view a size. Each loop advances one cell
        // before it draws, so with rows 7 on a 700 wide view the lines fall at x = 100, 200 ...
        // 700, and the last one lies on the right edge.
        if (getWidth() != 0 && getHeight() != 0) {
            float cellWidth = mWidth / rows;
            float x = paddingLeft;
            for (int i = 0; i < rows; i++) {
                x += cellWidth;
                canvas.drawLine(x, paddingTop, x, mHeight, linePaint);
            }
            float cellHeight = mHeight / columns;
            float y = paddingTop;
            for (int i = 0; i < columns; i++) {
                y += cellHeight;
                canvas.drawLine(paddingLeft, y, mWidth, y, linePaint);
            }
        }
    }

    public void setIs16x9(final boolean newVal) {
        is16x9 = newVal;
        invalidate();
    }

}

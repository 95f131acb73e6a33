/*
 * Draws a square zoom guide centred in the view, with a magnification label under it, but only
 * when zoomMode is 10. The caller sets the sizes: setMaxRectSize derives zoomStep from the size it
 * is given and the current maxZoom. setZoomLevel then grows the square's half-width by zoomStep
 * per level. Call setMaxZoom before setMaxRectSize, because the step is fixed when setMaxRectSize
 * runs; until then zoomStep is 0 and the square stays at 100.
 */
package com.cysavan.android.gpulumera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.b360.base.util.log.Logger;
import com.cysavan.android.gpulumera.config.AppLayoutHelper;
import com.cysavan.android.gpulumera.config.FontManager;

public class ZoomView extends View {
    private Paint borderPaint;
    private Paint textPaint;
    /**
     * The default of 11 means nothing is drawn until the mode is set to 10.
     */
    private int zoomMode = 11;
    private int rectSize = 100;
    private int maxRectSize = 300;
    private int maxZoom = 10;
    private int zoomStep;
    private int zoomLevel = 0;
    private int centerX = -1;
    private int centerY = -1;
    private int bottomPadding;
    private float zoomFactor = 0;

    public ZoomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    private void initPaints(final Context context) {
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
        borderPaint.setColor(Color.parseColor("#fafafa"));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);

        textPaint = new Paint();
        textPaint.setTextSize(AppLayoutHelper.getInstance(context).getScaledSize(13));
        textPaint.setColor(Color.parseColor("#fafafa"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(FontManager.primaryFont);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // -1 marks the centre as unset; it is taken from the measured size on the first draw and
        // then kept, so later size changes do not move it.
        if (centerX == -1) {
            centerX = getMeasuredWidth() / 2;
        }
        if (centerY == -1) {
            centerY = getMeasuredHeight() / 2;
        }
        // zoom mode 10 shows the zoom rectangle with its magnification label
        if (zoomMode == 10) {
            // rectSize is a half-width, so the square is 2 * rectSize wide, raised by
            // bottomPadding.
            canvas.drawRect(centerX - rectSize, centerY - rectSize - bottomPadding,
                    centerX + rectSize, centerY + rectSize - bottomPadding, borderPaint);
            // For example, level 5 gives 0.5 and the label "X 1.5", drawn 30 px below the square.
            zoomFactor = zoomLevel / 10.0F;
            canvas.drawText("X " + (1 + zoomFactor), centerX, centerY + rectSize + 30 - bottomPadding, textPaint);
        }
    }

    public int getZoomMode() {
        return zoomMode;
    }

    public void setZoomMode(final int mode) {
        zoomMode = mode;
    }

    public void setZoomLevel(final int level) {
        zoomLevel = level;
        Logger.e(" zoomLevel : " + level);
        // With setMaxRectSize(1000) and maxZoom 10, the step is 35, so level 10 gives 100 + 350 =
        // 450.
        rectSize = 100 + (zoomStep * level);
    }

    public void setMaxRectSize(final int size) {
        // Integer division: 1000 gives 400, and the step is (400 - 50) / 10 = 35.
        maxRectSize = (size / 2) - 100;
        zoomStep = (maxRectSize - 50) / maxZoom;
    }

    public void setMaxZoom(final int maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setBottomPadding(final int bottomPadding) {
        // Only half of the given padding is stored; it shifts both the square and the label up.
        this.bottomPadding = bottomPadding / 2;
    }
}

package com.cysavan.android.gpulumera.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.b360.base.color.ColorManager;
import com.b360.base.handler.BaseHandler;
import com.facebook.R;

/**
 * A focus view class used to show the focus circular view under different status
 * of auto focus
 * </p>
 * The focus states are:
 * 300: nothing is drawn
 * 301, 302, 303: each state draws its own bitmap
 * After drawing state 302 or 303 the view falls back to state 300 after 300 ms.
 */
public class FocusCirclularView extends View {
    private Paint paint;
    private Matrix matrix;
    private int focusState;
    private int offsetX, offsetY;
    private Bitmap bitmap;
    private Context context;
    private ValueAnimator animator;
    private boolean animating = false;
    private ColorManager colorManager;
    private int bottomPadding;

    private BaseHandler handler = new BaseHandler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 300:
                    // hide the focus indicator again
                    focusState = 300;
                    invalidate();
                    break;
            }
        }
    };

    /**
     * Constructor
     *
     * @param context the specified context
     * @param attrs   the specified attributes
     */
    public FocusCirclularView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.matrix = new Matrix();
        this.paint = new Paint();
        paint.setColor(Color.WHITE); //白外圈
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        this.focusState = 300;
        this.bitmap = BitmapFactory.decodeResource(context.getResources(), 2131165455);
    }

    /**
     * Set the focus position and start focus
     *
     * @param focusState The focus state
     * @param x          X value in the screen
     * @param y          Y value in the screen
     */
    public void focusAt(int focusState, int x, int y) {
        this.focusState = focusState;
        updateBitmap();
        // Callers pass a state that updateBitmap decodes a bitmap for; after recycle, any other
        // state leaves bitmap null and this line throws.
        offsetX = x - bitmap.getWidth() / 2;
        offsetY = y - bitmap.getHeight() / 2;
        // The bitmap is already offset by half its size here, so the matrix translate places its
        // centre on (x, y).
        startAnimation();
    }

    /**
     * Set the focus state for the focus circular view
     *
     * @param focusState The focus state
     */
    public void setFocusState(int focusState) {
        this.focusState = focusState;
        updateBitmap();
        startAnimation();
    }

    /**
     * Set the color manager for setting the color of the focus view
     *
     * @param colorManager The reference to a instance of {@link ColorManager}
     */
    public void setColorManager(ColorManager colorManager) {
        this.colorManager = colorManager;
    }

    /**
     * Update the bitmap state
     */
    public void updateBitmap() {
        // The old bitmap is recycled before decoding the next one, so nothing else may hold a
        // reference to it past this call.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        switch (focusState) {
            case 301:
                paint.setColorFilter(null);
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.small);
                break;
            case 302:
                paint.setColorFilter(null);
                bitmap = BitmapFactory.decodeResource(context.getResources(), 2131165454);
                break;
            case 303:
                // Without a color manager the filter set by an earlier state is kept, so state 303
                // may draw with a stale tint or none.
                if (colorManager != null) {
                    paint.setColorFilter(new LightingColorFilter(0x00000000, colorManager.getColor()));
                }
                bitmap = BitmapFactory.decodeResource(context.getResources(), 2131165456);
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (focusState != 300) {
            canvas.drawBitmap(bitmap, matrix, paint);
            if (focusState == 302 || focusState == 303) {
                // Drawing 302 or 303 re-arms a single 300 ms timer on every frame, so the view
                // hides 300 ms after the last redraw rather than the first.
                if (handler.hasMessages(300))
                    handler.removeMessages(300);
                handler.sendEmptyMessageDelayed(300, 300l);
            }
        }
    }

    /**
     * Start the animation to scale
     */
    private void startAnimation() {
        if (animator != null)
            if (animator.isRunning())
                animator.cancel();
        if (matrix != null) {
            // Alpha is reset first because the previous run may have ended at 0.
            setAlpha(1);
            final Matrix savedMatrix = new Matrix(matrix);
            // Values of 1 and above drive a scale from 1.3 down to 1.0 over the first part; values
            // below 1 fade the view out, ending fully transparent at 400 ms.
            animator = ValueAnimator.ofFloat(1.3f, 1.0f, 0f);
            animator.setDuration(400);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    if (value >= 1) {
                        // Each frame starts from the matrix copied when the animation began, so
                        // scales do not compound between frames.
                        matrix = new Matrix(savedMatrix);
                        matrix.setTranslate(offsetX, offsetY - bottomPadding);
                        if (bitmap != null && !bitmap.isRecycled())
                            matrix.preScale(value, value, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                        invalidate();
                    } else
                        setAlpha(value);
                }
            });
            animator.start();
        }
    }

    public void setBottomPadding(int bottomPadding) {
        // Only half the given padding is stored, so a padding of 80 shifts the indicator up by 40.
        this.bottomPadding = bottomPadding / 2;
    }

}

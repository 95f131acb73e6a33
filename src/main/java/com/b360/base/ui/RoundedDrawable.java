/*
 * Fills a shape with a BitmapShader that holds the bitmap. updateShader works from the bounds,
 * scale type and border width to find drawRect (where the image shows), the inset borderRect, and
 * the matrix mapping bitmap pixels into drawRect. It runs when the bounds, scale type or border
 * width change. draw then only fills drawRect as an oval or rounded rectangle and strokes
 * borderRect. The border colour is chosen from a ColorStateList whenever the drawable state
 * changes, and the setters return this so they can be chained.
 */
package com.b360.base.ui;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView.ScaleType;

/**
 * Draws a bitmap clipped to a rounded rectangle or an oval, placed in its bounds by a scale type,
 * with an optional border whose color follows the drawable state.
 */
public class RoundedDrawable extends Drawable
{
    private final Bitmap bitmap;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    /**
     * Holds the bitmap's pixel rectangle, which is the source rectangle for every matrix mapping
     * in updateShader.
     */
    private final RectF bitmapRect;
    /**
     * drawRect and borderRect are only filled in by updateShader, so they stay empty until the
     * bounds are first set.
     */
    private final RectF drawRect = new RectF();
    private final RectF borderRect = new RectF();

    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private float cornerRadius;
    private int borderWidth;
    /**
     * Black is the fallback colour whenever setBorderColors is given null.
     */
    private ColorStateList borderColors = ColorStateList.valueOf(Color.BLACK);
    private boolean oval;

    public RoundedDrawable(Bitmap bitmap)
    {
        this.bitmap = bitmap;
        bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // With CLAMP, points outside the bitmap repeat its edge pixels. In CENTER mode, drawRect
        // is clipped to the bitmap area, so that smear never shows.
        bitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColors.getDefaultColor());
    }

    public static Drawable fromBitmap(Bitmap bitmap)
    {
        // A null bitmap gives a null drawable instead of failing inside the constructor.
        return bitmap == null ? null : new RoundedDrawable(bitmap);
    }

    /**
     * Wraps any drawable; each layer of a LayerDrawable is wrapped on its own. A drawable without
     * intrinsic size, such as a color, becomes a 1x1 bitmap stretched over the bounds.
     */
    public static Drawable fromDrawable(Drawable drawable)
    {
        // A drawable that is already rounded is returned as it is, so wrapping twice does not
        // nest.
        if (drawable == null || drawable instanceof RoundedDrawable)
            return drawable;
        if (drawable instanceof LayerDrawable)
        {
            LayerDrawable layers = (LayerDrawable) drawable;
            Drawable[] wrapped = new Drawable[layers.getNumberOfLayers()];
            for (int i = 0; i < wrapped.length; i++)
                wrapped[i] = fromDrawable(layers.getDrawable(i));
            return new LayerDrawable(wrapped);
        }
        // A BitmapDrawable whose bitmap is null falls through to the rasterising path below.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
            return new RoundedDrawable(((BitmapDrawable) drawable).getBitmap());
        // A missing intrinsic size (reported as -1, as for a colour) is clamped to 1, so a colour
        // becomes a 1x1 bitmap.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect oldBounds = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        // Restores the caller's bounds after drawing, so rasterising leaves the original
        // drawable's layout unchanged.
        drawable.setBounds(oldBounds);
        return new RoundedDrawable(bitmap);
    }

    public RoundedDrawable setScaleType(ScaleType scaleType)
    {
        if (scaleType == null)
            scaleType = ScaleType.FIT_CENTER;
        if (this.scaleType != scaleType)
        {
            this.scaleType = scaleType;
            updateShader();
        }
        return this;
    }

    public RoundedDrawable setCornerRadius(float cornerRadius)
    {
        this.cornerRadius = cornerRadius;
        // The corner radius is used only in draw, so a redraw is enough and the shader is not
        // recomputed.
        invalidateSelf();
        return this;
    }

    public RoundedDrawable setBorderWidth(int borderWidth)
    {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
        // The border width changes the inset of borderRect, so the geometry is recomputed.
        updateShader();
        return this;
    }

    public RoundedDrawable setBorderColors(ColorStateList colors)
    {
        borderColors = colors != null ? colors : ColorStateList.valueOf(Color.BLACK);
        // Picks the colour for the current state straight away, so a new list shows without
        // waiting for a state change.
        borderPaint.setColor(borderColors.getColorForState(getState(), borderColors.getDefaultColor()));
        invalidateSelf();
        return this;
    }

    public RoundedDrawable setOval(boolean oval)
    {
        this.oval = oval;
        invalidateSelf();
        return this;
    }

    @Override
    protected void onBoundsChange(Rect bounds)
    {
        super.onBoundsChange(bounds);
        updateShader();
    }

    /**
     * Places the bitmap in the bounds by the scale type: drawRect is where it shows, and the
     * shader matrix maps bitmap pixels onto it. The border is drawn inside drawRect.
     */
    private void updateShader()
    {
        RectF bounds = new RectF(getBounds());
        float half = borderWidth / 2f;
        float bw = bitmapRect.width();
        float bh = bitmapRect.height();
        float scale;
        shaderMatrix.reset();
        switch (scaleType)
        {
            case CENTER:
                // There is no scaling, and the offset is rounded to whole pixels. With 100x100
                // bounds and a 40x60 bitmap, the offset is (30, 20) and drawRect is (30, 20, 70,
                // 80). A bitmap larger than the bounds is cut down by the intersect.
                shaderMatrix.setTranslate(Math.round(bounds.centerX() - bw / 2), Math.round(bounds.centerY() - bh / 2));
                shaderMatrix.mapRect(drawRect, bitmapRect);
                drawRect.intersect(bounds);
                break;
            case CENTER_CROP:
                // The larger ratio makes the bitmap cover both sides. With 100x100 bounds and a
                // 200x100 bitmap, the scale is 1, the offset is (-50, 0) and the whole bounds are
                // filled.
                scale = Math.max(bounds.width() / bw, bounds.height() / bh);
                shaderMatrix.setScale(scale, scale);
                shaderMatrix.postTranslate(Math.round(bounds.centerX() - bw * scale / 2), Math.round(bounds.centerY() - bh * scale / 2));
                drawRect.set(bounds);
                break;
            case CENTER_INSIDE:
                // Capping at 1 means the bitmap is shrunk but never enlarged. With 100x100 bounds
                // and a 200x100 bitmap, the scale is 0.5 and drawRect is (0, 25, 100, 75).
                scale = Math.min(1f, Math.min(bounds.width() / bw, bounds.height() / bh));
                shaderMatrix.setScale(scale, scale);
                shaderMatrix.postTranslate(Math.round(bounds.centerX() - bw * scale / 2), Math.round(bounds.centerY() - bh * scale / 2));
                shaderMatrix.mapRect(drawRect, bitmapRect);
                break;
            case FIT_START:
            case FIT_END:
            case FIT_CENTER:
                Matrix.ScaleToFit fit = scaleType == ScaleType.FIT_START ? Matrix.ScaleToFit.START
                        : scaleType == ScaleType.FIT_END ? Matrix.ScaleToFit.END : Matrix.ScaleToFit.CENTER;
                // Keeps the aspect ratio and aligns the scaled bitmap to the start, the end or the
                // centre of the bounds.
                shaderMatrix.setRectToRect(bitmapRect, bounds, fit);
                shaderMatrix.mapRect(drawRect, bitmapRect);
                break;
            default:
                // FIT_XY, and MATRIX, where the view has already sized the bounds.
                shaderMatrix.setRectToRect(bitmapRect, bounds, Matrix.ScaleToFit.FILL);
                drawRect.set(bounds);
                break;
        }
        borderRect.set(drawRect);
        // The stroke is centred on its path, so insetting by half the width keeps it inside
        // drawRect. For example, a width of 4 gives an inset of 2.
        borderRect.inset(half, half);
        // The local matrix makes shapes drawn in bounds coordinates sample the matching bitmap
        // pixel.
        bitmapPaint.getShader().setLocalMatrix(shaderMatrix);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas)
    {
        // The oval fills drawRect and ignores the corner radius.
        if (oval)
            canvas.drawOval(drawRect, bitmapPaint);
        else
            canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, bitmapPaint);
        if (borderWidth > 0)
        {
            // The border's corner radius is reduced by half the stroke and floored at 0, so its
            // outer edge follows the image corner. For example, a radius of 10 with a width of 4
            // gives 8.
            if (oval)
                canvas.drawOval(borderRect, borderPaint);
            else
                canvas.drawRoundRect(borderRect, Math.max(cornerRadius - (borderWidth / 2f), 0), Math.max(cornerRadius - (borderWidth / 2f), 0), borderPaint);
        }
    }

    @Override
    public boolean isStateful()
    {
        // The drawable is stateful only when the border colours differ by state, so state changes
        // reach onStateChange only then.
        return borderColors.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state)
    {
        int color = borderColors.getColorForState(state, borderColors.getDefaultColor());
        // Returning false when the colour is unchanged reports that no redraw is needed.
        if (borderPaint.getColor() == color)
            return false;
        borderPaint.setColor(color);
        return true;
    }

    @Override
    public int getIntrinsicWidth()
    {
        // The intrinsic size is that of the bitmap, so a colour wrapped by fromDrawable reports
        // 1x1.
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight()
    {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha)
    {
        // Alpha applies to the image only, and the border keeps its own colour and alpha.
        bitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {
        // The colour filter likewise affects the image and not the border.
        bitmapPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity()
    {
        // Reported as translucent because the rounded corners and the areas outside drawRect stay
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }
}

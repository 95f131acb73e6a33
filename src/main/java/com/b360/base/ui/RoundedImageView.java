/*
 * Shows images and backgrounds through RoundedDrawable wrappers that can add rounded corners, a
 * border or an oval shape. The image and background setters wrap the incoming drawable and pass
 * the current scale type, corner radius, border width, border colors and oval flag into it through
 * applyRounding. Only then do they hand the wrapper to ImageView. The property setters reapply
 * their settings to the stored drawables, so property calls and image calls may come in any order.
 * The requested scale type is kept here and given to the drawable, while setScaleType puts
 * ImageView itself on FIT_XY for every type but MATRIX.
 */
package com.b360.base.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.b360.base.AppResource;
import com.b360.base.util.log.Logger;

public class RoundedImageView extends ImageView
{
    /**
     * Ordered like the integer values of the android:scaleType attribute, from matrix as 0 to
     * centerInside as 7, so the attribute's value indexes this array directly.
     */
    private static final ScaleType[] SCALE_TYPES = { ScaleType.MATRIX, ScaleType.FIT_XY, ScaleType.FIT_START, ScaleType.FIT_CENTER,
            ScaleType.FIT_END, ScaleType.CENTER, ScaleType.CENTER_CROP, ScaleType.CENTER_INSIDE };

    /**
     * The scale type the caller asked for, which getScaleType returns; it may differ from the one
     * ImageView holds.
     */
    private ImageView.ScaleType scaleType;
    private int cachedWidth;
    private int cachedHeight;
    private int cachedOffset;
    /**
     * Resource id of the current image, or 0 when the image came from a drawable, a bitmap or a
     * failed lookup; setImageResource uses it to skip reloading the same id.
     */
    private int imageResId;
    private boolean flag;
    private long lastUpdateTime;
    private long lastMeasureTime;
    private int cornerRadius;
    private int borderWidth;
    private ColorStateList borderColors;
    private boolean oval;
    private boolean roundBackground;
    private Drawable foregroundDrawable;
    private Drawable backgroundDrawable;

    public RoundedImageView(Context context)
    {
        super(context);
        cachedWidth = 0;
        cachedHeight = 0;
        cachedOffset = 0;
        flag = false;
        lastUpdateTime = 0;
        lastMeasureTime = 0;
        cornerRadius = 0;
        borderWidth = 0;
        // Opaque black is the border color whenever none is given.
        borderColors = ColorStateList.valueOf(Color.BLACK);
        oval = false;
        roundBackground = false;
        scaleType = ScaleType.FIT_CENTER;
    }

    public RoundedImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        cachedWidth = 0;
        cachedHeight = 0;
        cachedOffset = 0;
        flag = false;
        lastUpdateTime = 0;
        lastMeasureTime = 0;
        cornerRadius = 0;
        borderWidth = 0;
        borderColors = ColorStateList.valueOf(Color.BLACK);
        oval = false;
        roundBackground = false;
        scaleType = ScaleType.FIT_CENTER;

        TypedArray attrArr = context.obtainStyledAttributes(attrs, AppResource.Attr.RoundedImageView, defStyle, 0);

        // -1 marks an absent android:scaleType and leaves FIT_CENTER in place.
        int index = attrArr.getInt(AppResource.Attr.RoundedImageView_android_scaleType, -1);
        if (index >= 0)
            setScaleType(SCALE_TYPES[index]);

        // -1 stands for an absent dimension; it and any other negative value from XML are clamped
        // to 0 below, which means square corners and no border.
        this.cornerRadius = attrArr.getDimensionPixelSize(AppResource.Attr.RoundedImageView_corner_radius, -1);
        this.borderWidth = attrArr.getDimensionPixelSize(AppResource.Attr.RoundedImageView_border_width, -1);

        if (this.cornerRadius < 0)
            this.cornerRadius = 0;
        if (this.borderWidth < 0)
            this.borderWidth = 0;

        this.borderColors = attrArr.getColorStateList(AppResource.Attr.RoundedImageView_border_color);
        if (this.borderColors == null)
            this.borderColors = ColorStateList.valueOf(Color.BLACK);
        this.roundBackground = attrArr.getBoolean(AppResource.Attr.RoundedImageView_round_background, false);
        this.oval = attrArr.getBoolean(AppResource.Attr.RoundedImageView_is_oval, false);

        // The View and ImageView constructors pass android:background and android:src through the
        // overridden setters while super runs, before these attributes are read, so the stored
        // drawables are configured again here with the final values.
        updateForeground();
        updateBackground();

        attrArr.recycle();
    }

    /**
     * Redraws on every drawable state change, such as pressed or focused, which a state-list
     * border color can depend on.
     */
    @Override
    protected void drawableStateChanged()
    {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    public ImageView.ScaleType getScaleType()
    {
        return this.scaleType;
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType)
    {
        // Null is rejected up front; a repeated value returns without reconfiguring or redrawing.
        if (scaleType == null)
            throw new NullPointerException();
        if (this.scaleType != scaleType)
        {
            this.scaleType = scaleType;

            // The rounded drawable applies the scale type itself, so the view only stretches it
            switch (scaleType)
            {
                case CENTER:
                case CENTER_CROP:
                case CENTER_INSIDE:
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                case FIT_XY:
                    super.setScaleType(ScaleType.FIT_XY);
                    break;
                // Of the eight ScaleType values only MATRIX lands here, so ImageView still applies
                // its image matrix; CENTER_CROP, for example, leaves ImageView on FIT_XY while
                // getScaleType and the drawable see CENTER_CROP.
                default:
                    super.setScaleType(scaleType);
                    break;

            }
            updateForeground();
            updateBackground();
            invalidate();
        }
    }

    /**
     * Clearing imageResId makes a later setImageResource with the previous id reload instead of
     * being skipped: setImageResource(r), then setImageDrawable(d), then setImageResource(r) shows
     * r again.
     */
    @Override
    public void setImageDrawable(Drawable drawable)
    {
        this.imageResId = 0;
        this.foregroundDrawable = RoundedDrawable.fromDrawable(drawable);
        updateForeground();
        super.setImageDrawable(this.foregroundDrawable);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap)
    {
        this.imageResId = 0;
        this.foregroundDrawable = RoundedDrawable.fromBitmap(bitmap);
        updateForeground();
        super.setImageDrawable(this.foregroundDrawable);
    }

    @Override
    public void setImageResource(int resId)
    {
        if (this.imageResId != resId)
        {
            this.imageResId = resId;
            this.foregroundDrawable = loadResourceDrawable();
            updateForeground();
            super.setImageDrawable(this.foregroundDrawable);
        }
    }

    /**
     * Returns null when getResources yields null; otherwise the looked-up drawable goes through
     * RoundedDrawable.fromDrawable, and it is null for id 0 or a failed lookup.
     */
    private Drawable loadResourceDrawable()
    {
        Drawable drawable = null;

        Resources resources = getResources();
        if (resources != null)
        {
            if (this.imageResId != 0)
                try
                {
                    drawable = resources.getDrawable(this.imageResId);
                }
                catch (Exception e)
                {
                    Logger.error("Unable to find resource: " + this.imageResId, e);
                    // Resetting the id means a later call with the same id tries again instead of
                    // being treated as already loaded.
                    this.imageResId = 0;
                }
            drawable = RoundedDrawable.fromDrawable(drawable);
        }
        return drawable;
    }

    /**
     * Routes through setBackgroundDrawable so that both background entry points wrap and configure
     * the drawable.
     */
    @Override
    @SuppressLint("Override")
    public void setBackground(Drawable drawable)
    {
        setBackgroundDrawable(drawable);
    }

    private void updateForeground()
    {
        applyRounding(this.foregroundDrawable, false);
    }

    private void updateBackground()
    {
        applyRounding(this.backgroundDrawable, true);
    }

    // Backgrounds get corners and border only when roundBackground is set
    private void applyRounding(Drawable drawable, boolean isBackground)
    {

        // Null is ignored, and a RoundedDrawable is configured in one chained call. A
        // LayerDrawable is walked layer by layer, with nested layers handled recursively, and any
        // other drawable is left as it is. For a background without roundBackground only the
        // radius and border drop to 0; scale type, colors and oval still apply.
        if (drawable != null)
            if ((drawable instanceof RoundedDrawable))
            {
                ((RoundedDrawable) drawable).setScaleType(this.scaleType).setCornerRadius((isBackground) && (!this.roundBackground) ? 0.0F : this.cornerRadius)
                        .setBorderWidth((isBackground) && (!this.roundBackground) ? 0 : this.borderWidth).setBorderColors(this.borderColors).setOval(this.oval);
                return;
            }
            else if ((drawable instanceof LayerDrawable))
            {
                LayerDrawable layers = (LayerDrawable) drawable;
                int i = 0;
                int count = layers.getNumberOfLayers();
                while (i < count)
                {
                    applyRounding(layers.getDrawable(i), isBackground);
                    i++;
                }
            }
    }

    @Override
    @Deprecated
    public void setBackgroundDrawable(Drawable background)
    {
        this.backgroundDrawable = RoundedDrawable.fromDrawable(background);
        updateBackground();
        super.setBackgroundDrawable(this.backgroundDrawable);
    }

    public int getCornerRadius()
    {
        return this.cornerRadius;
    }

    /**
     * Reconfigures the drawables only when the value changes; a value passed here is stored as
     * given, without the clamping applied to the XML attribute.
     */
    public void setCornerRadius(int radiusPixels)
    {
        if (this.cornerRadius != radiusPixels)
        {
            this.cornerRadius = radiusPixels;
            updateForeground();
            updateBackground();
        }
    }

    public int getBorderWidth()
    {
        return this.borderWidth;
    }

    public void setBorderWidth(int width)
    {
        if (this.borderWidth != width)
        {
            this.borderWidth = width;
            updateForeground();
            updateBackground();
            invalidate();
        }
    }

    public int getBorderColor()
    {
        return this.borderColors.getDefaultColor();
    }

    public void setBorderColor(int color)
    {
        setBorderColors(ColorStateList.valueOf(color));
    }

    public ColorStateList getBorderColors()
    {
        return this.borderColors;
    }

    public void setBorderColors(ColorStateList colors)
    {
        // Null never equals the current list, so it always reaches the assignment and is replaced
        // by black. A redraw is requested only when a border is drawn: a color change with width 0
        // is stored without one.
        if (!this.borderColors.equals(colors))
        {
            this.borderColors = (colors == null ? ColorStateList.valueOf(Color.BLACK) : colors);
            updateForeground();
            updateBackground();
            if (this.borderWidth > 0)
                invalidate();
        }
    }

    public void setOval(boolean oval)
    {
        this.oval = oval;
        updateForeground();
        updateBackground();
        invalidate();
    }

    public void setRoundBackground(boolean roundBackground)
    {
        if (this.roundBackground != roundBackground)
        {
            this.roundBackground = roundBackground;
            updateBackground();
            invalidate();
        }
    }
}

/*
 * Gives the app's generated styleable arrays and attribute indexes fixed names, so library views
 * read their attributes through AppResource.Attr instead of through the app's R class.
 */
package com.b360.base;

import com.camera.xiami.pro.R;

/**
 * The library's resource ids, taken from the app's generated R.
 */
public class AppResource
{
    /**
     * Styleables of the library views and the indexes of their attributes.
     */
    public static class Attr
    {
        /**
         * Each array goes to obtainStyledAttributes, and the ints after it index the TypedArray
         * that call returns, so they are only valid with that same array.
         */
        public static final int[] ScaleConstraintLayout = R.styleable.ScaleConstraintLayout;
        public static final int ScaleConstraintLayout_scale_type = R.styleable.ScaleConstraintLayout_scale_type;
        public static final int ScaleConstraintLayout_scale_direction = R.styleable.ScaleConstraintLayout_scale_direction;
        public static final int ScaleConstraintLayout_scale_dest = R.styleable.ScaleConstraintLayout_scale_dest;

        /**
         * ScaleImageView and ScaleTextView have their own prefixed direction and dest attributes
         * instead of sharing the ones from ScaleConstraintLayout.
         */
        public static final int[] ScaleImageView = R.styleable.ScaleImageView;
        public static final int ScaleImageView_scale_image_view_scale_direction = R.styleable.ScaleImageView_scale_image_view_scale_direction;
        public static final int ScaleImageView_scale_image_view_scale_dest = R.styleable.ScaleImageView_scale_image_view_scale_dest;

        public static final int[] ScaleTextView = R.styleable.ScaleTextView;
        public static final int ScaleTextView_scale_text_view_scale_direction = R.styleable.ScaleTextView_scale_text_view_scale_direction;
        public static final int ScaleTextView_scale_text_view_scale_dest = R.styleable.ScaleTextView_scale_text_view_scale_dest;

        /**
         * RoundedImageView mixes a platform attribute, android:scaleType, with its own corner,
         * border, background and oval attributes.
         */
        public static final int[] RoundedImageView = R.styleable.RoundedImageView;
        public static final int RoundedImageView_android_scaleType = R.styleable.RoundedImageView_android_scaleType;
        public static final int RoundedImageView_corner_radius = R.styleable.RoundedImageView_corner_radius;
        public static final int RoundedImageView_border_width = R.styleable.RoundedImageView_border_width;
        public static final int RoundedImageView_border_color = R.styleable.RoundedImageView_border_color;
        public static final int RoundedImageView_round_background = R.styleable.RoundedImageView_round_background;
        public static final int RoundedImageView_is_oval = R.styleable.RoundedImageView_is_oval;
    }
}

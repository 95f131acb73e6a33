/*
 * Loads the app's primary and secondary typefaces from the "fonts/font.otf" asset into static
 * fields. Each falls back to Typeface.DEFAULT if loading throws, and a font already loaded is kept
 * on later calls. The Korean-locale check chooses between two branches that name the same file.
 */
package com.cysavan.android.gpulumera.config;

import android.content.Context;
import android.graphics.Typeface;

import com.b360.base.util.BaseFontHelper;

import java.util.Locale;

public class FontManager extends BaseFontHelper {
    public static Typeface primaryFont;
    public static Typeface secondaryFont;
    /**
     * Set true when the default locale is Korean, and never set back to false by this class.
     */
    private static boolean isKorean = false;

    public static void loadFonts(Context context) {
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("ko"))
            isKorean = true;
        BaseFontHelper.init(context);

        if (secondaryFont == null)
            try {
                secondaryFont = Typeface.createFromAsset(context.getAssets(), "fonts/font.otf");
            } catch (RuntimeException e) {
                secondaryFont = Typeface.DEFAULT;
            }
        if (primaryFont == null)
            try {
                primaryFont = isKorean ? Typeface.createFromAsset(context.getAssets(), "fonts/font.otf") : Typeface.createFromAsset(context.getAssets(), "fonts/font.otf");
            } catch (RuntimeException e) {
                primaryFont = Typeface.DEFAULT;
            }
    }
}

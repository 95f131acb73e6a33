package com.b360.android.filter.model;

import com.b360.android.engine.filter.BaseFilter;
import com.b360.android.engine.filter.SkinBlurHorizontalFilter;
import com.b360.android.engine.filter.SkinBlurVerticalFilter;
import com.b360.android.engine.filter.SkinSmoothFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The beauty pass: a horizontal and a vertical skin blur, then the smoothing blend whose
 * intensity is the beauty level (0..1). Disabled, it adds no passes.
 */
public class BeautyFilter {
    private static final float TEXEL_OFFSET = 1f / 480f;
    private static final float NORMALIZATION = 2.135f;

    private final SkinBlurHorizontalFilter horizontal = new SkinBlurHorizontalFilter(true, TEXEL_OFFSET, 0f, NORMALIZATION);
    private final SkinBlurVerticalFilter vertical = new SkinBlurVerticalFilter(true, 0f, TEXEL_OFFSET, NORMALIZATION);
    private final SkinSmoothFilter smooth = new SkinSmoothFilter(1, true, 0.88f, 1f);
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLevel(float level) {
        smooth.setIntensity(level);
    }

    /** The passes in drawing order, none while disabled. */
    public List<BaseFilter> getFilters() {
        if (!enabled) {
            return new ArrayList<>();
        }
        return new ArrayList<BaseFilter>(Arrays.asList(horizontal, vertical, smooth));
    }
}

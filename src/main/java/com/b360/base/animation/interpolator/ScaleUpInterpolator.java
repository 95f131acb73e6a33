package com.b360.base.animation.interpolator;

import android.view.animation.Interpolator;

/**
 * Grows past the end value, then settles on it: the "pop" of a view scaling up.
 */
public class ScaleUpInterpolator implements Interpolator
{
    private static final float TENSION = 1.5f;

    @Override
    public float getInterpolation(float input)
    {
        float t = input - 1f;
        return t * t * ((TENSION + 1f) * t + TENSION) + 1f;
    }
}

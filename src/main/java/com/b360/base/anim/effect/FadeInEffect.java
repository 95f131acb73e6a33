package com.b360.base.anim.effect;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.b360.base.anim.core.AnimationEffect;

/**
 * Fades a view from transparent to the target alpha, 1 unless set.
 */
public class FadeInEffect extends AnimationEffect
{
    private float targetAlpha = 1f;

    public void setTargetAlpha(float targetAlpha)
    {
        this.targetAlpha = targetAlpha;
    }

    @Override
    protected Animator createAnimator(View target)
    {
        return ObjectAnimator.ofFloat(target, View.ALPHA, 0f, targetAlpha);
    }
}

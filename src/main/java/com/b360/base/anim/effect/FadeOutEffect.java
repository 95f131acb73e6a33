package com.b360.base.anim.effect;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.b360.base.anim.core.AnimationEffect;

/**
 * Fades a view from its current alpha to transparent.
 */
public class FadeOutEffect extends AnimationEffect
{
    @Override
    protected Animator createAnimator(View target)
    {
        return ObjectAnimator.ofFloat(target, View.ALPHA, target.getAlpha(), 0f);
    }
}

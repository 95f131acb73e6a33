/*
 * Collects an effect, a duration and an optional listener, then asks the effect for an animator in
 * playOn, applies the settings and starts it. Settings must be made before playOn. Each playOn
 * call creates a separate animator, so one player can run the same effect on several views.
 */
package com.b360.base.anim.core;

import android.animation.Animator;
import android.view.View;

/**
 * Builder that plays an effect on a view: with(effect).duration(ms).withListener(l).playOn(view).
 */
public class AnimationPlayer
{
    private static final long DEFAULT_DURATION = 300;

    private final AnimationEffect effect;
    private long duration = DEFAULT_DURATION;
    private Animator.AnimatorListener listener;

    private AnimationPlayer(AnimationEffect effect)
    {
        this.effect = effect;
    }

    public static AnimationPlayer with(AnimationEffect effect)
    {
        return new AnimationPlayer(effect);
    }

    public static AnimationPlayer with(AnimationType type)
    {
        // The type hands out a new effect on each call, so players built from a type never share
        // an effect.
        return new AnimationPlayer(type.getAnimator());
    }

    public AnimationPlayer duration(long duration)
    {
        this.duration = duration;
        return this;
    }

    public AnimationPlayer withListener(Animator.AnimatorListener listener)
    {
        this.listener = listener;
        return this;
    }

    public void playOn(View target)
    {
        Animator animator = effect.createAnimator(target);
        animator.setDuration(duration);
        // When no listener was set, none is added and the animator runs without callbacks.
        if (listener != null)
            animator.addListener(listener);
        animator.start();
    }
}

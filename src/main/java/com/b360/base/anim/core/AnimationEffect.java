package com.b360.base.anim.core;

import android.animation.Animator;
import android.view.View;

/**
 * One kind of view animation; AnimationPlayer sets its duration and listener and starts it.
 */
public abstract class AnimationEffect
{
    protected abstract Animator createAnimator(View target);
}

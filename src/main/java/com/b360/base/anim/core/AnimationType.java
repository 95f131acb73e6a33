package com.b360.base.anim.core;

import com.b360.base.anim.effect.FadeInEffect;
import com.b360.base.anim.effect.FadeOutEffect;

public enum AnimationType
{
    FadeIn, FadeOut;

    /**
     * A new effect of this type on each call, so settings made on it stay with one animation.
     */
    public AnimationEffect getAnimator()
    {
        return this == FadeIn ? new FadeInEffect() : new FadeOutEffect();
    }
}

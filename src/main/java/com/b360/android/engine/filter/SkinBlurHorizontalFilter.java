/*
 * Horizontal half of a separable skin blur. It stores a skin flag, a horizontal texel step and a
 * normalization factor, and sets them as uniforms after the base ones. The skin flag is held as a
 * float, 1.0 or 0.0, because it is sent with glUniform1f. copyFilter turns it back into a boolean
 * to rebuild the filter.
 */
package com.b360.android.engine.filter;

import android.opengl.GLES20;

/**
 * SkinBlurHorizontalFilter - 磨皮水平模糊 Pass
 * <p/>
 * 水平方向模糊，配合 {@link SkinBlurVerticalFilter} 使用。
 * <p/>
 * 传入 Fragment Shader 的参数：
 *   1. isSkin 标志
 *   2. texelWidthOffset: 水平方向像素偏移
 *   3. distanceNormalizationFactor: 归一化因子
 */
public class SkinBlurHorizontalFilter extends BaseFilter {
    // 顶点着色器
    public static String vertexShader = "";

    // Fragment Shader：水平模糊
    public static String fragmentShader = "";
    private float normalizationFactor = 2.135f;  // 归一化因子
    private float isSkin = 0.0f;  // 皮肤标志（1.0=是，0.0=否）
    private float texelWidthOffset;  // 水平方向像素偏移（模糊宽度）

    @Override
    public Object clone() {
        return copyFilter();
    }

    @Override
    public BaseFilter copy() {
        return copyFilter();
    }

    /**
     * With this constructor isSkin keeps its 0.0 default, and the vertical offset argument is not
     * stored.
     */
    public SkinBlurHorizontalFilter(float texelWidthOffset, float texelHeightOffset, float normalizationFactor) {
        super(vertexShader, fragmentShader);
        this.texelWidthOffset = texelWidthOffset;
        this.normalizationFactor = normalizationFactor;
        tag = SkinBlurHorizontalFilter.class.getSimpleName();
    }

    public SkinBlurHorizontalFilter(boolean isSkin, float texelWidthOffset, float texelHeightOffset, float normalizationFactor) {
        super(vertexShader, fragmentShader);
        this.texelWidthOffset = texelWidthOffset;
        this.isSkin = isSkin ? 1.0f : 0.0f;
        this.normalizationFactor = normalizationFactor;
        tag = SkinBlurHorizontalFilter.class.getSimpleName();
    }

    @Override
    protected void applyUniforms() {
        // The base uniforms go first. The skin flag, the horizontal step and the factor are then
        // set on the same program.
        super.applyUniforms();
        GLES20.glUniform1f(getUniformLocation("isSkin"), isSkin);
        GLES20.glUniform1f(getUniformLocation("texelWidthOffset"), texelWidthOffset);
        GLES20.glUniform1f(getUniformLocation("distanceNormalizationFactor"), normalizationFactor);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        if (needFlip) {
        }
    }

    public SkinBlurHorizontalFilter copyFilter() {
        // Comparing with 1.0 recovers the boolean. 0.0f fills the vertical slot because this pass
        // keeps no vertical offset.
        return new SkinBlurHorizontalFilter(isSkin == 1.0, texelWidthOffset, 0.0f, normalizationFactor);
    }
}

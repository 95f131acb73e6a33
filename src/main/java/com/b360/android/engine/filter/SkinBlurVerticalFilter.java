/*
 * Vertical half of the separable skin blur. It stores a skin flag, a vertical texel step and a
 * normalization factor, and sets them after the base uniforms. Its fields mirror the horizontal
 * pass with height in place of width, so the two passes can run one after the other with the same
 * factor.
 */
package com.b360.android.engine.filter;

import android.opengl.GLES20;

/**
 * SkinBlurVerticalFilter - 磨皮垂直模糊 Pass
 * <p/>
 * 垂直方向模糊，配合 {@link SkinBlurHorizontalFilter} 使用。
 * <p/>
 * 这是标准的可分离卷积（Separable Convolution）优化：
 *   - 1D 水平卷积（O(w)）+ 1D 垂直卷积（O(h)）
 *   - 比 2D 直接卷积（O(w*h)）更快
 */
public class SkinBlurVerticalFilter extends BaseFilter {
    // 顶点着色器
    public static String vertexShader = "";

    // Fragment Shader：垂直模糊
    public static String fragmentShader = "";
    /**
     * Both constructors overwrite this default.
     */
    private float normalizationFactor = 2.135f;
    private float isSkin = 0.0f;  // 皮肤标志
    private float texelHeightOffset;  // 垂直方向像素偏移

    @Override
    public Object clone() {
        return copyFilter();
    }

    @Override
    public BaseFilter copy() {
        return copyFilter();
    }

    /**
     * The horizontal offset argument is not stored, and isSkin keeps 0.0 with this constructor.
     */
    public SkinBlurVerticalFilter(float texelWidthOffset, float texelHeightOffset, float normalizationFactor) {
        super(vertexShader, fragmentShader);
        this.texelHeightOffset = texelHeightOffset;
        this.normalizationFactor = normalizationFactor;
        tag = SkinBlurVerticalFilter.class.getSimpleName();
    }

    public SkinBlurVerticalFilter(boolean isSkin, float texelWidthOffset, float texelHeightOffset, float normalizationFactor) {
        super(vertexShader, fragmentShader);
        this.texelHeightOffset = texelHeightOffset;
        this.isSkin = isSkin ? 1.0f : 0.0f;
        this.normalizationFactor = normalizationFactor;
        tag = SkinBlurVerticalFilter.class.getSimpleName();
    }

    @Override
    protected void applyUniforms() {
        super.applyUniforms();
        GLES20.glUniform1f(getUniformLocation("isSkin"), isSkin);
        GLES20.glUniform1f(getUniformLocation("texelHeightOffset"), texelHeightOffset);
        GLES20.glUniform1f(getUniformLocation("distanceNormalizationFactor"), normalizationFactor);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        if (needFlip) {
        }
    }

    public SkinBlurVerticalFilter copyFilter() {
        // isSkin == 1.0 rebuilds the boolean from the stored float. 0.0f fills the horizontal
        // slot, which this pass does not keep.
        return new SkinBlurVerticalFilter(isSkin == 1.0, 0.0f, texelHeightOffset, normalizationFactor);
    }
}

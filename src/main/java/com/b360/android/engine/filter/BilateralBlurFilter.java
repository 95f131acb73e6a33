/*
 * Holds the settings of one bilateral blur pass and sends them to the fragment shader whenever
 * uniforms are applied. The two texel offsets and the normalization factor are fixed at
 * construction. Both copy and clone rebuild a new instance from these three values.
 */
package com.b360.android.engine.filter;

import android.opengl.GLES20;

/**
 * BilateralBlurFilter - 双边滤波磨皮滤镜
 * <p/>
 * 双边滤波（Bilateral Filter）是一种保边去噪算法：
 *   - 对平坦区域：平滑，去除噪点
 *   - 对边缘区域：保留，不模糊
 * <p/>
 * 传入 Fragment Shader 的参数：
 *   1. texelWidthOffset/texelHeightOffset: 像素偏移
 *   2. distanceNormalizationFactor: 距离归一化因子
 */
public class BilateralBlurFilter extends BaseFilter {
    // 顶点着色器
    public static String vertexShader = "";

    // Fragment Shader
    public static String fragmentShader = "";
    /**
     * The 2.135 default is always overwritten, because the only constructor assigns this field.
     */
    private float normalizationFactor = 2.135f;  // 归一化因子
    private float texelWidthOffset;  // 水平方向像素偏移
    private float texelHeightOffset;  // 垂直方向像素偏移

    @Override
    public Object clone() {
        return copyFilter();
    }

    @Override
    public BaseFilter copy() {
        return copyFilter();
    }

    public BilateralBlurFilter(float texelWidthOffset, float texelHeightOffset, float normalizationFactor) {
        // The shader sources are read from the static fields at this point, so they must be
        // assigned before the first instance is created.
        super(vertexShader, fragmentShader);
        this.texelWidthOffset = texelWidthOffset;
        this.texelHeightOffset = texelHeightOffset;
        this.normalizationFactor = normalizationFactor;
        tag = BilateralBlurFilter.class.getSimpleName();
    }

    @Override
    protected void applyUniforms() {
        // The base uniforms are set first, and then the three values below are set on the same
        // program.
        super.applyUniforms();
        GLES20.glUniform1f(getUniformLocation("texelWidthOffset"), texelWidthOffset);
        GLES20.glUniform1f(getUniformLocation("texelHeightOffset"), texelHeightOffset);
        GLES20.glUniform1f(getUniformLocation("distanceNormalizationFactor"), normalizationFactor);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        if (needFlip) {
        }
    }

    public BilateralBlurFilter copyFilter() {
        return new BilateralBlurFilter(texelWidthOffset, texelHeightOffset, normalizationFactor);
    }
}

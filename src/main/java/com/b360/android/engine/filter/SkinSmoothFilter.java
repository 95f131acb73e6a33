/*
 * Blends the main texture with a second input under three float controls: a skin flag, a power and
 * an intensity. These are sent inside bindSecondTexture together with the binding of the second
 * texture to unit 1. They therefore reach the shader only when the second texture is bound; this
 * class does not override applyUniforms. setIntensity changes the stored value, and the change is
 * picked up on the next bind.
 */
package com.b360.android.engine.filter;

import android.opengl.GLES20;

/**
 * SkinSmoothFilter - 皮肤平滑融合滤镜
 * <p/>
 * 输入：
 *   - 主纹理
 *   - 第二纹理（inputImageTexture2）
 * <p/>
 * 通过 isSkin、skinPower 与 intensity 控制融合。
 */
public class SkinSmoothFilter extends BaseFilter {
    /** 片段着色器 */
    public static String fragmentShader = "";
    /**
     * Stored as an int, 1 for on and 0 for off. setSkinEnabled writes it. isSkinEnabled reads it
     * and treats any value other than 1, such as 2 passed to the constructor, as off.
     */
    private int skinEnabledFlag = 1;  // 是否启用磨皮
    /**
     * Kept as a float so it can go straight into glUniform1f. copyFilter recovers the boolean by
     * comparing it with 1.0.
     */
    private float skinFlag = 0.0f;    // 皮肤标记（0=否，1=是）
    private float skinPower = 0.88f;   // 磨皮强度
    private float intensity = 1.0f;    // 融合强度

    @Override
    public Object clone() {
        return copyFilter();
    }

    @Override
    public BaseFilter copy() {
        return copyFilter();
    }

    /**
     * Uses the field defaults: enabled, skin flag 0, power 0.88 and intensity 1.
     */
    public SkinSmoothFilter() {
        super("" +
                "attribute vec4 aPosition;\n" +
                "attribute vec4 aTextureCoord;\n" +
                "attribute vec4 inputTextureCoordinate2;\n" +
                " \n" +
                "varying vec2 vTextureCoord;\n" +
                "varying vec2 textureCoordinate2;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = aPosition;\n" +
                "    vTextureCoord = aTextureCoord.xy;\n" +
                "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
                "}", fragmentShader);
        tag = SkinSmoothFilter.class.getSimpleName();
    }

    public SkinSmoothFilter(int skinEnabledFlag, boolean skinFlag, float skinPower, float intensity) {
        super("" +
                "attribute vec4 aPosition;\n" +
                "attribute vec4 aTextureCoord;\n" +
                "attribute vec4 inputTextureCoordinate2;\n" +
                " \n" +
                "varying vec2 vTextureCoord;\n" +
                "varying vec2 textureCoordinate2;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = aPosition;\n" +
                "    vTextureCoord = aTextureCoord.xy;\n" +
                "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
                "}", fragmentShader);
        this.skinEnabledFlag = skinEnabledFlag;
        this.skinFlag = skinFlag ? 1.0f : 0.0f;
        this.skinPower = skinPower;
        this.intensity = intensity;
        tag = SkinSmoothFilter.class.getSimpleName();
    }

    @Override
    protected void bindSecondTexture(int texture) {
        // These are uniforms of the current program, so this method must run while this filter's
        // program is in use.
        GLES20.glUniform1f(getUniformLocation("isSkin"), skinFlag);
        GLES20.glUniform1f(getUniformLocation("skinPower"), skinPower);
        GLES20.glUniform1f(getUniformLocation("intensity"), intensity);
        // Unit 1 leaves unit 0 for the main input, and the sampler value 1 set below must match
        // this unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(getUniformLocation("inputImageTexture2"), 1);
    }

    public void setSkinEnabled(boolean enabled) {
        this.skinEnabledFlag = enabled ? 1 : 0;
    }

    public void setIntensity(float intensity) {
        // The new value takes effect the next time bindSecondTexture runs.
        this.intensity = intensity;
    }

    public boolean isSkinEnabled() {
        return this.skinEnabledFlag == 1;
    }

    public SkinSmoothFilter copyFilter() {
        return new SkinSmoothFilter(skinEnabledFlag, skinFlag == 1.0, skinPower, intensity);
    }
}

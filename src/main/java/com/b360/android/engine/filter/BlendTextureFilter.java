/*
 * Feeds two input textures to one shader. The inline vertex shader passes a second texture
 * coordinate through to the fragment stage. The override binds the second input to texture unit 1
 * and points the inputImageTexture2 sampler at that unit. The filter has no parameters of its own,
 * so a copy is just a new instance.
 */
package com.b360.android.engine.filter;

import android.opengl.GLES20;

/**
 * BlendTextureFilter - 双纹理输入滤镜
 * <p/>
 * 支持 2 路纹理输入（主纹理 + 1 路副纹理），
 * 负责将第二个纹理绑定到纹理单元 1。
 */
public class BlendTextureFilter extends BaseFilter {
    /** 片段着色器 */
    public static String fragmentShader = "";

    @Override
    public Object clone() {
        return copyFilter();
    }

    @Override
    public BaseFilter copy() {
        return copyFilter();
    }

    public BlendTextureFilter() {
        // The vertex stage forwards aTextureCoord and inputTextureCoordinate2 unchanged as
        // varyings. The fragment source is read from the static field when the instance is
        // constructed.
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
        tag = BlendTextureFilter.class.getSimpleName();
    }

    @Override
    protected void bindSecondTexture(int texture) {
        // Unit 1 leaves unit 0 free for the main input, and the value 1 sent to the sampler below
        // must match the unit activated here.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(getUniformLocation("inputImageTexture2"), 1);
    }

    public BlendTextureFilter copyFilter() {
        return new BlendTextureFilter();
    }
}

/*
 * Carries two independent warp regions, left and right, each with its own center, radius and
 * scale. It sends all six values, plus an on/off flag, to the fragment shader. swapCenters remaps
 * both centers into a swapped-and-flipped frame, and copy rebuilds a filter from the current
 * values. A copy taken after swapCenters therefore keeps the remapped centers. The no-argument
 * constructor leaves the centers and scales at zero and the radii at 0.1.
 */
package com.b360.android.engine.filter;

import android.opengl.GLES20;

/**
 * DistortionFilter - 双区域畸变滤镜
 * <p/>
 * 支持左侧和右侧两个独立的变形区域，各自有独立的中心点、半径、缩放。
 * <p/>
 * {@link #applyUniforms()} 将参数传入 Fragment Shader。
 */
public class DistortionFilter extends BaseFilter {
    /** Fragment Shader */
    public static String fragmentShader = "";

    private float leftRadius = 0.1f; // 左侧区域半径
    private float rightRadius = 0.1f; // 右侧区域半径
    /**
     * No code in this class changes this field. Because copy does not pass it either, the shader
     * always receives 1 for apply.
     */
    private boolean apply = true;   // 是否应用畸变

    /**
     * Returned by getName. The field is protected, so a subclass can assign a different name.
     */
    protected String name = "distortion";

    private float leftCenterX;      // 左侧区域中心 X
    private float leftCenterY;      // 左侧区域中心 Y
    private float leftScale;        // 左侧区域缩放

    private float rightCenterX;     // 右侧区域中心 X
    private float rightCenterY;     // 右侧区域中心 Y
    private float rightScale;       // 右侧区域缩放

    @Override
    public Object clone() {
        return copy();
    }

    public DistortionFilter() {
        super("" +
                "attribute vec4 aPosition;\n" +
                "attribute vec4 aTextureCoord;\n" +
                "varying mediump vec2 vTextureCoord;\n" +
                "void main() {\n" +
                "gl_Position = aPosition;\n" +
                "vTextureCoord = aTextureCoord.xy;\n" +
                "}\n", fragmentShader);
    }

    public DistortionFilter(float leftCenterX, float leftCenterY, float leftRadius, float leftScale, float rightCenterX, float rightCenterY, float rightRadius, float rightScale) {
        super("" +
                "attribute vec4 aPosition;\n" +
                "attribute vec4 aTextureCoord;\n" +
                "varying mediump vec2 vTextureCoord;\n" +
                "void main() {\n" +
                "gl_Position = aPosition;\n" +
                "vTextureCoord = aTextureCoord.xy;\n" +
                "}\n", fragmentShader);
        this.leftCenterX = leftCenterX;
        this.leftCenterY = leftCenterY;
        this.leftRadius = leftRadius;
        this.leftScale = leftScale;
        this.rightCenterX = rightCenterX;
        this.rightCenterY = rightCenterY;
        this.rightRadius = rightRadius;
        this.rightScale = rightScale;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * 重写中心坐标变换：交换 X/Y 并翻转 Y
     */
    @Override
    public void swapCenters() {
        // The swap comes first, then the flip. A center at (0.2, 0.7) becomes (0.7, 0.2) after the
        // swap and (0.7, 0.8) after 1 - y. A second call does not restore the original: (0.7, 0.8)
        // becomes (0.8, 0.3).
        super.swapCenters();
        float tmp = leftCenterX;
        leftCenterX = leftCenterY;
        leftCenterY = tmp;
        tmp = rightCenterX;
        rightCenterX = rightCenterY;
        rightCenterY = tmp;

        leftCenterY = 1 - leftCenterY;
        rightCenterY = 1 - rightCenterY;
    }

    @Override
    public BaseFilter copy() {
        // Passes the current centers, including any swap. apply is not passed, so the new instance
        // starts with its default of true.
        return new DistortionFilter(leftCenterX, leftCenterY, leftRadius, leftScale, rightCenterX, rightCenterY, rightRadius, rightScale);
    }

    @Override
    public void applyUniforms() {
        // The base applyUniforms is not called here, so this method sets only these seven
        // uniforms.
        GLES20.glUniform2f(getUniformLocation("lcenter"), leftCenterX, leftCenterY);
        GLES20.glUniform1f(getUniformLocation("lradius"), leftRadius);
        GLES20.glUniform1f(getUniformLocation("lscale"), leftScale);
        GLES20.glUniform2f(getUniformLocation("rcenter"), rightCenterX, rightCenterY);
        GLES20.glUniform1f(getUniformLocation("rradius"), rightRadius);
        GLES20.glUniform1f(getUniformLocation("rscale"), rightScale);
        // GLSL receives the flag as an int: true is sent as 1 and false as 0.
        GLES20.glUniform1i(getUniformLocation("apply"), apply ? 1 : 0);
    }
}

/*
 * Sends the parameters of one circular warp region to its fragment shader: center, radius and
 * scale, together with the aspect ratio, two extra tuning values and two on/off flags. init
 * adjusts the center's y for flipped output before base initialization runs. copyFilter gives the
 * copy its own PointF, so later changes to one filter's center do not move the other's.
 */
package com.b360.android.engine.filter;

import android.graphics.PointF;
import android.opengl.GLES20;

/**
 * FaceWarpFilter - 局部变形滤镜
 * <p/>
 * 在以 center 为中心、radius 为半径的区域内进行变形。
 * <p/>
 * 传入 Fragment Shader 的参数：
 *   1. aspectRatio: 画面宽高比
 *   2. center: 变换中心
 *   3. radius: 变换作用半径
 *   4. scale: 变形缩放系数
 *   5. balance / cheekValue: 颜色相关参数
 *   6. apply / flip: 开关标记
 */
public class FaceWarpFilter extends BaseFilter {
    /** 片段着色器 */
    public static String fragmentShader = "";
    private float aspectRatio;  // 画面宽高比
    private PointF center;      // 变形中心（归一化坐标）
    private float radius;       // 变形半径（归一化）
    private float scale;        // 缩放系数
    private float balance;      // balance 参数
    private float cheekValue;   // cheekValue 参数
    private boolean apply;      // 是否应用效果

    @Override
    public Object clone() {
        return copyFilter();
    }

    @Override
    public BaseFilter copy() {
        return copyFilter();
    }

    public FaceWarpFilter() {
        // Everything is zero, the center sits at the origin, and apply is false.
        this(0, new PointF(0, 0), 0, 0, 0, 0, false);
    }

    public FaceWarpFilter(float aspectRatio, PointF center, float radius, float scale, float balance, float cheekValue, boolean apply) {
        super("" +
                "attribute vec4 aPosition;\n" +
                "attribute vec4 aTextureCoord;\n" +
                "varying mediump vec2 vTextureCoord;\n" +
                "void main() {\n" +
                "gl_Position = aPosition;\n" +
                "vTextureCoord = aTextureCoord.xy;\n" +
                "}\n", fragmentShader);
        this.aspectRatio = aspectRatio;
        // The PointF is kept by reference, so the y flip in init also changes the caller's object.
        this.center = center;
        this.radius = radius;
        this.scale = scale;
        this.balance = balance;
        this.cheekValue = cheekValue;
        this.apply = apply;
    }

    @Override
    public void init() {
        // The flip runs on every init call while needFlip is set. A y of 0.3 becomes 0.7, and a
        // second init turns it back into 0.3.
        if (needFlip)
            center.y = 1 - center.y;
        super.init();
    }

    @Override
    protected void applyUniforms() {
        GLES20.glUniform1f(getUniformLocation("aspectRatio"), aspectRatio);
        GLES20.glUniform2f(getUniformLocation("center"), center.x, center.y);
        GLES20.glUniform1f(getUniformLocation("radius"), radius);
        GLES20.glUniform1f(getUniformLocation("scale"), scale);
        GLES20.glUniform1f(getUniformLocation("balance"), balance);
        GLES20.glUniform1f(getUniformLocation("cheekValue"), cheekValue);
        GLES20.glUniform1i(getUniformLocation("apply"), apply ? 1 : 0);
        // The flag is sent inverted: flip is 0 when needFlip is true and 1 when it is false.
        GLES20.glUniform1i(getUniformLocation("flip"), this.needFlip ? 0 : 1);
    }

    public FaceWarpFilter copyFilter() {
        // The fresh PointF means a flip during the copy's init does not alter this filter's
        // center.
        return new FaceWarpFilter(aspectRatio, new PointF(center.x, center.y), radius, scale, balance, cheekValue, apply);
    }
}

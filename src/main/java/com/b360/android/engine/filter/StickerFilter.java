/*
 * Draws a list of sticker items in one pass. For each sticker, applyUniforms computes a scale pair
 * and an offset from the canvas size, the rotation state and the flip flags. It then binds the
 * sticker's current frame texture and enables or disables the sticker in the shader. Finally it
 * sets the rotation uniforms and issues the draw itself. onSizeChanged must store a canvas size
 * before drawing, because the ratio math divides by the width and the height. init,
 * releaseStickers and copy all walk the list given to the constructor.
 */
package com.b360.android.engine.filter;

import android.opengl.GLES20;

import com.b360.android.engine.sticker.StickerItem;
import com.b360.android.engine.texture.TextureFrame;

import java.util.ArrayList;

/**
 * StickerFilter - 多贴纸渲染滤镜
 * <p/>
 * 支持同时渲染多个 {@link StickerItem}：
 *   - 屏幕贴纸（isScreen）与普通贴纸
 *   - 多帧纹理切换（按 frameIndex 选帧）
 *   - 贴纸的旋转、翻转
 */
public class StickerFilter extends BaseFilter {
    // ================================================================
    // 着色器片段
    // ================================================================

    public static String shaderPart1 = "";
    public static String shaderPart2 = "";
    public static String shaderPart3 = "";
    public static String shaderPart4 = "";
    public static String shaderEndA = "}";

    /** 顶点着色器 */
    public static String vertexShader = "";

    public static String shaderPart5 = "";
    public static String shaderPart6 = "";
    public static String shaderPart7 = "";
    public static String shaderPart8 = "";
    public static String shaderEndB = "}";

    /** 片段着色器 */
    public static String fragmentShader = "";

    // ================================================================
    // 实例变量
    // ================================================================

    private int width;               // 画布宽度
    private int height;              // 画布高度
    /**
     * The frame is picked from each sticker's list by this value modulo the list size, so an index
     * of 7 over 3 frames selects frame 1. A negative index gives a negative remainder, and the
     * list lookup then throws.
     */
    private int frameIndex;          // 当前帧索引（选择贴纸的纹理帧）
    /**
     * applyUniforms overwrites this from rotated on every call, so it only ever holds 0 or 90 when
     * the rotation uniforms are computed.
     */
    private float rotationAngle = 0.0f; // 渲染旋转角度
    private boolean flipX = false;   // 水平翻转
    private boolean flipY = false;   // 垂直翻转
    private boolean rotated = false; // 是否旋转
    /**
     * Read only when rotated is true. It decides whether the canvas dimensions are swapped for the
     * ratio math, not the angle sent to the shader.
     */
    private int rotationDegrees = 0; // 旋转角度（0/90/180/270）

    /** 当前绑定的贴纸项列表 */
    private ArrayList<StickerItem> stickers;

    @Override
    public Object clone() {
        return copy();
    }

    public StickerFilter() {
        super(vertexShader, fragmentShader);
    }

    public StickerFilter(ArrayList<StickerItem> stickers) {
        super(vertexShader, fragmentShader);
        // The list is kept by reference, and releaseStickers releases these same items.
        this.stickers = stickers;
    }

    /**
     * 渲染所有贴纸（覆盖基类）
     *
     * 对每个贴纸：
     *   1. 绑定当前帧的贴纸纹理
     *   2. 传递缩放与偏移
     * 最后传递旋转参数并绘制
     */
    @Override
    public void applyUniforms() {
        super.applyUniforms();
        // These locals shadow the fields, so a swap for 90 or 270 degrees lasts only for this call
        // and the stored size is left unchanged.
        int width = this.width;
        int height = this.height;
        // When rotated, the angle is forced to 90, and otherwise to 0. For 90 or 270 degrees the
        // canvas width and height swap before computing the ratio. Any other value keeps the
        // stored size.
        if (rotated) {
            rotationAngle = 90.0f;
            switch (rotationDegrees) {
                case 0:
                case 180:
                    width = this.width;
                    height = this.height;
                    break;
                case 90:
                case 270:
                    width = this.height;
                    height = this.width;
                    break;
                default:
                    break;
            }
        } else {
            rotationAngle = 0.0f;
        }
        for (int i = 0; i < stickers.size(); i++) {
            // set texture
            StickerItem sticker = stickers.get(i);
            ArrayList<TextureFrame> textureFrames = sticker.getTextureFrames();
            float sh = 1;
            // Compares the height with a 16:9 width. For 1080x1920 (width x height), ratio = 1920
            // / (1080 * 16/9) = 1920 / 1920 = 1. For 1080x2160, ratio = 1.125; because that is
            // above 1 it is folded to 1 - 0.125 = 0.875, and sh takes that value too. At or below
            // 1, sh stays 1.
            float ratio = 1f * (height / (width * (16f / 9f)));
            if (ratio > 1) {
                ratio = 1 - (ratio - 1);
                sh = ratio;
            }
            float sw;
            // When rotated, sw carries the ratio and sh the unit or folded value, with signs set
            // by the flips; flipX is checked before flipY. When not rotated, the two swap roles:
            // sh gets the ratio and sw the former sh.
            if (rotated) {
                if (flipX) {
                    sh = -sh;
                    sw = -ratio;
                } else if (flipY) {
                    sh = -sh;
                    sw = ratio;
                } else {
                    sw = ratio;
                }
            } else {
                sw = sh;
                sh = ratio;
            }
            float tx = 0;
            // Alignment 1 shifts by a positive quarter of the excess 16:9 width over the height,
            // alignment 2 by the negative, and any other value leaves tx at 0. For 1080x1440:
            // (1920 - 1440) / 1440 / 4 = 0.0833.
            if (sticker.getAlignment() == 1) {
                tx = (width * (16f / 9f) - height) / height / 4;
            } else if (sticker.getAlignment() == 2) {
                tx = -((width * (16f / 9f) - height) / height / 4);
            }

            // isScreen and stickerAlpha use fixed names shared by all stickers. The draw happens
            // after the loop, so it sees the values left by the last iteration that set them.
            GLES20.glUniform1i(getUniformLocation("isScreen"), sticker.isScreen() ? 1 : 0);
            if (!sticker.isScreen())
                GLES20.glUniform1f(getUniformLocation("stickerAlpha"), 1.0f);

            // A sticker with no frame list stays in the shader but is switched off through its
            // enable uniform. Any other sticker binds its current frame on its own texture unit.
            if (textureFrames != null) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + sticker.getTextureUnit());
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureFrames.get(frameIndex % textureFrames.size()).getTextureId());
                GLES20.glUniform1i(getUniformLocation(sticker.getTextureUniformName()), sticker.getTextureUnit());

                // flip
                if (rotated) {
                    if (flipX) {
                        if (flipY) {
                            GLES20.glUniform2f(getUniformLocation(sticker.getScaleUniformName()) , sw, sh);
                        } else {

                            GLES20.glUniform2f(getUniformLocation(sticker.getScaleUniformName()), -sw, -sh);
                        }
                    } else {
                        if (flipY) {
                            GLES20.glUniform2f(getUniformLocation(sticker.getScaleUniformName()), -sw, -sh);
                        } else {
                            GLES20.glUniform2f(getUniformLocation(sticker.getScaleUniformName()), -sw, sh);
                        }
                    }
                } else {
                    GLES20.glUniform2f(getUniformLocation(sticker.getScaleUniformName()), sw, sh);
                }
                // offset
                if (rotated) {
                    GLES20.glUniform2f(getUniformLocation(sticker.getOffsetUniformName()), tx, 0);
                } else {
                    GLES20.glUniform2f(getUniformLocation(sticker.getOffsetUniformName()), 0, tx);
                }
                GLES20.glUniform1i(getUniformLocation(sticker.getEnableUniformName()), 1);
            } else {
                GLES20.glUniform1i(getUniformLocation(sticker.getEnableUniformName()), 0);
            }
        }

        // The angle is sent in radians: 90 degrees becomes PI/2, and 0 becomes 0.
        GLES20.glUniform1f(getUniformLocation("rotate"), (float) (Math.PI * (rotationAngle / 180.0f)));
        // At 90 degrees the first branch gives rotateC = (sin², cos² - cos), which is (1, about
        // 0). At 0 no branch matches, so rotateC is left unchanged in this call.
        if (rotationAngle > 0 && rotationAngle <= 90) {
            float rotationAngleX = (float) Math.sin(Math.PI * (rotationAngle / 180.0f)) * (float) Math.sin(Math.PI * (rotationAngle / 180.0f));
            float rotationAngleY = (float) Math.cos(Math.PI * (rotationAngle / 180.0f)) * (float) Math.cos(Math.PI * (rotationAngle / 180.0f)) - (float) Math.cos(Math.PI * (rotationAngle / 180.0f));
            GLES20.glUniform2f(getUniformLocation("rotateC"), rotationAngleX, rotationAngleY);
        } else if (rotationAngle > 270 && rotationAngle <= 360) {
            float rotationAngleX = (float) Math.sin(Math.PI * (rotationAngle / 180.0f)) * (float) Math.sin(Math.PI * (rotationAngle / 180.0f));
            float rotationAngleY = (float) Math.cos(Math.PI * (rotationAngle / 180.0f)) * (float) Math.cos(Math.PI * (rotationAngle / 180.0f)) - (float) Math.cos(Math.PI * (rotationAngle / 180.0f));
            GLES20.glUniform2f(getUniformLocation("rotateC"), rotationAngleY, rotationAngleX);
        } else if (rotationAngle > 90 && rotationAngle <= 180) {
            float rotationAngleX = (float) Math.sin(Math.PI * (rotationAngle / 180.0f) - Math.PI / 2) * (float) Math.sin(Math.PI * (rotationAngle / 180.0f) - Math.PI / 2);
            float rotationAngleY = (float) Math.cos(Math.PI * (rotationAngle / 180.0f) - Math.PI / 2) * (float) Math.cos(Math.PI * (rotationAngle / 180.0f) - Math.PI / 2) - (float) Math.cos(Math.PI * (rotationAngle / 180.0f) - Math.PI / 2);
            GLES20.glUniform2f(getUniformLocation("rotateC"), 1.0f - rotationAngleY, rotationAngleX);
        } else if (rotationAngle > 180 && rotationAngle <= 270) {
            float rotationAngleX = (float) Math.sin(Math.PI * (rotationAngle / 180.0f) - Math.PI) * (float) Math.sin(Math.PI * (rotationAngle / 180.0f) - Math.PI);
            float rotationAngleY = (float) Math.cos(Math.PI * (rotationAngle / 180.0f) - Math.PI) * (float) Math.cos(Math.PI * (rotationAngle / 180.0f) - Math.PI) - (float) Math.cos(Math.PI * (rotationAngle / 180.0f) - Math.PI);
            GLES20.glUniform2f(getUniformLocation("rotateC"), 1.0f - rotationAngleX, 1.0f - rotationAngleY);
        }
        // The quad is drawn here, inside applyUniforms, as a 4-vertex triangle strip after every
        // per-sticker uniform and texture has been set.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    @Override
    public void init() {
        super.init();
        // Initializes every frame of every sticker after the base initialization.
        for (int i = 0; i < stickers.size(); i++) {
            ArrayList<TextureFrame> textureFrames = stickers.get(i).getTextureFrames();
            for (TextureFrame textureFrame : textureFrames) {
                textureFrame.init();
            }
        }
    }

    @Override
    public void releaseStickers() {
        // Each sticker is released before the base release runs.
        for (StickerItem sticker : stickers) {
            sticker.release();
        }
        super.releaseStickers();
    }

    public void setRotated(boolean rotated) {
        this.rotated = rotated;
    }


    @Override
    public BaseFilter copy() {
        // Each sticker is copied with its own copy method into a new list. The width and height
        // are not carried over, so the new filter needs onSizeChanged before it draws.
        ArrayList<StickerItem> copyStickers = new ArrayList<>();
        for (StickerItem sticker : stickers) {
            copyStickers.add(sticker.copy());
        }
        StickerFilter filter = new StickerFilter(copyStickers);
        filter.setRotated(this.rotated);
        filter.setFlipX(this.flipX);
        filter.setFlipY(this.flipY);
        filter.setFrameIndex(this.frameIndex);
        filter.setRotationDegrees(this.rotationDegrees);
        return filter;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        // Stores the size that the ratio and offset math in applyUniforms reads.
        super.onSizeChanged(width, height);
        this.width = width;
        this.height = height;
    }

    public void setFlipX(boolean flipX) {
        this.flipX = flipX;
    }

    public void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
    }

    public void setFlipY(boolean flipY) {
        this.flipY = flipY;
    }

    public void setRotationDegrees(int rotationDegrees) {
        this.rotationDegrees = rotationDegrees;
    }
}

/*
 * Draws stickers by giving each one its own 4x4 model-view-projection matrix. applyUniforms builds
 * the matrix from the sticker's anchor and offset, the aspect ratio of its current frame, a
 * rotation angle and three flip flags. setRotationAngle normalizes the angle using flipped and
 * flipY as they stand at call time, and applyUniforms adds a further 90 or 270 when flipX is set.
 * A sticker missing its frames, anchor or offset is disabled. The draw is issued at the end of
 * applyUniforms, and copy replays the settings through the setters.
 */
package com.b360.android.engine.filter;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.b360.android.engine.sticker.StickerItem;
import com.b360.android.engine.texture.TextureFrame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

public class StickerMatrixFilter extends BaseFilter {
    public static String vertexShader = "";
    public static String shaderPart1 = "";
    public static String shaderPart2 = "";
    public static String shaderPart3 = "";
    public static String shaderPart4 = "";
    public static String shaderEndA = "}";
    public static String fragmentShader = "";
    public static String shaderPart5 = "";
    public static String shaderPart6 = "";
    public static String shaderPart7 = "";
    public static String shaderPart8 = "";
    public static String shaderEndB = "}";
    private int width;
    private int height;
    private int frameIndex;
    private float rotationAngle = 0.0f;
    private boolean flipX = false;
    private boolean flipY = false;
    private boolean flipped = false;
    /**
     * Multiplies the x offset only when flipX is off.
     */
    private float stickerScale = 1f;
    private ArrayList<StickerItem> stickers;

    @Override
    public Object clone() {
        return copy();
    }

    public StickerMatrixFilter() {
        super(vertexShader, fragmentShader);
    }

    public StickerMatrixFilter(ArrayList<StickerItem> stickers) {
        super(vertexShader, fragmentShader);
        this.stickers = stickers;
    }

    @Override
    public void applyUniforms() {
        super.applyUniforms();
        GLES20.glUniform1f(getUniformLocation("stickerAlpha"), 1f);
        // Works on a local copy, so the stored angle is unchanged. Starting from 0, flipX with
        // flipY gives 90 and flipX alone gives 270. Starting from 180 with flipX alone gives 450,
        // which folds to 90. Exactly 360 stays 360, and without flipX no folding happens here.
        float rotation = rotationAngle;
        if (flipX) {
            if (flipY) {
                rotation += 90;
            } else {
                rotation += 270;
            }
            if (rotation > 360) {
                rotation -= 360;
            } else if (rotation < 0)

            {
                rotation += 360;
            }

        }
        for (int i = 0; i < stickers.size(); i++) {
            // set texture
            StickerItem sticker = stickers.get(i);
            ArrayList<TextureFrame> textureFrames = sticker.getTextureFrames();
            PointF anchor = sticker.getAnchor();
            PointF offset = sticker.getOffset();

            // Fresh arrays for each sticker mean no matrix state carries over from one sticker to
            // the next.
            float[] mvpMatrix = new float[16];
            float[] projection = new float[16];
            float[] model = new float[16];
            float[] view = new float[16];

            if (textureFrames != null && offset != null && anchor != null) {
                float offsetX = offset.x;
                float offsetY = offset.y;

                // The frame is chosen modulo the list size, so frameIndex 5 over 2 frames picks
                // frame 1. An empty frame list makes the modulo throw an ArithmeticException.
                TextureFrame textureFrame = textureFrames.get(frameIndex % textureFrames.size());
                // These locals shadow the canvas fields: the sticker's size comes from its current
                // frame.
                float width = textureFrame.getWidth();
                float height = textureFrame.getHeight();
                // Width over height of the frame, so a 200x100 frame gives 2. This value scales
                // the anchor and sets the frustum's horizontal extent.
                float aspectRatio = width / height;
                float scaleX;
                float scaleY;
                // With flipX the anchor axes swap, so y drives the x scale and x the y scale, and
                // the signs depend on flipped and flipY. For anchor (0.5, 0.4), aspect 2, flipX
                // only: scaleX = 0.4 and scaleY = -1.0. Without flipX, anchor.x is scaled by the
                // aspect and anchor.y is used as is.
                if (flipX) { // front
                    if (flipped) {
                        if (flipY) {
                            scaleX = -anchor.y;
                            scaleY = -anchor.x * aspectRatio;
                        } else {
                            scaleX = anchor.y;
                            scaleY = -anchor.x * aspectRatio;
                        }

                    } else {
                        if (flipY) {
                            scaleX = anchor.y;
                            scaleY = anchor.x * aspectRatio;
                        } else {
                            scaleX = anchor.y;
                            scaleY = -anchor.x * aspectRatio;
                        }
                    }
                } else {
                    scaleX = anchor.x * aspectRatio;
                    scaleY = anchor.y;
                }

                // Places the camera at z = 5 looking toward the origin, with +y as up.
                Matrix.setLookAtM(view, 0, 0, 0, 5, 0, 0, 0, 0f, 1.0f, 0.0f);
                // Each Matrix call post-multiplies, so model = translate * rotate * scale *
                // offsetTranslate. The offset therefore acts on the vertex first and is then
                // scaled and rotated along with it.
                Matrix.setIdentityM(model, 0);
                // A fixed base shift of (0.1 * aspect, 0.1, 1), for example (0.2, 0.1, 1) when the
                // aspect is 2.
                Matrix.translateM(model, 0, 0.1f * aspectRatio, 0.1f, 1);
                Matrix.rotateM(model, 0, rotation, 0, 0, 1);
                Matrix.scaleM(model, 0, scaleX, scaleY, 1);
                if (!flipX)
                    offsetX = stickerScale * offsetX;
                // Offsets are doubled, with signs chosen per flip case. flipX alone negates x
                // only; flipX with flipY and without flipped keeps both positive; flipped with
                // flipY negates both.
                if (flipX) {
                    if (flipped) {
                        if (flipY) {
                            Matrix.translateM(model, 0, -offsetX * 2, -offsetY * 2, 0);
                        } else {
                            Matrix.translateM(model, 0, -offsetX * 2, offsetY * 2, 0);
                        }
                    } else {
                        if (flipY) {
                            Matrix.translateM(model, 0, offsetX * 2, offsetY * 2, 0);
                        } else {
                            Matrix.translateM(model, 0, -offsetX * 2, offsetY * 2, 0);
                        }
                    }
                } else {
                    Matrix.translateM(model, 0, offsetX * 2, offsetY * 2, 0);
                }
                // The frustum spans -aspect to aspect horizontally and -1 to 1 vertically, with
                // near 5 and far 7.
                Matrix.frustumM(projection, 0, -aspectRatio, aspectRatio, -1.0f, 1.0f, 5, 7);
                // A rotation of 0 degrees leaves the projection unchanged.
                Matrix.rotateM(projection, 0, 0, 0, 0, 1);
                Matrix.multiplyMM(mvpMatrix, 0, view, 0, model, 0);
                // Computes projection * (view * model). The clone gives multiplyMM a separate
                // input array, because its result is undefined when the result overlaps an input.
                Matrix.multiplyMM(mvpMatrix, 0, projection, 0, mvpMatrix.clone(), 0);
                FloatBuffer shaderFloatBuffer = toFloatBuffer(mvpMatrix);
                shaderFloatBuffer.position(0);
                // transpose must be false in GLES 2.0, and the Matrix arrays are already
                // column-major.
                GLES20.glUniformMatrix4fv(getUniformLocation(sticker.getMatrixUniformName()), 1, false, shaderFloatBuffer);

                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + sticker.getTextureUnit());
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureFrame.getTextureId());
                GLES20.glUniform1i(getUniformLocation(sticker.getTextureUniformName()), sticker.getTextureUnit());

                GLES20.glUniform1i(getUniformLocation(sticker.getEnableUniformName()), 1);
            } else {
                GLES20.glUniform1i(getUniformLocation(sticker.getEnableUniformName()), 0);
            }
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Uses flipped and flipY as currently set, so they must be set first for the 180-degree shift
     * to apply. With both true, 90 becomes 270 and 270 becomes 90. Otherwise only values above 360
     * drop by 360, so 450 becomes 90.
     */
    public void setRotationAngle(int rotation) {
        this.rotationAngle = rotation;
        if (flipped && flipY) {
            if (rotationAngle > 180) {
                rotationAngle -= 180;
            } else {
                rotationAngle += 180;
            }
        } else {
            if (rotationAngle > 360) {
                rotationAngle -= 360;
            }
        }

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
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        this.width = width;
        this.height = height;
    }

    public void setFlipX(boolean flipX) {
        this.flipX = flipX;
    }

    @Override
    public BaseFilter copy() {
        ArrayList<StickerItem> copyStickers = new ArrayList<>();
        for (StickerItem sticker : stickers) {
            copyStickers.add(sticker.copy());
        }
        StickerMatrixFilter filter = new StickerMatrixFilter(copyStickers);
        filter.setFlipX(flipX);
        // This runs before setFlipY and setFlipped, so on the new filter both flags are still
        // false. The stored angle, already shifted here, is therefore copied as is rather than
        // shifted a second time.
        filter.setRotationAngle((int) rotationAngle);
        filter.setFlipY(flipY);
        filter.setFlipped(flipped);
        filter.setFrameIndex(frameIndex);
        return filter;
    }

    @Override
    public void releaseStickers() {
        // Each sticker is released before the base release runs.
        for (StickerItem sticker : stickers) {
            sticker.release();
        }
        super.releaseStickers();
    }

    public void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
    }

    public void setFlipY(boolean flipY) {
        this.flipY = flipY;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    private FloatBuffer toFloatBuffer(float[] mvpMatrix) {
        // Allocates a new direct buffer in native byte order at 4 bytes per float, so 16 floats
        // take 64 bytes. This happens once per sticker on every applyUniforms call.
        ByteBuffer shaderByteBuffer = ByteBuffer.allocateDirect(mvpMatrix.length * 4);
        shaderByteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer shaderFloatBuffer = shaderByteBuffer.asFloatBuffer();
        shaderFloatBuffer.put(mvpMatrix);
        shaderFloatBuffer.position(0);
        return shaderFloatBuffer;
    }
}

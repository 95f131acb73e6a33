package com.b360.android.engine.sticker;

import android.graphics.PointF;

import com.b360.android.engine.texture.TextureFrame;

import java.util.ArrayList;

/**
 * One animated sticker: its frames, the texture unit it is drawn from and the uniforms the sticker
 * shaders read for it (named after the unit, e.g. sticker2Texture, sticker2Scale).
 */
public class StickerItem {
    private final int textureUnit;
    private final ArrayList<TextureFrame> textureFrames;
    private final int alignment;
    private final boolean screen;
    private final PointF anchor;
    private final PointF offset;

    /**
     * alignment 1 shifts the sticker one way on screens taller than 16:9 and 2 the other way; a
     * screen sticker is drawn over the whole frame; anchor and offset place a matrix sticker.
     */
    public StickerItem(int textureUnit, ArrayList<TextureFrame> textureFrames, int alignment, boolean screen, PointF anchor, PointF offset) {
        this.textureUnit = textureUnit;
        this.textureFrames = textureFrames;
        this.alignment = alignment;
        this.screen = screen;
        this.anchor = anchor;
        this.offset = offset;
    }

    public ArrayList<TextureFrame> getTextureFrames() {
        return textureFrames;
    }

    public int getAlignment() {
        return alignment;
    }

    public boolean isScreen() {
        return screen;
    }

    public int getTextureUnit() {
        return textureUnit;
    }

    public String getTextureUniformName() {
        return "sticker" + textureUnit + "Texture";
    }

    public String getScaleUniformName() {
        return "sticker" + textureUnit + "Scale";
    }

    public String getOffsetUniformName() {
        return "sticker" + textureUnit + "Offset";
    }

    public String getEnableUniformName() {
        return "sticker" + textureUnit + "Enable";
    }

    public String getMatrixUniformName() {
        return "sticker" + textureUnit + "Matrix";
    }

    public PointF getAnchor() {
        return anchor;
    }

    public PointF getOffset() {
        return offset;
    }

    public void release() {
        if (textureFrames != null) {
            for (TextureFrame frame : textureFrames) {
                frame.release();
            }
        }
    }

    /** A copy with frames and points of its own. */
    public StickerItem copy() {
        ArrayList<TextureFrame> frames = null;
        if (textureFrames != null) {
            frames = new ArrayList<>();
            for (TextureFrame frame : textureFrames) {
                frames.add(frame.copy());
            }
        }
        return new StickerItem(textureUnit, frames, alignment, screen,
                anchor == null ? null : new PointF(anchor.x, anchor.y),
                offset == null ? null : new PointF(offset.x, offset.y));
    }
}

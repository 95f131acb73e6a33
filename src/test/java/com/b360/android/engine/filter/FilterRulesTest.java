/*
 * Tests filter rules through the GL uniform values they write, with no real drawing. The Uniforms
 * shadow replaces GLES20 calls: each location lookup returns the index at which the name was
 * appended, and each glUniform call maps that index back to its name and stores the value. Both
 * static collections live for the whole test class and are never cleared, so an assertion reads
 * only the latest value written under a name. This is how the tests tell a copy's values from the
 * original's, using the same names.
 */
package com.b360.android.engine.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;

import com.b360.android.engine.sticker.StickerItem;
import com.b360.android.engine.texture.TextureFrame;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The filters' own rules, seen through the uniform values they hand to GL. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FilterRulesTest.Uniforms.class)
public class FilterRulesTest {

    /** Records uniform values by name instead of drawing. */
    @Implements(GLES20.class)
    public static class Uniforms {
        /**
         * Grows on every lookup, duplicates included; each lookup gets a fresh index, so a
         * location stays valid as long as the list grows.
         */
        static final List<String> names = new ArrayList<>();
        static final Map<String, float[]> values = new HashMap<>();

        /**
         * The first lookup returns 0 and the second returns 1, so location equals the position of
         * its name in names.
         */
        @Implementation
        protected static int glGetUniformLocation(int program, String name) {
            names.add(name);
            return names.size() - 1;
        }

        @Implementation
        protected static void glUniform2f(int location, float x, float y) {
            values.put(names.get(location), new float[]{x, y});
        }

        @Implementation
        protected static void glUniform1i(int location, int x) {
            // The int is stored as a float so every uniform can be compared by assertUniform
            // alike.
            values.put(names.get(location), new float[]{x});
        }

        @Implementation
        protected static void glUniform1f(int location, float x) {
            values.put(names.get(location), new float[]{x});
        }

        @Implementation
        protected static void glUniformMatrix4fv(int location, int count, boolean transpose, FloatBuffer value) {
            // Reads 16 floats from the buffer's current position, one 4x4 matrix; count and
            // transpose are ignored.
            float[] matrix = new float[16];
            value.get(matrix);
            values.put(names.get(location), matrix);
        }
    }

    private static void assertUniform(String name, float... expected) {
        // A name that was never written gives null here, and the array assertion fails.
        assertArrayEquals(name, expected, Uniforms.values.get(name), 1e-5f);
    }

    @Test
    public void distortionSwapsAndFlipsItsCentresOnEachCallAndCopiesTheResult() {
        // Each swapCenters call swaps a centre's x and y and then flips y to 1 - y: (0.3, 0.4)
        // becomes (0.4, 0.3), then (0.4, 0.7), and (0.6, 0.2) becomes (0.2, 0.4).
        DistortionFilter filter = new DistortionFilter(0.3f, 0.4f, 0.1f, 1f, 0.6f, 0.2f, 0.1f, 1f);
        filter.swapCenters();
        filter.applyUniforms();
        assertUniform("lcenter", 0.4f, 0.7f);
        assertUniform("rcenter", 0.2f, 0.4f);

        // A second swap starts from the current state: (0.4, 0.7) becomes (0.7, 0.4), then (0.7,
        // 0.6). The copy carries this swapped state.
        filter.swapCenters();
        filter.copy().applyUniforms();
        assertUniform("lcenter", 0.7f, 0.6f);
        assertEquals("distortion", filter.getName());
    }

    @Test
    public void faceWarpInitFlipsTheCallersCentreButACopyFlipsItsOwn() {
        PointF centre = new PointF(0.2f, 0.3f);
        FaceWarpFilter filter = new FaceWarpFilter(1f, centre, 0.1f, 1f, 0f, 0f, true);
        filter.needFlip = true;
        // init flips the caller's own PointF: y goes from 0.3 to 1 - 0.3 = 0.7. The filter
        // therefore holds the object it was given.
        filter.init();
        assertEquals(0.7f, centre.y, 1e-5f);
        filter.applyUniforms();
        assertUniform("flip", 0f);

        FaceWarpFilter copy = (FaceWarpFilter) filter.copy();
        copy.needFlip = true;
        // The copy's init leaves the caller's point at 0.7 and its uniform shows (0.2, 0.3), so
        // the copy flipped a centre of its own, starting from 0.7.
        copy.init();
        assertEquals(0.7f, centre.y, 1e-5f);
        copy.applyUniforms();
        assertUniform("center", 0.2f, 0.3f);

        // A second init on the original flips again, from 0.7 back to 0.3; the flip happens on
        // every init, not just the first.
        filter.init();
        assertEquals(0.3f, centre.y, 1e-5f);
    }

    private static ArrayList<StickerItem> oneSticker() {
        // A 4 by 2 bitmap as the single frame of the single sticker.
        TextureFrame frame = new TextureFrame(Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888));
        return new ArrayList<>(Collections.singletonList(
                new StickerItem(2, new ArrayList<>(Collections.singletonList(frame)), 1, false, new PointF(0.5f, 0.25f), new PointF(0.1f, 0.2f))));
    }

    @Test
    public void stickerRotationFollowsTheFlagInACopyAndAfterItIsTurnedOff() {
        StickerFilter filter = new StickerFilter(oneSticker());
        filter.onSizeChanged(1080, 1920);
        filter.copy().applyUniforms();
        // A copy taken before setRotated writes a rotation of 0.
        assertUniform("rotate", 0f);

        filter.setRotated(true);
        filter.applyUniforms();
        // When rotated, the angle is a quarter turn, pi / 2 radians.
        assertUniform("rotate", (float) (Math.PI / 2));
        filter.setRotated(false);
        filter.applyUniforms();
        assertUniform("rotate", 0f);
    }

    @Test
    public void stickerMatrixCopyDrawsWithTheOriginalsMatrix() {
        StickerMatrixFilter filter = new StickerMatrixFilter(oneSticker());
        filter.applyUniforms();
        // The matrix array from the original's draw; the copy's write below replaces the map entry
        // but not this array.
        float[] original = Uniforms.values.get("sticker2Matrix");
        filter.copy().applyUniforms();
        assertArrayEquals(original, Uniforms.values.get("sticker2Matrix"), 1e-5f);
    }

    @Test
    public void stickerCopyOwnsItsStickersSoReleasingItKeepsTheOriginals() {
        TextureFrame frame = new TextureFrame(Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888));
        ArrayList<StickerItem> stickers = new ArrayList<>(Collections.singletonList(
                new StickerItem(2, new ArrayList<>(Collections.singletonList(frame)), 1, false, new PointF(1f, 1f), new PointF())));
        StickerFilter filter = new StickerFilter(stickers);
        filter.init();
        // init gives the shared frame a texture id; -1 is the unset value checked below.
        assertNotEquals(-1, frame.getTextureId());

        BaseFilter copy = filter.copy();
        copy.init();
        copy.releaseStickers();
        // The copy's release leaves the original's frame id in place, so the copy must hold its
        // own sticker objects.
        assertNotEquals(-1, frame.getTextureId());

        filter.releaseStickers();
        assertEquals(-1, frame.getTextureId());
    }
}

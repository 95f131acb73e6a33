/*
 * Tests collage layout: the preview size, the cell rectangles that getCollageRects places in an
 * output size, and RecordInfo's check that a set of rectangles fits the output. plan() builds a
 * RecordInfo with one command per rectangle, named coll0.mp4, coll1.mp4 and so on. The expected
 * rectangles show each picture keeping its aspect ratio, fitted to its cell's width and centred in
 * the cell vertically.
 */
package com.b360.android.engine.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.b360.android.engine.video.model.CollageCommand;
import com.b360.android.engine.video.model.RecordInfo;
import com.b360.android.engine.video.model.Rotation;
import com.b360.android.engine.video.model.VideoSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollageLayoutTest {

    private static RecordInfo plan(VideoSize size, Rect... rects) {
        RecordInfo info = new RecordInfo();
        info.outSize = size;
        for (int i = 0; i < rects.length; i++) {
            info.commands.add(new CollageCommand("coll" + i + ".mp4", null, rects[i], Rotation.CW_0, false));
        }
        return info;
    }

    @Test
    public void gridsOf1_2_4And16CellsPlaceThePictureInEachCell() {
        VideoSize portrait = VideoUtils.getPreviewSize(Rotation.CW_90, false);
        assertEquals("720x960", portrait.toString());

        Rect[] one = VideoUtils.getCollageRects(new VideoSize(720, 1280), 1, 1, 0.75f, Rotation.CW_0);
        // Width 720 at ratio 0.75 gives height 960, centred in 1280: (1280 - 960) / 2 = 160, so it
        // spans 160 to 1120.
        assertEquals(new Rect(0, 160, 720, 1120), one[0]);

        VideoSize two = new VideoSize(1440, 1280);
        Rect[] pair = VideoUtils.getCollageRects(two, 2, 1, 1f, Rotation.CW_0);
        // Two cells of 720 by 1280 at ratio 1 give 720 by 720 squares; (1280 - 720) / 2 = 280, and
        // the second square starts at x 720.
        assertEquals(new Rect(720, 280, 1440, 1000), pair[1]);
        assertTrue(plan(two, pair).checkCoordinateIntegrity());

        Rect[] four = VideoUtils.getCollageRects(new VideoSize(720, 1280), 2, 2, 0.75f, Rotation.CW_180);
        // Cells of 360 by 640 at ratio 0.75 give 360 by 480, offset (640 - 480) / 2 = 80; cell 3
        // starts at (360, 640), so it spans 720 to 1200.
        assertEquals(new Rect(360, 720, 720, 1200), four[3]);

        VideoSize wide = VideoUtils.getPreviewSize(Rotation.CW_0, true);
        Rect[] sixteen = VideoUtils.getCollageRects(wide, 4, 4, 0.5625f, Rotation.CW_90);
        assertEquals(16, sixteen.length);
        // The last cell implies 320 by 180 cells, which ratio 0.5625 fills exactly, with no
        // offset.
        assertEquals(new Rect(960, 540, 1280, 720), sixteen[15]);
        assertTrue(plan(wide, sixteen).checkCoordinateIntegrity());
    }

    /**
     * Only the last statement may throw IllegalArgumentException; a failed assertFalse before it
     * throws AssertionError, and the test fails.
     */
    @Test(expected = IllegalArgumentException.class)
    public void badGridsAndBadCellsAreRejected() {
        VideoSize size = new VideoSize(720, 1280);
        assertFalse(plan(size).checkCoordinateIntegrity());
        // The two rectangles overlap between y 600 and 700.
        assertFalse(plan(size, new Rect(0, 0, 720, 700), new Rect(0, 600, 720, 1280)).checkCoordinateIntegrity());
        // 800 is wider than the 720-wide output.
        assertFalse(plan(size, new Rect(0, 0, 800, 1280)).checkCoordinateIntegrity());
        assertFalse(plan(size, new Rect(0, 0, 0, 1280)).checkCoordinateIntegrity());
        // A grid with zero columns is rejected.
        VideoUtils.getCollageRects(size, 0, 2, 1f, Rotation.CW_0);
    }
}

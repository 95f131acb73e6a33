/*
 * Smooth-scrolls a list run by a LinearLayoutManager to an adapter position. It moves along the
 * manager's orientation, backward when the target lies before the first visible item and forward
 * otherwise. It scrolls at a fixed physical speed and stops with the target lined up at the start
 * edge.
 */
package com.b360.base.ui.flexibleadapter.common;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.util.DisplayMetrics;

class PositionSmoothScroller extends LinearSmoothScroller {

    private LinearLayoutManager layoutManager;

    /**
     * One vector instance is reused by every computeScrollVectorForPosition call, and its contents
     * are overwritten each time.
     */
    private PointF vector = new PointF(0, 0);
    
    public PositionSmoothScroller(Context context, LinearLayoutManager layoutMgr) {
        super(context);
        layoutManager = layoutMgr;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {

        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        // A target at or after the first visible item scrolls forward (+1). For example, with item
        // 10 first visible, target 4 gives -1.
        int scrollDirection = targetPosition < firstVisibleItemPosition ? -1 : 1;

        if (layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL) {
            vector.set(scrollDirection, 0);
        } else {
            vector.set(0, scrollDirection);
        }
        return vector;
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // Milliseconds per pixel, giving 100 ms per inch on any screen. At 320 dpi each pixel
        // takes 100/320 = 0.3125 ms.
        return 100f / displayMetrics.densityDpi;
    }

    @Override
    protected int getVerticalSnapPreference() {
        // SNAP_TO_START aligns the target's leading edge with the list's leading edge on both
        // axes.
        return SNAP_TO_START;
    }

    @Override
    protected int getHorizontalSnapPreference() {
        return SNAP_TO_START;
    }
}

/*
 * A LinearLayoutManager whose smooth scrolls estimate the pixel distance to the target, derive a
 * duration from it, and then center the target item instead of aligning it to an edge.
 * smoothScrollToPosition works out the distance and hands it, with the constructor's fallback
 * duration, to the inner scroller, which spreads the time linearly over that distance.
 * scrollToPositionWithOffset also notifies an optional listener after the jump.
 */
package com.cysavan.android.gpulumera.ui;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class HLinearLayoutManager extends LinearLayoutManager {

    /**
     * Duration in ms used when the estimated distance is 10000 pixels or more.
     */
    private final int fallbackDuration;
    private Context context;
    private ScrollListener listener;

    public HLinearLayoutManager(Context context, int fallbackDuration) {
        super(context);
        this.context = context;
        this.fallbackDuration = fallbackDuration;
    }

    public HLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int fallbackDuration) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        this.fallbackDuration = fallbackDuration;
    }

    public HLinearLayoutManager(Context context, int orientation, boolean reverseLayout, int fallbackDuration) {
        super(context, orientation, reverseLayout);
        this.context = context;
        this.fallbackDuration = fallbackDuration;
    }

    /**
     * this method will smooth scroll to a given position.
     * If the distance is below 10000 then the scroll duration will be calculated depending on the velocity,
     * otherwise it will always take the given fallbackDuration.
     */
    @Override
    public void smoothScrollToPosition(final RecyclerView recyclerView, RecyclerView.State state, int position) {
        // The distance stays zero when there are no children, and the scroller then uses the
        // default per-pixel timing.
        int distance = 0;
        View currentView = recyclerView.getChildAt(0);
        if (currentView != null) {
            final int currentPosition = findFirstVisibleItemPosition();
            // The distance is estimated as child width times the item gap, counted from two past
            // the first visible position. Example: width 200, first visible 5 and target 9 give
            // |200 * (5 + 2 - 9)| = 400 px. When the target is exactly two past, the child's y
            // offset is used instead.
            distance = Math.abs(currentView.getWidth() * (currentPosition + 2 - position));
            if (distance == 0) {
                distance = (int) Math.abs(currentView.getY());
            }
        }
        final RecyclerView.SmoothScroller smoothScroller = new SpeedSmoothScroller(recyclerView.getContext(), distance, fallbackDuration);
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    @Override
    public void scrollToPositionWithOffset(int position, int offset) {
        super.scrollToPositionWithOffset(position, offset);
        if (listener != null) {
            listener.onScrolled();
        }
    }

    public interface ScrollListener {
        void onScrolled();
    }

    private class SpeedSmoothScroller extends LinearSmoothScroller {
        private final float distance;
        private final float duration;

        public SpeedSmoothScroller(Context context, int distance, int fallbackDuration) {
            super(context);
            this.distance = distance;
            // minimum duration of 100ms for short distances
            float currentDuration = 100;
            // calculateSpeedPerPixel returns milliseconds per pixel, so this product is the time
            // in ms for the whole distance, truncated to an int.
            float speed = (int) (calculateSpeedPerPixel(context.getResources().getDisplayMetrics()) * Math.abs(distance));
            // Short distances use this speed-based time but never less than 100 ms: a computed 60
            // ms stays at 100.
            if (distance < 10000) {
                if (speed >= 100) {
                    currentDuration = speed;
                }
            } else {
                currentDuration = fallbackDuration;
            }
            duration = currentDuration;
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return HLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        /**
         * Example: with distance 400 and duration 250, a dx of 200 takes 125 ms. Because distance
         * is a float, dx / distance is not truncated to an integer.
         */
        @Override
        protected int calculateTimeForScrolling(int dx) {
            // Time scales linearly with dx over the whole distance; with no distance to scale by,
            // the default speed applies.
            return distance == 0 ? super.calculateTimeForScrolling(dx) : (int) ((dx / distance) * duration);
        }

        /**
         * Returns the shift that puts the view's center on the box's center: a box of 0..1000 and
         * a view of 100..300 give 500 - 200 = 300. snapPreference is ignored.
         */
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            //center align
            return (boxEnd-boxStart)/2+boxStart - ((viewEnd-viewStart)/2+viewStart);
        }
    }
}

/*
 * Checks where smooth scrolling stops. list() attaches a 300 by 300 RecyclerView of 50 fixed 100
 * px items to a started activity and idles the looper so the first layout runs. settle() advances
 * the main looper clock by five seconds so the scroll animation can finish. One test uses
 * HLinearLayoutManager, the other a PositionSmoothScroller started on a LinearLayoutManager, and
 * each asserts the target's final position.
 */
package com.b360.base.ui.flexibleadapter.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cysavan.android.gpulumera.ui.HLinearLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ListScrollTest {

    /** A 300 x 300 list of 50 items, 100 px each, attached to a window. */
    private RecyclerView list(LinearLayoutManager layoutManager) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(layoutManager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                // Fixed 100 by 100 items make the expected offsets exact: three items fill the 300
                // px list.
                item.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(item) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 50;
            }
        });
        activity.setContentView(list, new FrameLayout.LayoutParams(300, 300));
        // Runs the pending layout, so the list has children before any scroll starts.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static void settle() {
        // Moves the clock forward as well as running queued work, so time-based scroll animations
        // reach their end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void horizontalManagerCentresTheTargetItem() {
        HLinearLayoutManager manager = new HLinearLayoutManager(RuntimeEnvironment.getApplication(), LinearLayoutManager.HORIZONTAL, false, 500);
        RecyclerView list = list(manager);
        list.smoothScrollToPosition(20);
        settle();
        View target = manager.findViewByPosition(20);
        // Left edge 100 is (300 - 100) / 2, so item 20 sits in the middle of the 300 px width.
        assertEquals(100, target.getLeft());
    }

    @Test
    public void positionScrollerBringsTheTargetToTheTop() {
        LinearLayoutManager manager = new LinearLayoutManager(RuntimeEnvironment.getApplication());
        RecyclerView list = list(manager);
        PositionSmoothScroller scroller = new PositionSmoothScroller(list.getContext(), manager);
        scroller.setTargetPosition(30);
        manager.startSmoothScroll(scroller);
        settle();
        assertEquals(30, manager.findFirstCompletelyVisibleItemPosition());
        // The target is the first fully visible item, with its top edge at the list's top.
        assertEquals(0, manager.findViewByPosition(30).getTop());
    }
}

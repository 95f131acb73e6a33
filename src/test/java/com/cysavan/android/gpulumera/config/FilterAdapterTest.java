package com.cysavan.android.gpulumera.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.b360.android.filter.ui.listener.FilterItemListener;
import com.b360.base.context.BaseContext;
import com.camera.xiami.pro.R;
import com.cysavan.android.gpulumera.control.FilterController;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilterAdapterTest {
    private final List<String> heard = new ArrayList<>();

    @After
    public void forget() {
        FilterController.unregister(RuntimeEnvironment.getApplication());
    }

    /** The strip as a panel shows it: 100 px items in a horizontal list on screen. */
    private RecyclerView strip(FilterController controller) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseContext baseContext = BaseContext.getInstance(activity);
        FilterAdapter adapter = new FilterAdapter(controller, baseContext, 100, false);
        adapter.setup(controller, baseContext, true);
        adapter.init();
        adapter.setItemListener(new FilterItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                heard.add("click " + position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                heard.add("long " + position);
            }

            @Override
            public void onItemSelected(int position) {
            }
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
        activity.setContentView(list, new FrameLayout.LayoutParams(1000, 300));
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static String row(RecyclerView list, int position) {
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        TextView name = item.findViewById(R.id.filter_name);
        if (name == null)
            return "toggle";
        boolean selected = item.findViewById(R.id.filter_selection).getVisibility() == View.VISIBLE;
        boolean favorite = item.findViewById(R.id.filter_favorite).getVisibility() == View.VISIBLE;
        return name.getText() + (selected ? "*" : "") + (favorite ? "+" : "");
    }

    private static String rows(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            text.append(i == 0 ? "" : " ").append(row(list, i));
        return text.toString();
    }

    @Test
    public void listsTheCategoryAndATapMovesTheHighlightAndTellsTheListener() {
        FilterController controller = FilterController.getInstance(RuntimeEnvironment.getApplication());
        RecyclerView list = strip(controller);
        assertEquals("Original* Mono Sepia Vintage", rows(list));

        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("[click 2]", heard.toString());
        assertEquals("Original Mono Sepia* Vintage", rows(list));
    }

    @Test
    public void aLongTapAddsAndRemovesAFavouriteRowAboveTheFilters() {
        FilterController controller = FilterController.getInstance(RuntimeEnvironment.getApplication());
        RecyclerView list = strip(controller);

        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        assertTrue(controller.getFilters(0).get(1).isFavorite());
        assertTrue(rows(list).startsWith("Mono+ toggle Original* Mono"));

        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        assertFalse(controller.getFilters(0).get(1).isFavorite());
        assertEquals("Original* Mono Sepia Vintage", rows(list));
        assertEquals("[long 1, long 0]", heard.toString());
    }
}

package com.cysavan.android.gpulumera.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b360.android.filter.model.FilterItem;
import com.camera.xiami.pro.R;
import com.cysavan.android.gpulumera.config.base.BaseFragment;
import com.cysavan.android.gpulumera.control.FilterController;

import java.util.List;

/**
 * The series panel: the filter series of the catalogue (classic, selfie, unique), one row each.
 * A tap puts the first filter of that series on the preview and closes the panel.
 */
public class SeriesFragment extends BaseFragment {

    public interface SeriesUpdateListener {
        void onResult(boolean isUpdate);

        void onError(String message);
    }

    private static final int[] SERIES_NAMES = {R.string.series_classic, R.string.series_selfie, R.string.series_unique};

    /**
     * The series have news the user has not opened yet.
     */
    public static boolean hasUpdate;

    private LinearLayout list;

    /**
     * Reads whether the series have news ("seriesUpdate"; new until the panel is first opened)
     * and reports it.
     */
    public static void checkUpdate(Context context, SharedPreferences prefs, SeriesUpdateListener listener) {
        try {
            hasUpdate = prefs.getBoolean("seriesUpdate", true);
            listener.onResult(hasUpdate);
        } catch (RuntimeException e) {
            listener.onError(String.valueOf(e.getMessage()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = (LinearLayout) inflater.inflate(R.layout.fragment_series, container, false);
        refresh();
        return list;
    }

    /**
     * Lists the series again from the catalogue.
     */
    public void refresh() {
        if (list == null || getContext() == null) {
            return;
        }
        list.removeAllViews();
        final FilterController controller = FilterController.getInstance(getContext());
        for (int category = 0; category < SERIES_NAMES.length; category++) {
            final List<FilterItem> filters = controller.getFilters(category);
            if (filters.isEmpty()) {
                continue;
            }
            TextView row = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_series, list, false);
            row.setText(SERIES_NAMES[category]);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.setFilter(filters.get(0));
                    cancel();
                }
            });
            list.addView(row);
        }
    }

    /**
     * Closes the panel.
     */
    public void cancel() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}

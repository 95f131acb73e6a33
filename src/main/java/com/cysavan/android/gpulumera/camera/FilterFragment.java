package com.cysavan.android.gpulumera.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.b360.android.engine.video.record.VideoRecorder;
import com.b360.android.filter.model.BeautyFilter;
import com.b360.android.filter.model.FilterItem;
import com.b360.android.filter.ui.listener.FilterItemListener;
import com.camera.xiami.pro.R;
import com.cysavan.android.gpulumera.config.AppLayoutHelper;
import com.cysavan.android.gpulumera.config.FilterAdapter;
import com.cysavan.android.gpulumera.config.base.BaseFragment;
import com.cysavan.android.gpulumera.control.FilterController;
import com.cysavan.android.gpulumera.ui.HLinearLayoutManager;

/**
 * The filter panel: a strip of the catalogue's filters (FilterAdapter) that slides up over the
 * bottom of the preview. A tap puts a filter on the preview, a long tap adds or removes a
 * favourite; the panel slides down again on close().
 */
public class FilterFragment extends BaseFragment {

    private static final long SLIDE_DURATION = 250L;

    private FilterController filterController;
    private BeautyFilter beautyFilter;
    private float intensity;
    private RecyclerView filterList;
    private FilterAdapter adapter;
    private View panel;
    private RelativeLayout previewLayout;
    private boolean animating, closing;

    public void setFilterController(FilterController filterController) {
        this.filterController = filterController;
    }

    public void setBeautyFilter(BeautyFilter beautyFilter) {
        this.beautyFilter = beautyFilter;
    }

    /**
     * The level a filter picked here is drawn with; 0 keeps each filter's own level.
     */
    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    /**
     * The preview the panel opens over.
     */
    public void setPreviewLayout(RelativeLayout previewLayout) {
        this.previewLayout = previewLayout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        panel = inflater.inflate(R.layout.fragment_filter, container, false);
        filterList = (RecyclerView) panel.findViewById(R.id.filterList);
        return panel;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppLayoutHelper layoutHelper = AppLayoutHelper.getInstance(getContext());
        adapter = new FilterAdapter(filterController, layoutHelper,
                getResources().getDimensionPixelSize(R.dimen.filter_item_size), false);
        adapter.setup(filterController, layoutHelper, true);
        adapter.init();
        adapter.setTextColor(Color.WHITE);
        adapter.setItemListener(new FilterItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                FilterItem item = adapter.getFilterAt(position);
                if (item != null && !isRecording()) {
                    if (intensity > 0) {
                        filterController.setLevel(intensity);
                    }
                    filterController.setFilter(item);
                    if (beautyFilter != null) {
                        filterController.setBeautyFilter(beautyFilter);
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }

            @Override
            public void onItemSelected(int position) {
            }
        });
        filterList.setLayoutManager(new HLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false, 300));
        filterList.setAdapter(adapter);
        slide(true);
        if (readyListener != null) {
            readyListener.onReady();
        }
    }

    private void slide(final boolean open) {
        animating = true;
        if (panelAnimationListener != null) {
            if (open) {
                panelAnimationListener.onOpenStart();
            } else {
                panelAnimationListener.onCloseStart();
            }
        }
        float height = getResources().getDimension(R.dimen.filter_panel_height);
        panel.setTranslationY(open ? height : 0f);
        panel.animate().translationY(open ? 0f : height).setDuration(SLIDE_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = false;
                        if (open) {
                            if (panelAnimationListener != null) {
                                panelAnimationListener.onOpenEnd();
                            }
                        } else {
                            dismiss();
                        }
                    }
                }).start();
    }

    /**
     * Slides the panel down and removes it.
     */
    public void close() {
        if (closing || panel == null) {
            return;
        }
        closing = true;
        slide(false);
    }

    private void dismiss() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
        if (panelAnimationListener != null) {
            panelAnimationListener.onCloseEnd();
        }
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * Busy sliding: a tap on the preview is kept from the screen meanwhile.
     */
    public boolean isActive() {
        return animating;
    }

    /**
     * A tap on the preview outside the panel closes it.
     */
    public void deactivate() {
        close();
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * The screen is recording and not paused; filters are not changed meanwhile (the screen opens
     * the panel during a paused recording).
     */
    public boolean isRecording() {
        VideoRecorder recorder = getActivity() instanceof BaseCameraActivity ? ((BaseCameraActivity) getActivity()).videoRecorder : null;
        return recorder != null && recorder.isRecording() && !recorder.isPaused();
    }

    /**
     * Stops the strip where it is, before a capture or a change of picture mode.
     */
    public void reset() {
        if (filterList != null) {
            filterList.stopScroll();
        }
    }

    /**
     * Highlights the filter with this id, scrolling the strip to it when asked.
     */
    public void selectFilter(int filterId, boolean scroll) {
        if (adapter == null) {
            return;
        }
        for (int position = 0; position < adapter.getItemCount(); position++) {
            FilterItem item = adapter.getFilterAt(position);
            if (item != null && item.getFilterId() == filterId && !adapter.isCategoryPosition(position)) {
                adapter.setSelectedPosition(position);
                if (scroll) {
                    filterList.smoothScrollToPosition(position);
                }
                return;
            }
        }
    }

    /**
     * Shows the controller's current filter in the strip.
     */
    public void applyState(boolean changed, boolean animate) {
        if (filterController != null && filterController.getCurrentFilter() != null) {
            selectFilter(filterController.getCurrentFilter().getFilterId(), changed && animate);
        }
    }

    /**
     * Turns the strip's items upright for the device orientation.
     */
    public void animateTo(int degrees, int duration) {
        if (filterList == null) {
            return;
        }
        for (int i = 0; i < filterList.getChildCount(); i++) {
            filterList.getChildAt(i).animate().rotation(degrees).setDuration(duration).start();
        }
    }

    /**
     * Over the full-screen preview the panel lets it show through; below a 4:3 or square one it is
     * solid.
     */
    public void setPictureMode(BaseCameraActivity.PictureMode mode) {
        if (panel != null) {
            panel.setBackgroundColor(mode == BaseCameraActivity.PictureMode.PIC_FULL ? 0x66000000 : Color.BLACK);
        }
    }
}

package com.b360.android.filter.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.b360.android.filter.manager.FilterManager;
import com.b360.android.filter.ui.listener.FilterItemListener;
import com.b360.base.context.BaseContext;

/**
 * A strip of filters over a FilterManager, one row of itemSize pixels along the strip (vertical or
 * horizontal). Subclasses make and bind their rows and handle the touches; the shared selection
 * drawable takes the colour of the selected filter through selectionShape.
 */
public abstract class BaseFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected FilterManager filterManager;
    protected BaseContext baseContext;
    protected final GradientDrawable selectionShape = new GradientDrawable();
    protected final Drawable selectionDrawable = selectionShape;
    protected final int itemSize;
    private final boolean isVertical;
    private boolean showLabel;

    public BaseFilterAdapter(FilterManager manager, BaseContext context, int capsuleSize, boolean isVertical) {
        filterManager = manager;
        baseContext = context;
        itemSize = capsuleSize;
        this.isVertical = isVertical;
        selectionShape.setCornerRadius(capsuleSize / 8f);
    }

    public void setup(FilterManager manager, BaseContext context, boolean showLabel) {
        filterManager = manager;
        baseContext = context;
        this.showLabel = showLabel;
    }

    /** Reads the strip's lists from the manager again: setup once more with the same manager, context and label. */
    protected void refreshFilters() {
        setup(filterManager, baseContext, showLabel);
    }

    public abstract boolean isSortable();

    public abstract void setItemListener(FilterItemListener listener);

    protected abstract FilterTouchListener getTouchListener();

    /** A row of a kind the subclass does not make: an empty cell of itemSize along the strip. */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cell = new View(parent.getContext());
        cell.setLayoutParams(isVertical ? new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemSize)
                : new RecyclerView.LayoutParams(itemSize, ViewGroup.LayoutParams.MATCH_PARENT));
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    /** The empty cell shows nothing. */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }
}

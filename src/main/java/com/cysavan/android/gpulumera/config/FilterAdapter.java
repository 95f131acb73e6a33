/*
 * A RecyclerView adapter for the filter picker. When favorites exist, their rows come first, then
 * one eye toggle row (view type 5), then every filter; otherwise only the filters are listed. It
 * keeps a single selectedPosition in adapter coordinates and redraws the old and new rows with
 * notifyItemChanged. A long press adds or removes a favorite and shifts the selection by the rows
 * inserted or removed. The FilterManager move listener installed in setup steps the selection
 * forward or back and tells selectListener.
 */
package com.cysavan.android.gpulumera.config;

import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.b360.android.filter.manager.FilterManager;
import com.b360.android.filter.manager.action.FilterNavigator;
import com.b360.android.filter.model.FilterItem;
import com.b360.android.filter.ui.BaseFilterAdapter;
import com.b360.android.filter.ui.FilterTouchListener;
import com.b360.android.filter.ui.listener.FilterItemListener;
import com.b360.base.context.BaseContext;
import com.b360.base.util.log.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.camera.xiami.pro.R;
import com.cysavan.android.gpulumera.control.FilterController;

import java.util.ArrayList;

public class FilterAdapter extends BaseFilterAdapter {
    private OnSelectListener selectListener;
    private ArrayList<FilterItem> filters, categories;
    /**
     * selectedPosition counts favorite rows and the toggle row. A thumbSize of -1 leaves toggle
     * rows at their layout size.
     */
    private int textColor, selectedPosition = 0, thumbSize = -1;
    private boolean useLightIcon = false;

    public interface OnSelectListener {
        void onSelect();
    }

    private FilterItemListener itemListener;

    /**
     * The touch handler given to every filter row. It forwards events to itemListener and also
     * keeps favorites and selection up to date itself.
     */
    private FilterTouchListener touchListener = new FilterTouchListener() {
        @Override
        public void onItemClick(View view, int position) {
            // The selection is updated before itemListener is called, so getSelectedPosition
            // already returns the pressed row.
            setSelectedPosition(position);
            if(itemListener != null)
                itemListener.onItemClick(view, position);
        }

        @Override
        public FilterItem onItemLongClick(View view, int position) {
            if(itemListener != null)
                itemListener.onItemLongClick(view, position);

            FilterItem item = getFilterAt(position);
            if(item != null) {
                // preserve is true when the item is not yet a favorite, so the press adds it;
                // otherwise the press removes it.
                boolean preserve = !item.isFavorite();
                int positionOfFilter = -1;
                int positionOfCategory = position;
                // A press on a favorite row also locates the same filter in the main list so its
                // mark can be redrawn. A press on a main row locates its favorite row instead, or
                // -1 if it has none.
                if(isCategoryPosition(position))
                    positionOfFilter = positionOfFilter(item);
                else
                    positionOfCategory = positionOfCategory(item);

                if(!preserve) {
                    if(positionOfFilter >= 0)
                        notifyItemChanged(positionOfFilter);
                    filterManager.removeFavorite(item);
                    refreshFilters(); // hasCategories() below must see the list after the removal
                    if(hasCategories()) {
                        if(positionOfCategory >= 0) {
                            // Rows after the removed favorite move up by one, so a selection at or
                            // past it moves back one. With 3 favorites and the selection at 5,
                            // removing favorite 1 leaves the selection at 4.
                            notifyItemRemoved(positionOfCategory);
                            if(positionOfCategory <= selectedPosition)
                                selectedPosition--;
                        }
                    }
                    else {
                        // The last favorite is gone, taking its row and the toggle row (positions
                        // 0 and 1) with it. A selection at 7 becomes 5, and one on the favorite
                        // itself is clamped from -2 back to 0.
                        if(positionOfCategory <= selectedPosition) {
                            selectedPosition -= 2;
                            if(selectedPosition < 0)
                                selectedPosition = 0;
                        }
                        notifyItemRangeRemoved(0, 2);
                    }
                }
                else {
                    if(hasCategories()) {
                        filterManager.addFavorite(item);
                        // The new favorite row is announced at index categories.size(), and a
                        // selection at or after that index moves down one.
                        notifyItemInserted(categories.size());
                        if(categories.size() <= selectedPosition)
                            selectedPosition++;
                    }
                    else {
                        // The first favorite adds both its own row and the toggle row at positions
                        // 0 and 1, so the selection moves down two, for example from 4 to 6.
                        filterManager.addFavorite(item);
                        notifyItemRangeInserted(0, 2);
                        selectedPosition += 2;
                    }
                }
                refreshFilters();
            }
            return item;
        }


        @Override
        public boolean isCategoryItem(int position) {
            // Before answering, this also reports the position to itemListener as selected.
            if(itemListener != null)
                itemListener.onItemSelected(position);
            return isCategoryPosition(position);
        }

        @Override
        public int getStartOffset(int position) {
            return 0;
        }

        @Override
        public int getEndOffset(int position) {
            return 0;
        }

        @Override
        public void onItemMove(Integer from, Integer to) {
            if(itemListener != null)
                itemListener.onItemSelected(from);
        }
    };

    public FilterAdapter(FilterController filterController, BaseContext context, int capsuleSize, boolean isVertical) {
        super(filterController, context, capsuleSize, isVertical);
        init();
    }

    @Override
    public void setup(FilterManager manager, BaseContext context, boolean showLabel) {
        super.setup(manager, context, showLabel);
        // Sets the selection background to half opacity (127 of 255).
        selectionDrawable.setAlpha(127);
        // filters holds the list for category 0, and categories holds the favorites list.
        filters = filterManager.getFilters(0);
        categories = filterManager.getFilters(FilterManager.CATEGORY_FAVORITES);

        // isAutoSelect true steps forward and false steps back. Both the old and new rows are
        // redrawn, then selectListener is notified.
        filterManager.setMoveListener(new FilterManager.MoveListener () {
            @Override
            public void onMove(FilterNavigator.MoveType type, int position, int direction, boolean isAutoSelect) {
                int old = selectedPosition;
                if(isAutoSelect)
                    moveToNext(type);
                else
                    moveToPrevious(type);
                notifyItemChanged(old);
                notifyItemChanged(selectedPosition);
                onSelectionChanged();
            }
        });
    }

    @Override
    public boolean isSortable() {
        return false;
    }

    public void init() {
        selectInitialFilter();
    }

    public void setTextColor(@ColorInt int textColor) {
        this.textColor = textColor;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 1 inflates a filter row wired to this adapter's touch handler, and type 5 inflates
        // the toggle row. Any other type falls back to the base adapter, although getItemViewType
        // here returns only 1 or 5.
        if (viewType == 1) {
            holder = new FilterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false), baseContext, itemSize);
            ((FilterViewHolder) holder).setTouchListener(getTouchListener());
        }
        else if (viewType == 5) {
            holder = new ThumbnailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_category, parent, false));
            // Only a positive thumbSize resizes the row; the default -1 keeps the layout's size.
            if(thumbSize > 0)
                ((ThumbnailViewHolder) holder).applyLayout(thumbSize);
        }
        else
            holder = super.onCreateViewHolder(parent, viewType);
        return holder;
    }

    public void setUseLightIcon(boolean useLightIcon) {
        this.useLightIcon = useLightIcon;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 1) {
            if (holder instanceof FilterViewHolder) {
                bindFilterItem((FilterViewHolder)holder, getFilterAt(position), position);
            }
        }
        else if (holder.getItemViewType() == 5)
            bindToggleHolder((ThumbnailViewHolder) holder);
        else
            super.onBindViewHolder(holder, position);
    }

    protected void bindToggleHolder(ThumbnailViewHolder holder) {
        // A white eye when useLightIcon is set, grey otherwise. A later setUseLightIcon only
        // affects rows bound afterwards.
        holder.thumbnail.setImageResource(useLightIcon ? R.drawable.ic_eye_white : R.drawable.ic_eye_gray);
    }

    protected void bindFilterItem(FilterViewHolder holder, FilterItem item, int position) {
        if (item != null) {
            // The selected row takes the item's own colour for its selection shape and label.
            // Other rows use textColor, which stays 0 (fully transparent) until setTextColor is
            // called.
            if (selectedPosition == position) {
                selectionShape.setColor(item.getColor());
                holder.selectionView.setBackgroundDrawable(selectionDrawable);
                holder.selectionView.setVisibility(View.VISIBLE);
                holder.nameText.setTextColor(item.getColor());
            }
            else {
                holder.selectionView.setVisibility(View.GONE);
                holder.nameText.setTextColor(textColor);
            }

            if (item.isFavorite())
                holder.favoriteMark.setVisibility(View.VISIBLE);
            else
                holder.favoriteMark.setVisibility(View.GONE);

            if (item.hasBadge()) {
                holder.badgeImage.setImageResource(item.getBadgeResId());
                holder.badgeImage.setVisibility(View.VISIBLE);
            }
            else
                holder.badgeImage.setVisibility(View.GONE);

            // Loads the thumbnail by resource id, skipping the memory cache and caching only the
            // transformed result on disk, with the a_2 transformation applied.
            Glide.with(holder.thumbnailImage.getContext())
                    .load(item.getThumbnailResId())
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .bitmapTransform(new b.a.a.a.a_2(holder.thumbnailImage.getContext()))
                    .into(holder.thumbnailImage);
            holder.nameText.setText(item.getName());
        }
    }

    /**
     * With 3 favorites, position 3 is the toggle; with no favorites, every row has type 1.
     */
    @Override
    public int getItemViewType(int position) {
        // 5: toggle slot right after the category items, 1: filter item
        return hasCategories() && position == categories.size() ? 5 : 1;
    }

    public FilterItem getFilterAt(int position) {
        if (position >= 0) {
            // Filter rows start after the favorites and the toggle. With 3 favorites, position 4
            // maps to filters[0], while position 3 gives index -1 and so returns null.
            int filterIndex = position - (hasCategories() ? categories.size() + 1 : 0);
            if (position < categories.size())
                return categories.get(position);
            if (filterIndex >= 0 && filterIndex < filters.size())
                return filters.get(filterIndex);
        }
        return null;
    }

    public void setSelectedPosition(int position) {
        int old = selectedPosition;

        selectedPosition = position;
        notifyItemChanged(old);
        // Both the previous row and the new row are redrawn so only one shows the selection.
        notifyItemChanged(selectedPosition);
        Logger.trace();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public boolean isCategoryPosition(int position) {
        return hasCategories() && (position >= 0 && position < categories.size());
    }

    public void moveToNext(FilterNavigator.MoveType mode) {
        // Category moves jump between sections: from the last favorite to the first filter row,
        // and from anywhere else to row 0. With 3 favorites, 2 goes to 4 and 7 goes to 0.
        if(mode != null && mode == FilterNavigator.MoveType.MoveCategory) {
            if(hasCategories() && selectedPosition == categories.size() - 1)
                selectedPosition = categories.size() + 1;
            else
                selectedPosition = 0;
        }
        else {
            // Steps by one row, over the toggle, and wraps to 0 after the last row.
            selectedPosition ++;
            if (hasCategories() && selectedPosition == categories.size())
                selectedPosition++;
            // With 3 favorites and 10 filters there are 14 rows. A step from 2 lands on the toggle
            // at 3 and goes on to 4, and a step from 13 wraps to 0.
            if (filters != null && getItemCount() <= selectedPosition) // move to first row
                selectedPosition = 0;
        }
    }

    public void moveToPrevious(FilterNavigator.MoveType mode) {
        if(mode != null && mode == FilterNavigator.MoveType.MoveCategory) {
            // The reverse jump goes from the first filter row to the last favorite, and from
            // anywhere else to the last row. With 3 favorites and 10 filters, 4 goes to 2 and 0
            // goes to 13.
            if(hasCategories() && selectedPosition == categories.size() + 1)
                selectedPosition = categories.size() - 1;
            else
                selectedPosition = getItemCount() - 1;
        }
        else {
            // Steps back over the toggle, and wraps from row 0 to the last row.
            selectedPosition--;
            if (hasCategories() && selectedPosition == categories.size())
                selectedPosition--;
            // Stepping back from row 0 wraps to the last row, 13 in the same example.
            if (filters != null && selectedPosition < 0)
                selectedPosition = getItemCount() - 1;
        }
    }

    private boolean hasCategories() {
        // A favorites list that is null or empty counts as no categories, which removes both the
        // favorite rows and the toggle row.
        return categories != null && categories.size() > 0;
    }

    public void setThumbSize(int size) {
        thumbSize = size;
    }

    @Override
    public int getItemCount() {
        // Filters plus favorites, plus one toggle row when favorites exist. 10 filters and 3
        // favorites give 14.
        return (filters != null ? filters.size() : 0) + (categories != null ? categories.size() : 0) + (hasCategories() ? 1 : 0);
    }

    @Override
    public void setItemListener(FilterItemListener listener) {
        itemListener = listener;
    }

    @Override
    protected FilterTouchListener getTouchListener() {
        return touchListener;
    }

    private int positionOfFilter(FilterItem item) {
        int position = -1;
        if(filters != null) {
            position = filters.indexOf(item);
            // The main-list index is shifted past the favorite rows and the toggle. The method
            // returns -1 only when filters is null.
            position += hasCategories() ? categories.size() + 1 : 0;
        }
        return position;
    }

    private int positionOfCategory(FilterItem item) {
        return categories != null ? categories.indexOf(item) : -1;
    }

    public void onSelectionChanged() {
        if(selectListener != null)
            selectListener.onSelect();
    }

    private void selectInitialFilter() {
        if(filterManager != null) {
            FilterItem item = filterManager.getCurrentFilter();
            // Starts on the current filter's favorite row when the favorites category is selected,
            // and on its main-list row otherwise.
            if (filterManager.getSelectedCategoryId().equals(FilterManager.CATEGORY_FAVORITES))
                selectedPosition = positionOfCategory(item);
            else
                selectedPosition = positionOfFilter(item);
        }
    }

    public void setSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }
}

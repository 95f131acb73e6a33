package com.b360.android.filter.ui;

import android.view.View;

import com.b360.android.filter.model.FilterItem;

/**
 * What a filter strip does with the touches on its items: a tap, a long tap (which gives the item
 * it changed), and the rows' kind, offsets and moves for the strip's layout.
 */
public interface FilterTouchListener {
    void onItemClick(View view, int position);

    FilterItem onItemLongClick(View view, int position);

    boolean isCategoryItem(int position);

    int getStartOffset(int position);

    int getEndOffset(int position);

    void onItemMove(Integer from, Integer to);
}

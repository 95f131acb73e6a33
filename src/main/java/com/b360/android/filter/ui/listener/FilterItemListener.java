package com.b360.android.filter.ui.listener;

import android.view.View;

/**
 * Told of the taps on a filter strip's items and of the item a move or a check lands on.
 */
public interface FilterItemListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);

    void onItemSelected(int position);
}

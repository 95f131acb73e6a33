package com.b360.base.ui.flexibleadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.b360.base.ui.flexibleadapter.b.b_2;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the obfuscated copy of the FlexibleAdapter library's adapter: a RecyclerView
 * adapter over a fixed list of items, each row drawn by its item. An item's layout a() is its
 * view type; the first item of that layout makes the holder and each item binds its own row.
 */
public class FlexibleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<? extends b_2> items;

    public FlexibleAdapter(List<? extends b_2> items) {
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).a();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        for (b_2 item : items) {
            if (item.a() == viewType) {
                return item.createViewHolder(this, LayoutInflater.from(parent.getContext()), parent);
            }
        }
        throw new IllegalArgumentException("no item with layout " + viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        items.get(position).bindViewHolder(this, holder, position, Collections.emptyList());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

package com.b360.base.ui.flexibleadapter.b;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.b360.base.ui.flexibleadapter.FlexibleAdapter;

import java.util.List;

/**
 * Stand-in for the obfuscated copy of the FlexibleAdapter library's item base: one row of a
 * FlexibleAdapter list. a() is the row's layout (and view type); the item makes the holder for
 * that layout and binds its own data into it.
 */
public abstract class b_2<VH extends RecyclerView.ViewHolder> {

    public abstract int a();

    public abstract VH createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent);

    public abstract void bindViewHolder(FlexibleAdapter adapter, VH holder, int position, List payloads);
}

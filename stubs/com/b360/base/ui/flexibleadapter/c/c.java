package com.b360.base.ui.flexibleadapter.c;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.b360.base.ui.flexibleadapter.FlexibleAdapter;

/**
 * Stand-in for the obfuscated copy of the FlexibleAdapter library's item view holder: the holder
 * of one row; f() is the row's view.
 */
public class c extends RecyclerView.ViewHolder {

    public c(View view, FlexibleAdapter adapter) {
        super(view);
    }

    public View f() {
        return itemView;
    }
}

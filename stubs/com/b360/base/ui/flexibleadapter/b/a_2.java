package com.b360.base.ui.flexibleadapter.b;

import android.support.v7.widget.RecyclerView;

/**
 * Stand-in for the obfuscated copy of the FlexibleAdapter library's header item base: an item
 * whose three list behaviours (c, a, d) a header switches off. The stand-in adapter only shows
 * rows; it has none of those behaviours, so the switches have nothing to turn off.
 */
public abstract class a_2<VH extends RecyclerView.ViewHolder> extends b_2<VH> {

    public void c(boolean on) {
    }

    public void a(boolean on) {
    }

    public void d(boolean on) {
    }
}

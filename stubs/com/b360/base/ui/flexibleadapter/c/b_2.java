package com.b360.base.ui.flexibleadapter.c;

import android.view.View;

import com.b360.base.ui.flexibleadapter.FlexibleAdapter;

/**
 * Stand-in for the obfuscated copy of the FlexibleAdapter library's header view holder. The
 * stand-in list does not pin headers, so the sticky flag changes nothing.
 */
public class b_2 extends c {

    public b_2(View view, FlexibleAdapter adapter, boolean stickyHeader) {
        super(view, adapter);
    }
}

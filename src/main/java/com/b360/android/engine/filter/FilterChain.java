/*
 * Keeps one filter's passes in their drawing order in a list of its own, and frees every pass's
 * program together.
 */
package com.b360.android.engine.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The passes of one filter, in drawing order.
 */
public class FilterChain {
    private final List<BaseFilter> filters;

    public FilterChain(BaseFilter... filters) {
        // The passes are copied into a new list, so later changes to the passed array don't reach
        // the chain.
        this.filters = new ArrayList<>(Arrays.asList(filters));
    }

    public List<BaseFilter> getFilters() {
        return filters;
    }

    public void release() {
        for (BaseFilter filter : filters) {
            filter.releaseStickers();
        }
    }
}

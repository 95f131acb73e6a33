package com.b360.android.filter.manager.action;

/**
 * Steps through a list of filters, wrapping at both ends.
 */
public final class FilterNavigator {
    /** A move among the filters, or among the category (favourites) row. */
    public enum MoveType {MoveFilter, MoveCategory}

    private FilterNavigator() {
    }

    /** The index one step (direction +1 or -1) from index in a list of count, or -1 for an empty list. */
    public static int move(int index, int count, int direction) {
        if (count == 0) {
            return -1;
        }
        return ((index + direction) % count + count) % count;
    }
}

package com.b360.base.ui.flexibleadapter.b;

/**
 * Stand-in for the obfuscated copy of the FlexibleAdapter library's header marker: an item that
 * heads a section of the list.
 */
public interface f {
}

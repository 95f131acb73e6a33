package com.b360.base.ui.flexibleadapter.b;

/**
 * Stand-in for the obfuscated copy of the FlexibleAdapter library's section item: an item that
 * belongs under a header; c() is that header and a(f) sets it.
 */
public interface g {

    f c();

    void a(f header);
}

package com.b360.android.engine.base.render;

/**
 * How a captured bitmap is rendered through a filter chain.
 */
public enum RenderMode {
    NORMAL
}

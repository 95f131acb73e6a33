package com.b360.android.engine.filter;

/**
 * What the preview draws for the current filter: its passes and the values they are drawn with.
 */
public class ShaderProgram {
    private final FilterChain chain;
    private final FilterShader params;
    private Integer category;

    public ShaderProgram(FilterChain chain, FilterShader params) {
        this.chain = chain;
        this.params = params;
    }

    public FilterChain getChain() {
        return chain;
    }

    public FilterShader getParams() {
        return params;
    }

    /** The catalogue category of the filter drawn; null for none. */
    public Integer getCategory() {
        return category;
    }

    public ShaderProgram setCategory(Integer category) {
        this.category = category;
        return this;
    }

    /** Whether the drawn picture comes out turned; the passes here draw it as it is. */
    public boolean needsRotation() {
        return false;
    }
}

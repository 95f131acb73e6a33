package com.b360.android.engine.filter;

/**
 * What the preview draws for the current filter: its passes and the values they are drawn with.
 */
public class ShaderProgram {
    private final FilterChain chain;
    private final FilterShader params;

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
}

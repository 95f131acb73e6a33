package com.b360.android.engine.filter;

/**
 * The values a filter program is drawn with: the filter's name and level, the brightness
 * (0..100, 50 unchanged) and whether the output is cropped square. The values change in place
 * between draws, like uniforms.
 */
public class FilterShader {
    public final String name;
    public float level;
    public int brightness;
    public boolean square;

    public FilterShader(String name, float level, int brightness, boolean square) {
        this.name = name;
        this.level = level;
        this.brightness = brightness;
        this.square = square;
    }
}

package com.b360.base.color;

/**
 * Holds the accent color that views tint themselves with.
 */
public class ColorManager
{
    private final int color;

    public ColorManager(int color)
    {
        this.color = color;
    }

    public int getColor()
    {
        return color;
    }
}

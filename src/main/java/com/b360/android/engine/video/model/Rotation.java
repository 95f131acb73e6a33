package com.b360.android.engine.video.model;

/**
 * A clockwise turn of the device, in steps of 90 degrees.
 */
public enum Rotation {
    CW_0(0), CW_90(90), CW_180(180), CW_270(270);

    private final int degrees;

    Rotation(int degrees) {
        this.degrees = degrees;
    }

    public int getDegrees() {
        return degrees;
    }

    /** The nearest turn to any angle, e.g. 450 and 80 give CW_90, -90 gives CW_270. */
    public static Rotation fromDegrees(int degrees) {
        int normal = ((degrees % 360) + 360) % 360;
        return values()[((normal + 45) / 90) % 4];
    }

    /**
     * True for the sideways turns (90 and 270), where the sensor's landscape frame is upright, so
     * width and height are not swapped.
     */
    public static boolean isSquare(Rotation rotation) {
        return rotation == CW_90 || rotation == CW_270;
    }
}

package com.cysavan.android.gpulumera.util;

/**
 * Location helpers for photo metadata.
 */
public class LocationService {

    /**
     * Turns an EXIF GPS value, three rationals "deg/1,min/1,sec/100", into decimal degrees; e.g.
     * "37/1,33/1,5940/100" gives 37.5665. A malformed value throws NumberFormatException.
     */
    public static double convertToDegree(String dms) {
        String[] parts = dms.split(",", 3);
        if (parts.length != 3)
            throw new NumberFormatException("Not a degrees,minutes,seconds value: " + dms);
        return rational(parts[0]) + rational(parts[1]) / 60.0 + rational(parts[2]) / 3600.0;
    }

    private static double rational(String value) {
        String[] fraction = value.trim().split("/", 2);
        double numerator = Double.parseDouble(fraction[0]);
        return fraction.length == 2 ? numerator / Double.parseDouble(fraction[1]) : numerator;
    }
}

// Stands in for amulyakhare's ColorGenerator: the same key always gets the same colour of a small palette.
package com.amulyakhare.textdrawable.util;

public class ColorGenerator {
    public static final ColorGenerator MATERIAL = new ColorGenerator();

    private static final int[] COLORS = {0xFFE53935, 0xFFD81B60, 0xFF8E24AA, 0xFF3949AB, 0xFF1E88E5,
            0xFF00897B, 0xFF43A047, 0xFFF4511E, 0xFF6D4C41, 0xFF546E7A};

    private ColorGenerator() {}

    public int getColor(Object key) {
        return COLORS[Math.abs(key.hashCode() % COLORS.length)];
    }
}

/*
 * Rectangle used both for fractional widget positions and for resolved screen coordinates. It
 * rejects NaN or infinite parts and negative sizes, but allows negative x or y, which GuiLayout
 * checks for widget rects.
 */
package dev.priteto.core.gui;

public record GuiRect(double x, double y, double width, double height) {
    public GuiRect {
        if (!finite(x) || !finite(y) || !finite(width) || !finite(height))
            throw new IllegalArgumentException("Non-finite rect");
        if (width < 0 || height < 0) throw new IllegalArgumentException("Negative size");
    }

    private static boolean finite(double v) {
        return !Double.isNaN(v) && !Double.isInfinite(v);
    }
}

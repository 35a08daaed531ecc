/*
 * Converts a spec's fractional widget rects into absolute rectangles for a panel centred on the
 * screen. It validates the inputs first, then returns widget positions keyed by widget id.
 */
package dev.priteto.core.gui;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GuiLayout {
    private GuiLayout() {
    }

    public static Map<String, GuiRect> resolve(GuiSpec spec, int screenWidth, int screenHeight, double userScale) {
        if (screenWidth < 64 || screenHeight < 64 || !Double.isFinite(userScale)
                || userScale < .5 || userScale > 2.0)
            throw new IllegalArgumentException("Bad screen dimensions or scale");
        // The user scale is capped so that the panel fits with a 12-unit margin on each side. For
        // example, a 420x266 spec on a 640x360 screen at scale 2 gives min(2, 616/420 ≈ 1.467,
        // 336/266 ≈ 1.263) = 1.263, so the panel is about 530x336 at left ≈ 55, top = 12.
        double scale = Math.min(userScale, Math.min((screenWidth - 24.0) / spec.width(),
                (screenHeight - 24.0) / spec.height()));
        double width = spec.width() * scale;
        double height = spec.height() * scale;
        double left = (screenWidth - width) / 2.0;
        double top = (screenHeight - height) / 2.0;
        Map<String, GuiRect> result = new LinkedHashMap<>();
        for (GuiWidgetSpec w : spec.widgets()) {
            GuiRect r = w.rect();
            // The 1.000001 bound lets sums like .65 + .29 pass despite floating-point rounding,
            // while still rejecting rects that leave the panel.
            if (r.x() < 0 || r.y() < 0 || r.x() + r.width() > 1.000001 || r.y() + r.height() > 1.000001)
                throw new IllegalArgumentException("Widget escapes screen: " + w.id());
            // putIfAbsent detects duplicate widget ids, which the GuiSpec constructor does not
            // check.
            if (result.putIfAbsent(w.id(), new GuiRect(left + r.x() * width, top + r.y() * height,
                    r.width() * width, r.height() * height)) != null)
                throw new IllegalArgumentException("Duplicate widget: " + w.id());
        }
        // The copy is unmodifiable, and Map.copyOf does not keep the LinkedHashMap insertion
        // order.
        return Map.copyOf(result);
    }
}

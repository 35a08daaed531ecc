/*
 * Draws buttons as a flat bordered box instead of the vanilla texture, and can show a live ON/OFF
 * state taken from a supplier; surface is shared with the slider in CoreGuiScreen.
 */
package dev.priteto.core.neoforge;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

final class ReadableButton extends Button {
    /**
     * Both stay null for plain buttons; toggle sets them.
     */
    private BooleanSupplier toggleState; private String toggleLabel;
    ReadableButton(Builder builder) { super(builder); }
    void toggle(String label, BooleanSupplier state) { toggleLabel = label; toggleState = state; }
    static void surface(GuiGraphics g, int x, int y, int w, int h, boolean enabled, boolean focused, boolean selected) {
        // Disabled wins over every state; for the fill, selected beats focus, while for the
        // border, focus beats selected.
        int fill = !enabled ? 0xFF202833 : selected ? 0xFF173C45 : (focused ? 0xFF29415E : 0xFF15243A);
        int border = !enabled ? 0xFF64748B : (focused ? 0xFFFFD58A : (selected ? 0xFF78E5D2 : 0xFF7892B2));
        g.fill(x, y, x + w, y + h, border);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, fill);
        // Focus also adds 2-pixel inner bars at both ends in the border colour.
        if (focused && enabled) { g.fill(x + 2, y + 2, x + 4, y + h - 2, border); g.fill(x + w - 4, y + 2, x + w - 2, y + h - 2, border); }
    }
    @Override protected void renderWidget(GuiGraphics g, int mx, int my, float partial) {
        boolean selected = toggleState != null && toggleState.getAsBoolean();
        // The message is rebuilt on every frame, so the shown state follows the supplier without
        // any listener.
        if (toggleState != null) setMessage(Component.literal(toggleLabel + ": " + (selected ? "ON" : "OFF")));
        surface(g, getX(), getY(), getWidth(), getHeight(), active, isHoveredOrFocused(), selected);
        renderScrollingString(g, Minecraft.getInstance().font, 7, active ? 0xFFF4F7FC : 0xFFBBC8D8);
    }
}

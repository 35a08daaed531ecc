// Stand-in for the Minecraft/NeoForge host (not the real class): only the members the mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    public boolean active = true;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Always false; Minecraft's tracks hover and focus.
     */
    public boolean isHoveredOrFocused() {
        return false;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderWidget(graphics, mouseX, mouseY, partialTick);
    }

    protected abstract void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    /**
     * Centres the text with no clipping or scrolling for text wider than the widget, which
     * Minecraft does.
     */
    protected void renderScrollingString(GuiGraphics graphics, Font font, int margin, int color) {
        graphics.drawCenteredString(font, message.getString(), x + width / 2, y + (height - 8) / 2, color);
    }

    /**
     * A left click inside the widget; the host only clicks active widgets.
     */
    public void onClick(double mouseX, double mouseY) {
    }
}

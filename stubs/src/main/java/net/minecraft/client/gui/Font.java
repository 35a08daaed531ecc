// Stand-in for the Minecraft/NeoForge host (not the real class): only the members the mod calls.
package net.minecraft.client.gui;

/**
 * The game font; the stand-in GuiGraphics draws text with an AWT font of the same line height.
 */
public class Font {
}

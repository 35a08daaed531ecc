// Stand-in for the Minecraft/NeoForge host (not the real class): only the members the mod calls.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import net.minecraft.network.chat.FormattedText;

/**
 * Paints fills and text into an image; with no image it paints nothing.
 */
public class GuiGraphics {
    private final Graphics2D canvas;

    public GuiGraphics(BufferedImage image) {
        canvas = image == null ? null : image.createGraphics();
        if (canvas != null) {
            canvas.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 9));
            canvas.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        if (canvas == null) return;
        canvas.setColor(new Color(argb, true));
        canvas.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    private int width(String text) {
        // With no image, widths are guessed at six pixels per character instead of measured.
        return canvas == null ? text.length() * 6 : canvas.getFontMetrics().stringWidth(text);
    }

    /**
     * Returns the x just past the text.
     */
    public int drawString(Font font, String text, int x, int y, int argb, boolean shadow) {
        // The shadow flag is ignored; Minecraft draws a darker offset copy when it is true.
        if (canvas != null) {
            canvas.setColor(new Color(argb | (argb >>> 24 == 0 ? 0xFF000000 : 0), true));
            canvas.drawString(text, x, y + 8);
        }
        return x + width(text);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int argb) {
        drawString(font, text, centerX - width(text) / 2, y, argb, true);
    }

    public void drawWordWrap(Font font, FormattedText text, int x, int y, int lineWidth, int argb) {
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ")) {
            if (line.length() > 0 && width(line + " " + word) > lineWidth) {
                drawString(font, line.toString(), x, y, argb, false);
                y += 9;
                line.setLength(0);
            }
            if (line.length() > 0) line.append(' ');
            line.append(word);
        }
        if (line.length() > 0) drawString(font, line.toString(), x, y, argb, false);
    }
}

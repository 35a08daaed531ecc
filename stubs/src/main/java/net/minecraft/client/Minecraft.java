// Stand-in for the Minecraft/NeoForge host (not the real class): only the members the mod calls.
package net.minecraft.client;

import java.io.File;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;

public class Minecraft {
    /**
     * The stand-in window's GUI-scaled size.
     */
    public static final int GUI_WIDTH = 480;
    public static final int GUI_HEIGHT = 300;
    private static Minecraft instance;
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    public final Options options = new Options();
    public final File gameDirectory;
    public final Font font = new Font();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private float partialTick;

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /**
     * Minecraft also calls removed on the old screen and swaps null for a title screen when no
     * level is loaded; this stub does neither.
     */
    public void setScreen(Screen next) {
        screen = next;
        if (next != null) next.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public DeltaTracker getTimer() {
        return runsNormally -> partialTick;
    }
}

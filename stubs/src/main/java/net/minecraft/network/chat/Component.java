// Stand-in for the Minecraft/NeoForge host (not the real class): only the members the mod calls.
package net.minecraft.network.chat;

public interface Component extends FormattedText {
    static Component literal(String text) {
        return () -> text;
    }
}

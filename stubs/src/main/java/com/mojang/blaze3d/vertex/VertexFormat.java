// Stand-in for the Minecraft/NeoForge host (not the real class): only the members the mod calls.
package com.mojang.blaze3d.vertex;

/**
 * The vertex layout of a render type; the stand-in only names it.
 */
public class VertexFormat {
    private final String name;

    VertexFormat(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum Mode { QUADS }
}

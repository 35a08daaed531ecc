// Stand-in for the Minecraft/NeoForge host (not the real class): only the members the mod calls.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
}

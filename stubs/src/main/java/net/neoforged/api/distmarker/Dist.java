// Stand-in for the Minecraft/NeoForge host (not the real class): only the members the mod calls.
package net.neoforged.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }

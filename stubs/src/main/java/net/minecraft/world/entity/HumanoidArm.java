// Stand-in for the Minecraft/NeoForge host (not the real class): only the members the mod calls.
package net.minecraft.world.entity;

public enum HumanoidArm { LEFT, RIGHT }

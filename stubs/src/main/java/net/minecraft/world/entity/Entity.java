// Stand-in for the Minecraft/NeoForge host (not the real class): only the members the mod calls.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final int id;
    private final UUID uuid;
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private boolean alive = true;

    public Entity(Level level, int id, UUID uuid) {
        this.level = level;
        this.id = id;
        this.uuid = uuid;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public boolean isAlive() {
        return alive;
    }

    /**
     * Host hook.
     */
    public void setAlive(boolean value) {
        alive = value;
    }

    public Level level() {
        return level;
    }

    /**
     * Host hook.
     */
    public void setLevel(Level value) {
        level = value;
    }

    /**
     * Host hook.
     */
    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    /**
     * Ignores partialTick, unlike Minecraft, which blends the previous and current positions.
     */
    public Vec3 getPosition(float partialTick) {
        return position;
    }

    /**
     * Uses a fixed 1.62 eye height, whatever the pose.
     */
    public Vec3 getEyePosition(float partialTick) {
        return position.add(0, 1.62, 0);
    }

    /**
     * Always null here; Minecraft's version asks the level.
     */
    public MinecraftServer getServer() {
        return null;
    }
}

// Stand-in for the Minecraft/NeoForge host (not the real class): only the members the mod calls.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * A world with a clock and its entities; the stand-in world has no blocks.
 */
public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(ResourceLocation.parse("overworld"));
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public long getGameTime() {
        return gameTime;
    }

    /**
     * Host hook: the game loop advances the clock.
     */
    public void setGameTime(long time) {
        gameTime = time;
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    /**
     * Host hook: places an entity in this world.
     */
    public void addEntity(Entity entity) {
        entities.put(entity.getId(), entity);
    }

    public Iterable<Entity> entities() {
        return entities.values();
    }
}

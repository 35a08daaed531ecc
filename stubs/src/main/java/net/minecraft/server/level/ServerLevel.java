// Stand-in for the Minecraft/NeoForge host (not the real class): only the members the mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private MinecraftServer server;

    public ServerLevel(ResourceKey<Level> dimension) {
        super(dimension, false);
    }

    /**
     * Host hook.
     */
    public void setServer(MinecraftServer value) {
        server = value;
    }

    /**
     * Null until setServer is called; Minecraft's ServerLevel has its server from construction.
     */
    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities()) if (entity instanceof ServerPlayer player) players.add(player);
        return players;
    }
}

// Stand-in for the Minecraft/NeoForge host (not the real class): only the members the mod calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class ClientLevel extends Level {
    /**
     * A sound the level played, kept for the host to report.
     */
    public record PlayedSound(double x, double y, double z, SoundEvent sound, SoundSource source,
                              float volume, float pitch) {
    }

    private final List<PlayedSound> played = new ArrayList<>();

    public ClientLevel(net.minecraft.resources.ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    public float getSunAngle(float partialTick) {
        return (float) ((getGameTime() + partialTick) / 24000.0 * Math.PI * 2);
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source,
                               float volume, float pitch, boolean distanceDelay) {
        played.add(new PlayedSound(x, y, z, sound, source, volume, pitch));
    }

    /**
     * The stand-in world has no blocks, so every ray misses.
     */
    public BlockHitResult clip(ClipContext context) {
        return new BlockHitResult(context.getTo(), true);
    }

    /**
     * Host hook: the sounds played since the last call.
     */
    public List<PlayedSound> takeSounds() {
        List<PlayedSound> out = List.copyOf(played);
        played.clear();
        return out;
    }
}

/*
 * Server-side helpers build a ritual signal payload from the level's dimension and current game
 * time. Each one sends it to every player within 96 blocks of the given position. Separately, the
 * static queue holds received payloads until a drain call collects them.
 */
package dev.priteto.core.neoforge;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/** Sends ritual signals to nearby players and buffers received ones in a bounded queue until drained. */
public final class RitualSignals {
    /**
     * Touched only through the synchronized static methods, which all lock on the class. It never
     * holds more than 128 entries.
     */
    private static final Deque<RitualSignalPayload> PENDING = new ArrayDeque<>();
    private RitualSignals() { }

    public static void cancel(ServerLevel level, int owner, Vec3 origin) {
        // A cancel uses the origin as both endpoints, so the distance check sees 0. It sends color
        // 0 and strength 1.
        RitualSignalPayload p = new RitualSignalPayload(level.dimension().location(), owner, true, false, origin, origin,
                level.getGameTime(), 0, 1.0D);
        PacketDistributor.sendToPlayersNear(level, null, origin.x, origin.y, origin.z, 96.0D, p);
    }

    public static void send(ServerPlayer caster, Vec3 from, Vec3 to, boolean cancel, int color) {
        RitualSignalPayload p = new RitualSignalPayload(caster.level().dimension().location(), caster.getId(), cancel, false, from, to,
                caster.level().getGameTime(), color, 1.0D);
        // The color must be between 0 and 0xFFFFFF, or the payload constructor throws before
        // anything is sent. The null argument excludes no player.
        PacketDistributor.sendToPlayersNear(caster.serverLevel(), null, caster.getX(), caster.getY(), caster.getZ(), 96.0D, p);
    }

    public static void release(ServerPlayer caster, Vec3 from, Vec3 to, double strength) {
        // The strength must be between 0 and 2, otherwise construction throws and nothing is sent.
        RitualSignalPayload p = new RitualSignalPayload(caster.level().dimension().location(), caster.getId(), false, true, from, to,
                caster.level().getGameTime(), 0xFFFFFF, strength);
        PacketDistributor.sendToPlayersNear(caster.serverLevel(), null, caster.getX(), caster.getY(), caster.getZ(), 96.0D, p);
    }

    /**
     * When the queue is full, the oldest entry is dropped first, so the 129th signal evicts the
     * first one.
     */
    static synchronized void receive(RitualSignalPayload p) { if (PENDING.size() >= 128) PENDING.removeFirst(); PENDING.addLast(p); }
    /**
     * Copies and clears under one lock, so no signal received in between is lost. The returned
     * list is unmodifiable.
     */
    static synchronized List<RitualSignalPayload> drain() { List<RitualSignalPayload> out = List.copyOf(PENDING); PENDING.clear(); return out; }
    static synchronized void clear() { PENDING.clear(); }
}

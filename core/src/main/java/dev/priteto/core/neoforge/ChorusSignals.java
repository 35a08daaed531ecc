/*
 * Sends chorus payloads to nearby players and keeps received ones in a bounded queue that is
 * drained in batches.
 */
package dev.priteto.core.neoforge;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ChorusSignals {
    private static final java.util.ArrayDeque<ChorusPayload> QUEUE = new java.util.ArrayDeque<>();
    public static void send(ServerLevel level, ChorusPayload payload) {
        Vec3 p = payload.center();
        // A null excluded player means every player within radius 128 of the payload center
        // receives it.
        PacketDistributor.sendToPlayersNear(level, null, p.x, p.y, p.z, 128, payload);
    }
    static synchronized void receive(ChorusPayload payload) {
        // When the queue holds 64 payloads, the oldest is dropped so the newest is always kept.
        if (QUEUE.size() >= 64) QUEUE.removeFirst();
        QUEUE.addLast(payload);
    }
    static synchronized java.util.List<ChorusPayload> drain() {
        // The copy is taken before clearing, under the same lock, so no payload is lost or
        // returned twice.
        var out = java.util.List.copyOf(QUEUE); QUEUE.clear(); return out;
    }
    static synchronized void clear() { QUEUE.clear(); }
}

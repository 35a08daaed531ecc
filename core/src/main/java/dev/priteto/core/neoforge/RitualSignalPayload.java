/*
 * Describes one ritual signal: a line between two points in a dimension, tagged with an owner id,
 * a game tick, a color and a strength. Each field is serialized in declaration order. The compact
 * constructor checks every instance against fixed bounds, so signals built locally and signals
 * decoded from the network are both rejected if out of range.
 */
package dev.priteto.core.neoforge;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public record RitualSignalPayload(ResourceLocation dimension, int owner, boolean cancel, boolean released, Vec3 from, Vec3 to,
        long tick, int rgb, double strength) implements CustomPacketPayload {
    public static final Type<RitualSignalPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(PritetoCoreMod.MOD_ID, "ritual_signal"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RitualSignalPayload> STREAM_CODEC = StreamCodec.of((buffer, payload) -> {
        // Each Vec3 is written as three raw doubles, x then y then z, and is rebuilt in that same
        // order on decode.
        buffer.writeResourceLocation(payload.dimension()); buffer.writeInt(payload.owner()); buffer.writeBoolean(payload.cancel()); buffer.writeBoolean(payload.released());
        buffer.writeDouble(payload.from().x); buffer.writeDouble(payload.from().y); buffer.writeDouble(payload.from().z);
        buffer.writeDouble(payload.to().x); buffer.writeDouble(payload.to().y); buffer.writeDouble(payload.to().z);
        buffer.writeLong(payload.tick()); buffer.writeInt(payload.rgb()); buffer.writeDouble(payload.strength());
    }, buffer -> new RitualSignalPayload(buffer.readResourceLocation(), buffer.readInt(), buffer.readBoolean(), buffer.readBoolean(),
            new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()), new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
            buffer.readLong(), buffer.readInt(), buffer.readDouble()));

    public RitualSignalPayload {
        // The rgb value must fit in 24 bits. The two points may be at most 128 blocks apart, since
        // 16384 is 128 squared. Strength must lie between 0 and 2. A signal cannot be both cancel
        // and released.
        if (dimension == null || owner < 0 || tick < 0L || rgb < 0 || rgb > 0xFFFFFF
                || !valid(from) || !valid(to) || from.distanceToSqr(to) > 16384.0D
                || !Double.isFinite(strength) || strength < 0.0D || strength > 2.0D || cancel && released)
            throw new IllegalArgumentException("Invalid ritual signal");
    }
    /**
     * A point passes only when all three coordinates are finite, x and z are strictly within
     * 3.0E7, and y is strictly within 4096.
     */
    private static boolean valid(Vec3 p) { return p != null && Double.isFinite(p.x) && Double.isFinite(p.y) && Double.isFinite(p.z) && Math.abs(p.x) < 3.0E7D && Math.abs(p.z) < 3.0E7D && Math.abs(p.y) < 4096.0D; }
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}

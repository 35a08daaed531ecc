/*
 * Carries a cast cancellation from the server: a dimension, an owner id and a start tick. The
 * codec writes these fields and reads them back in the same order. Received payloads wait in a
 * bounded static queue until the client drains them. Both queue methods synchronize on the class,
 * so a drain cannot miss a payload that arrives during the copy.
 */
package dev.priteto.core.neoforge;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record GrandCancelPayload(ResourceLocation dimension, int owner, long start) implements CustomPacketPayload {
    public static final Type<GrandCancelPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("pandenomiumcore", "grand_cancel"));
    public static final StreamCodec<RegistryFriendlyByteBuf, GrandCancelPayload> CODEC = StreamCodec.of(
            (b, p) -> { b.writeResourceLocation(p.dimension); b.writeInt(p.owner); b.writeLong(p.start); },
            b -> new GrandCancelPayload(b.readResourceLocation(), b.readInt(), b.readLong()));
    private static final Deque<GrandCancelPayload> QUEUE = new ArrayDeque<>();

    public GrandCancelPayload {
        // Rejects a null dimension or a negative owner or start, which stops any bad packet at
        // decode time.
        if (dimension == null || owner < 0 || start < 0) throw new IllegalArgumentException("Invalid cast cancellation");
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    static synchronized void receive(GrandCancelPayload p) {
        // The queue holds at most 128 entries. When full, the oldest is dropped to make room.
        if (QUEUE.size() >= 128) QUEUE.removeFirst();
        QUEUE.addLast(p);
    }

    static synchronized List<GrandCancelPayload> drain() {
        // Returns an immutable snapshot and empties the queue, so each payload is handed out once.
        var out = List.copyOf(QUEUE);
        QUEUE.clear();
        return out;
    }
}

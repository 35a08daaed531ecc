package dev.priteto.core.neoforge;

import dev.priteto.core.EffectCatalog;
import dev.priteto.core.EffectEvent;
import dev.priteto.core.EffectPacketCodec;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

/** Decoded, bounded mailbox between NeoForge networking and the client animation tick. */
public final class ClientCueInbox {
    /**
     * Once full, the oldest cue is discarded to make room for the newest.
     */
    private static final int CAPACITY = 256;
    public record Pending(ResourceLocation dimension, EffectEvent event) {}
    private static final Deque<Pending> QUEUE = new ArrayDeque<>();
    private static final EffectCatalog CATALOG;
    private static final EffectPacketCodec CODEC;

    static {
        try {
            // Static initialisation fails hard if a catalog file cannot be read, so the class
            // becomes unusable instead of holding a partial catalog.
            CATALOG = EffectCatalog.loadExtended(
                    ClientCueInbox.class.getResourceAsStream("/effects.psv"),
                    ClientCueInbox.class.getResourceAsStream("/effects-expansion7.psv"),
                    ClientCueInbox.class.getResourceAsStream("/effects-rituals.psv"));
            CODEC = new EffectPacketCodec(CATALOG);
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }
    private ClientCueInbox() {}

    public static EffectCatalog catalog() { return CATALOG; }

    /**
     * Called from the network side; synchronized because drain runs on the render thread.
     */
    public static synchronized void receive(CuePayload payload) {
        try {
            EffectEvent decoded = CODEC.decode(payload.data());
            // Only decodable frames count against capacity, since decode runs first.
            if (QUEUE.size() >= CAPACITY) QUEUE.removeFirst();
            QUEUE.addLast(new Pending(payload.dimension(), decoded));
        } catch (IOException ignored) {
            // Malformed frames are dropped.
        }
    }

    public static synchronized List<Pending> drain() {
        // Copies the queue before clearing it, so the caller iterates without holding the lock.
        List<Pending> result = List.copyOf(QUEUE);
        QUEUE.clear();
        return result;
    }

    public static synchronized void clear() { QUEUE.clear(); }
}

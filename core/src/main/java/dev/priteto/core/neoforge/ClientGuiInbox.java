/*
 * Buffers GUI events in a first-in first-out queue until drained. Every method synchronizes on the
 * class, so offers and drains from different threads do not interleave.
 */
package dev.priteto.core.neoforge;

import java.util.ArrayDeque;
import java.util.List;

/** Bounded mailbox of GUI packets awaiting the client tick. */
public final class ClientGuiInbox {
    public sealed interface Event permits Open, Update {}
    public record Open(GuiOpenPayload payload) implements Event {}
    public record Update(GuiUpdatePayload payload) implements Event {}

    private static final ArrayDeque<Event> PENDING = new ArrayDeque<>();
    private ClientGuiInbox() {}

    public static synchronized void offer(Event event) {
        // Holds at most 16 events: a 17th offer evicts the oldest.
        if (PENDING.size() >= 16) PENDING.removeFirst();
        PENDING.addLast(event);
    }

    public static synchronized List<Event> drain() {
        // The copy and the clear happen under one lock, so each event is returned by exactly one
        // drain.
        List<Event> result = List.copyOf(PENDING);
        PENDING.clear();
        return result;
    }

    public static synchronized void clear() { PENDING.clear(); }
}

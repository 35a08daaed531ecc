/*
 * Decodes incoming cue packets with a codec built from a catalog that is loaded once from five
 * bundled resources. Each decoded cue is kept with its dimension in a bounded FIFO until the
 * render thread drains it. receive, drain and clear all synchronize on the class, so a drain
 * always sees a consistent snapshot.
 */
package dev.priteto.core.neoforge;

import dev.priteto.core.EffectCatalog;
import dev.priteto.core.EffectEvent;
import dev.priteto.core.EffectPacketCodec;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

/** Bounded client packet boundary: decoded packets become immutable local cues. */
public final class ClientCueInbox {
  private static final int CAPACITY = 256;
  public record Pending(ResourceLocation dimension, EffectEvent event) {}

  private static final Deque<Pending> QUEUE = new ArrayDeque<>();
  private static final EffectCatalog CATALOG;
  private static final EffectPacketCodec CODEC;

  static {
    // A load failure aborts class initialisation, so every later use of the class fails.
    try {
      CATALOG =
          EffectCatalog.loadExtended(
              ClientCueInbox.class.getResourceAsStream("/effects.psv"),
              ClientCueInbox.class.getResourceAsStream("/effects-expansion7.psv"),
              ClientCueInbox.class.getResourceAsStream("/effects-rituals.psv"),
              ClientCueInbox.class.getResourceAsStream("/effects-grand.psv"),
              ClientCueInbox.class.getResourceAsStream("/effects-roster.psv"));
      CODEC = new EffectPacketCodec(CATALOG);
    } catch (IOException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  private ClientCueInbox() {}

  public static EffectCatalog catalog() {
    return CATALOG;
  }

  public static synchronized void receive(CuePayload payload) {
    try {
      EffectEvent decoded = CODEC.decode(payload.data());
      // When the queue is full, the oldest cue is discarded to make room for the newest.
      if (QUEUE.size() >= CAPACITY) QUEUE.removeFirst();
      QUEUE.addLast(new Pending(payload.dimension(), decoded));
    } catch (IOException ignored) {
      // Drop packets that fail to decode at the client boundary.
    }
  }

  public static synchronized List<Pending> drain() {
    // Returns an immutable copy and then empties the queue, so each cue is handed out once.
    List<Pending> result = List.copyOf(QUEUE);
    QUEUE.clear();
    return result;
  }

  public static synchronized void clear() {
    QUEUE.clear();
  }
}

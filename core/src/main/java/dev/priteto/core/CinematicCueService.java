/*
 * Takes visual cues that the server has confirmed, checks the effect id and the arguments, asks
 * the per-emitter limiter for permission, and then hands an EffectEvent to the broadcaster. A
 * running serial numbers the events that passed the limiter. The latest exception from the
 * broadcaster is kept for inspection. reset clears the limiter, the serial and the stored failure
 * together.
 */
package dev.priteto.core;

import java.util.Objects;
import java.util.function.Consumer;

/** Server gate for visual cues: validates, rate-limits and broadcasts them. */
public final class CinematicCueService {
    /**
     * serial counts cues that passed the limiter since construction or the last reset.
     */
    private final EffectCatalog catalog; private final ServerCueLimiter limiter; private final Consumer<EffectEvent> broadcaster; private long serial;
    private RuntimeException lastVisualFailure;

    public enum Dispatch { SENT, THROTTLED, FAILED }

    public CinematicCueService(EffectCatalog catalog, ServerCueLimiter limiter, Consumer<EffectEvent> broadcaster) {
        this.catalog = Objects.requireNonNull(catalog); this.limiter = Objects.requireNonNull(limiter); this.broadcaster = Objects.requireNonNull(broadcaster);
    }

    /** Validates and broadcasts after the caller has supplied server-confirmed origin/facing. */
    public boolean confirmed(int emitter, String effectId, Vec3 worldOrigin, Vec3 serverFacing, long worldTick, long randomSeed) {
        return confirmedResult(emitter, effectId, worldOrigin, serverFacing, worldTick, randomSeed) == Dispatch.SENT;
    }

    /** SENT only after the broadcaster returns; exceptions are trapped and reported as FAILED. */
    public Dispatch confirmedResult(int emitter, String effectId, Vec3 worldOrigin, Vec3 serverFacing, long worldTick, long randomSeed) {
        catalog.require(effectId);
        if (worldOrigin == null || serverFacing == null) throw new IllegalArgumentException("Missing origin or facing");
        // The event takes the current serial before the limiter check. A throttled cue therefore
        // leaves the counter unchanged, and the next permitted cue reuses the same number.
        EffectEvent event = new EffectEvent(effectId, worldOrigin, serverFacing, randomSeed, worldTick, emitter, serial);
        if (!limiter.permit(emitter, worldTick)) return Dispatch.THROTTLED;
        // Incremented before broadcasting, so a FAILED dispatch still uses up its serial.
        serial++;
        try {
            broadcaster.accept(event);
            return Dispatch.SENT;
        } catch (RuntimeException visualFailure) {
            lastVisualFailure = visualFailure;
            return Dispatch.FAILED;
        }
    }

    /** Latest exception swallowed from visual broadcasting. */
    public RuntimeException lastVisualFailure() { return lastVisualFailure; }

    public void reset() { limiter.clear(); serial = 0; lastVisualFailure = null; }
}

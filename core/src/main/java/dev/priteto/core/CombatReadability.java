/*
 * Holds short-lived combat cues and cooldown timers for the client interface. receive keeps one
 * signal per cue kind, snapshot drops expired cues and returns them in CueKind order, and reset
 * clears both stores. noteCooldown records when each identifier becomes ready, and
 * cooldownProgress turns that into a 0–1 fraction.
 */
package dev.priteto.core;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Ephemeral client-side combat-reading state. */
public final class CombatReadability {
    public enum Severity { NOTICE, CAUTION, DANGER }
    public enum CueKind { HIT_CONFIRM, PARRY_WINDOW, INCOMING_ATTACK, COOLDOWN_READY }

    /** One cue, displayed only until its expiry tick. */
    public record Signal(CueKind kind, Severity severity, String label, long untilTick, double strength) {
        public Signal {
            Objects.requireNonNull(kind); Objects.requireNonNull(severity);
            if (label == null || label.isBlank() || label.length() > 80 || untilTick < 0
                    || !Double.isFinite(strength) || strength < 0 || strength > 1) {
                throw new IllegalArgumentException("Invalid UI signal");
            }
        }
    }

    private final EnumMap<CueKind, Signal> signals = new EnumMap<>(CueKind.class);
    private final Map<String, Long> cooldownReady = new HashMap<>();

    /** Stores at most one current cue for each category; a stale packet cannot resurrect it. */
    public void receive(Signal signal, long localTick) {
        Objects.requireNonNull(signal);
        if (localTick < 0) throw new IllegalArgumentException("Negative client tick");
        // A signal that is already over on arrival is ignored.
        if (signal.untilTick() <= localTick) return;
        Signal existing = signals.get(signal.kind());
        // A newer signal replaces the current one if it lasts at least as long or is more severe.
        // A CAUTION cue until 100 survives a NOTICE until 90 but gives way to a DANGER until 90.
        if (existing == null || existing.untilTick() <= signal.untilTick()
                || existing.severity().ordinal() < signal.severity().ordinal()) signals.put(signal.kind(), signal);
    }

    /** Registers the readiness tick for a cooldown identifier. */
    public void noteCooldown(String identifier, long nowTick, long durationTicks) {
        if (identifier == null || !identifier.matches("[a-z0-9_:.-]{1,100}") || nowTick < 0
                || durationTicks < 0 || durationTicks > 72_000 || nowTick > Long.MAX_VALUE - durationTicks) {
            throw new IllegalArgumentException("Invalid cooldown update");
        }
        // At 128 identifiers, adding a new one first evicts whichever key HashMap iteration yields
        // first, which is not the oldest entry in any defined order; updating an existing
        // identifier never evicts.
        if (cooldownReady.size() >= 128 && !cooldownReady.containsKey(identifier)) {
            cooldownReady.remove(cooldownReady.keySet().iterator().next());
        }
        cooldownReady.put(identifier, nowTick + durationTicks);
    }

    public double cooldownProgress(String identifier, long now, long originalDuration) {
        if (originalDuration <= 0 || now < 0) return 1.0;
        Long ready = cooldownReady.get(identifier);
        if (ready == null) return 1.0;
        // Progress is 1 minus the remaining fraction: ready at 150, now 100 and an original
        // duration of 200 give 1 − 50 / 200 = 0.75. Unknown identifiers count as ready.
        return Math.max(0, Math.min(1, 1.0 - (double) (ready - now) / originalDuration));
    }

    public List<Signal> snapshot(long nowTick, boolean reducedMotion) {
        if (nowTick < 0) throw new IllegalArgumentException("Negative client tick");
        // Expired cues are purged from storage here, not only hidden from the result.
        signals.values().removeIf(s -> s.untilTick() <= nowTick);
        List<Signal> output = new ArrayList<>(signals.size());
        // Reduced motion caps strength at 0.45 in copies only, and the stored signals keep their
        // full strength.
        for (Signal signal : signals.values()) output.add(reducedMotion
                ? new Signal(signal.kind(), signal.severity(), signal.label(), signal.untilTick(),
                        Math.min(0.45, signal.strength()))
                : signal);
        return List.copyOf(output);
    }

    public void reset() { signals.clear(); cooldownReady.clear(); }
}

/*
 * Gives every effect four cues at normalized times taken from its definition. crossed converts
 * those times to ticks and reports the cues whose threshold falls in the half-open age interval
 * (fromAge, toAge], so consecutive ticks that share a boundary report each cue once.
 */
package dev.priteto.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** Deterministic visual beats along an effect's timeline. */
public final class TimelineDirector {
    private TimelineDirector() {}

    public enum Kind { ANTICIPATION, STRIKE, RESONANCE, DISSIPATION }
    public record Cue(Kind kind, double normalizedTime, double intensity) {
        /**
         * Times and intensities must be finite and within 0..1, so cues throws if anticipation or
         * strike lie outside that range or importance is negative or above 5.
         */
        public Cue {
            Objects.requireNonNull(kind);
            if (!Double.isFinite(normalizedTime) || normalizedTime < 0 || normalizedTime > 1 ||
                    !Double.isFinite(intensity) || intensity < 0 || intensity > 1)
                throw new IllegalArgumentException("Invalid cue");
        }
    }

    public static List<Cue> cues(EffectDefinition def) {
        return List.of(
                new Cue(Kind.ANTICIPATION, 0.00, 0.25),
                new Cue(Kind.STRIKE, def.anticipation(), 0.70),
                new Cue(Kind.RESONANCE, def.strike(), def.importance() / 5.0),
                new Cue(Kind.DISSIPATION, Math.min(1.0, def.strike() + 0.10), 0.15));
    }

    /** Returns only the cues crossed during (fromAge, toAge], exactly once across tick boundaries. */
    public static List<Cue> crossed(EffectDefinition def, double fromAge, double toAge) {
        if (!Double.isFinite(fromAge) || !Double.isFinite(toAge) || toAge < fromAge)
            throw new IllegalArgumentException("Invalid age interval");
        List<Cue> crossed = new ArrayList<>();
        for (Cue cue : cues(def)) {
            double threshold = cue.normalizedTime() * def.durationTicks();
            // With duration 40 and strike 0.5 the threshold is 20: (19, 20] reports it and (20,
            // 21] does not; a cue at time 0 needs a negative fromAge.
            if (fromAge < threshold && toAge >= threshold) crossed.add(cue);
        }
        return List.copyOf(crossed);
    }
}

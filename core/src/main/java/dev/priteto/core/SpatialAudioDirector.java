/*
 * Turns an effect event and its timeline beat into a validated sound cue. Volume is derived from
 * the beat, the user setting, distance to the listener and the effect's importance, and pitch from
 * the event seed. Cue's constructor rejects any result outside its ranges.
 */
package dev.priteto.core;

import java.util.Objects;

public final class SpatialAudioDirector
{
    private SpatialAudioDirector() {}

    /** Validated sound cue for an effect beat. */
    public record Cue(String resourceId, Vec3 origin, double volume, double pitch, boolean subtitle)
    {
        public Cue(String resourceId, Vec3 origin, double volume, double pitch, boolean subtitle)
        {
            Objects.requireNonNull(resourceId);
            Objects.requireNonNull(origin);
            // Ids are limited to lowercase letters, digits and underscores. Volume must be in [0,
            // 1] and pitch in [.25, 3.0]; NaN and infinities fail the isFinite checks.
            if (!resourceId.matches("[a-z0-9_]+") || !Double.isFinite(volume) || volume < 0 || volume > 1
                || !Double.isFinite(pitch) || pitch < .25 || pitch > 3.0) throw new IllegalArgumentException("Bad sound cue");
            this.resourceId = resourceId; this.origin = origin; this.volume = volume; this.pitch = pitch; this.subtitle = subtitle;
        }
    }

    public static Cue forBeat(EffectEvent event, EffectDefinition def, TimelineDirector.Kind beat, Vec3 listener, double userVolume)
    {
        Objects.requireNonNull(event); Objects.requireNonNull(def); Objects.requireNonNull(beat); Objects.requireNonNull(listener);
        if (!Double.isFinite(userVolume) || userVolume < 0 || userVolume > 1) throw new IllegalArgumentException("Volume range");
        double distance = event.origin().minus(listener).length();
        // Loudness falls linearly to zero at 96 units of distance and stays zero beyond that.
        double attenuation = Math.max(0.0, 1.0 - distance / 96.0);
        double mix = switch (beat)
        {
            case ANTICIPATION -> .23;
            case STRIKE -> 1.0;
            case RESONANCE -> .50;
            case DISSIPATION -> .14;
        };
        // For a STRIKE with user volume .8, distance 24 (attenuation .75) and importance 2 (factor
        // .86), the volume is about .52.
        double volume = Math.min(1.0, mix * userVolume * attenuation * (.70 + .08 * def.importance()));
        // Seed-derived pitch offset in [-0.075, 0.08]
        double note = ((event.seed() & 31L) - 15L) / 200.0;
        // Only STRIKE beats request a subtitle.
        return new Cue(def.id(), event.origin(), volume, 1.0 + note, beat == TimelineDirector.Kind.STRIKE);
    }
}

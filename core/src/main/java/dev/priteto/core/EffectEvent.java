/*
 * Holds a validated request to play one effect: the id format, the origin bounds and non-negative
 * tick, emitter and sequence values are checked, and the facing is normalised onto the horizontal
 * plane.
 */
package dev.priteto.core;

/** Immutable visual effect command. */
public record EffectEvent(
        String id, Vec3 origin, Vec3 facing, long seed, long serverTick, int emitterId, long sequence
) {
    public EffectEvent {
        if (id == null || !id.matches("[a-z0-9_]{1,64}")) {
            throw new IllegalArgumentException("Invalid effect id");
        }
        if (origin == null || facing == null) throw new IllegalArgumentException("Null vector");
        // The horizontal coordinates must lie within ±29,999,984 and the height within ±2048.
        if (Math.max(Math.abs(origin.x()), Math.abs(origin.z())) > 29_999_984.0
                || Math.abs(origin.y()) > 2048.0) {
            throw new IllegalArgumentException("Origin outside safe spatial limits");
        }
        if (serverTick < 0 || emitterId < 0 || sequence < 0) {
            throw new IllegalArgumentException("Negative tick, emitter or sequence");
        }
        // Facing is flattened to the horizontal plane; a zero vector falls back to +Z.
        facing = new Vec3(facing.x(), 0, facing.z()).normalizedOr(new Vec3(0, 0, 1));
    }
}

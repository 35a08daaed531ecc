package dev.priteto.core;

/**
 * One visual effect definition.
 * @param durationTicks between 4 and 240 ticks
 * @param anticipation phase where the motif foreshadows the action
 * @param strike phase at which impact/burst occurs
 */
public record EffectDefinition(
        String id, String family, String motif, int durationTicks, int components,
        double scale, double reach, int rgb, double anticipation, double strike,
        int importance
) {
    public EffectDefinition {
        // The id must be non-empty lowercase letters, digits and underscores.
        if (!id.matches("[a-z0-9_]+") || family.isBlank() || motif.isBlank()) {
            throw new IllegalArgumentException("Invalid effect identity");
        }
        if (durationTicks < 4 || durationTicks > 240 || components < 1 || components > 32) {
            throw new IllegalArgumentException("Invalid effect limits: " + id);
        }
        // Negated comparisons also reject NaN, which fails every comparison.
        if (!(scale > 0) || !(scale < 100) || !(reach >= 0) || !(reach <= 256)) {
            throw new IllegalArgumentException("Invalid geometry: " + id);
        }
        // The order 0 < anticipation < strike < 1 must hold, so the fade windows in the overlay
        // code stay well-formed.
        if (!(anticipation > 0) || !(anticipation < strike) || !(strike < 1)) {
            throw new IllegalArgumentException("Invalid timing: " + id);
        }
        if (rgb < 0 || rgb > 0xFFFFFF || importance < 1 || importance > 5) {
            throw new IllegalArgumentException("Invalid color/importance: " + id);
        }
    }
}

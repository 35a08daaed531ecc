/*
 * Keeps a bounded, ordered queue of combat popups and turns it into stacked on-screen rows.
 * Entries are keyed by source id and sequence, so a repeated delivery is ignored. add and display
 * both call expire first, so lapsed popups never occupy a slot or a row. display fades each entry
 * out over its last six ticks and lets it drift upward unless reduced motion is on.
 */
package dev.priteto.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

/** Deduplicates combat popups and keeps a bounded on-screen stack. */
public final class CombatFeedbackDirector {
    public enum Kind { CAST_STARTED, CAST_CONFIRMED, HIT, CRITICAL_HIT, BLOCKED, HEALED,
        INTERRUPTED, EVOLVED, SUMMONED, PERFECT_DODGE }

    public record Feedback(Kind kind, String label, int rgb, long startTick,
                           int ticks, int sourceId, long sequence) {
        public Feedback {
            Objects.requireNonNull(kind); Objects.requireNonNull(label);
            // The label must be 1–72 characters from the listed set, and the lifetime must be 1–80
            // ticks.
            if (!label.matches("[a-zA-Z0-9 _'!:+-]{1,72}") || rgb < 0 || rgb > 0xFFFFFF
                    || startTick < 0 || ticks < 1 || ticks > 80 || sourceId < 0 || sequence < 0) {
                throw new IllegalArgumentException("Invalid feedback");
            }
        }
    }

    public record Display(String text, int rgb, double opacity, double verticalOffset) {}
    private record Token(int source, long sequence) {}
    /**
     * Insertion order sets both the display order and the eviction order.
     */
    private final LinkedHashMap<Token, Feedback> active = new LinkedHashMap<>();
    private final int limit;

    public CombatFeedbackDirector(int limit) {
        if (limit < 1 || limit > 32) throw new IllegalArgumentException("Queue size out of range");
        this.limit = limit;
    }

    public boolean add(Feedback value, long currentTick, boolean userEnabled) {
        Objects.requireNonNull(value); expire(currentTick);
        // A popup that has already run out is refused: with a start of 100, 20 ticks and a current
        // tick of 120, 20 ≥ 20 rejects it. Popups starting more than four ticks in the future are
        // also refused.
        if (!userEnabled || currentTick - value.startTick() >= value.ticks()
                || value.startTick() > currentTick + 4) return false;
        Token key = new Token(value.sourceId(), value.sequence());
        // Deduplication ignores kind, so two kinds sharing a source and sequence count as one.
        if (active.containsKey(key)) return false;
        // When the queue is full, the oldest inserted entry makes room.
        if (active.size() == limit) active.remove(active.keySet().iterator().next());
        active.put(key, value); return true;
    }

    public List<Display> display(long tick, double partialTick, boolean reduceMotion) {
        if (!Double.isFinite(partialTick) || partialTick < 0 || partialTick > 1) {
            throw new IllegalArgumentException("Bad UI interpolation");
        }
        expire(tick); List<Display> result = new ArrayList<>();
        int row = 0;
        for (Feedback feedback : active.values()) {
            double age = tick + partialTick - feedback.startTick();
            // The fade is linear over the last six ticks: with 20 ticks and an age of 17, (20 −
            // 17) / 6 gives 0.5.
            double fade = Math.max(0, Math.min(1, (feedback.ticks() - age) / 6.0));
            if (fade <= 0) continue;
            result.add(new Display(feedback.label(), feedback.rgb(), fade,
                    reduceMotion ? row * 12 : row * 12 - Math.min(8.0, age * 0.35)));
            row++;
        }
        return List.copyOf(result);
    }

    public void expire(long tick) {
        active.values().removeIf(value -> tick >= value.startTick() + value.ticks());
    }

    public int activeCount() { return active.size(); }

    /** Discards all queued feedback. */
    public void clear() { active.clear(); }
}

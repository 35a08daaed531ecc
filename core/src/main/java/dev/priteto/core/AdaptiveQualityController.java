/*
 * Holds an effective quality tier that never rises above the preferred tier, and moves it one tier
 * at a time based on a smoothed frame time. The caller feeds frame durations through sampleFrame,
 * and each sample updates the moving average and the counters of slow and fast samples in a row.
 * The effective tier is read back through effectiveTier or vertexBudget. setPreferred and
 * setEnabled can change the tiers between samples.
 */
package dev.priteto.core;

/**
 * Lowers the effective quality one tier after slow frames and recovers gradually.
 */
public final class AdaptiveQualityController {
    private QualityBudget.Tier preferred;
    private QualityBudget.Tier effective;
    /**
     * The average starts at about one 60 Hz frame, so early samples don't trigger a change at
     * once.
     */
    private double emaMs = 16.67;
    private int slowFrames;
    private int fastFrames;
    private boolean enabled = true;

    public AdaptiveQualityController(QualityBudget.Tier preferred) {
        if (preferred == null) throw new IllegalArgumentException("Missing quality tier");
        this.preferred = preferred;
        this.effective = preferred;
    }

    public void setPreferred(QualityBudget.Tier requested) {
        if (requested == null) {
            throw new IllegalArgumentException("Missing quality tier");
        }
        preferred = requested;
        // Only clamps downward, so a higher preferred tier is reached later through recovery, not
        // at once.
        if (effective.ordinal() > requested.ordinal()) {
            effective = requested;
        }
        slowFrames = 0;
        fastFrames = 0;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            effective = preferred;
        }
    }

    public QualityBudget.Tier effectiveTier() {
        return effective;
    }

    public double averagedFrameMs() {
        return emaMs;
    }

    public void sampleFrame(double elapsedMs) {
        // Samples outside 1–250 ms, including NaN, leave the average and the counters untouched.
        if (!Double.isFinite(elapsedMs) || elapsedMs < 1.0 || elapsedMs > 250.0) return;
        // Exponential average with weight 0.08. For example, 16.67 followed by a 30 ms frame gives
        // 16.67·0.92 + 30·0.08 ≈ 17.74.
        emaMs = emaMs * 0.92 + elapsedMs * 0.08;
        if (!enabled) {
            effective = preferred;
            return;
        }

        // Between 16.5 and 25 ms both streaks reset, so only unbroken runs count.
        if (emaMs > 25.0) {
            slowFrames++;
            fastFrames = 0;
        } else if (emaMs < 16.5) {
            fastFrames++;
            slowFrames = 0;
        } else {
            slowFrames = 0;
            fastFrames = 0;
        }

        // Needs 45 slow samples in a row, and stops at ordinal 0. Both counters are cleared so the
        // next step needs a fresh streak.
        if (slowFrames >= 45 && effective.ordinal() > 0) {
            effective = QualityBudget.Tier.values()[effective.ordinal() - 1];
            slowFrames = 0;
            fastFrames = 0;
        } else if (fastFrames >= 180 && effective.ordinal() < preferred.ordinal()) {
            effective = QualityBudget.Tier.values()[effective.ordinal() + 1];
            fastFrames = 0;
            slowFrames = 0;
        }
    }

    public int vertexBudget() {
        return effective.maxVerticesPerFrame();
    }
}

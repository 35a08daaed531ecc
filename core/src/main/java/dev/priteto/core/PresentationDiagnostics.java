/*
 * Counters fed by admission results and rendered frames. record adds one frame's triangles, motes
 * and sound cues and keeps the highest active-effect count seen. snapshot copies every counter and
 * derives the mean triangles per frame, and clear zeros them all.
 */
package dev.priteto.core;

/** Accumulates effect admission counts and per-frame rendering density. */
public final class PresentationDiagnostics {
    private long frames;
    private long admitted;
    private long rejected;
    private long triangles;
    private long motes;
    private long audio;
    private int peakActive;

    public record Snapshot(
            long frames,
            long admitted,
            long rejected,
            long triangles,
            long motes,
            long audioCues,
            int peakActive,
            double meanTrianglesPerFrame
    ) {
    }

    /**
     * Each admission decision is counted once, as accepted or rejected.
     */
    public void admitted(boolean accepted) {
        if (accepted) {
            admitted++;
        } else {
            rejected++;
        }
    }

    public void record(PresentationDirector.VisualFrame frame) {
        if (frame == null) {
            throw new IllegalArgumentException("Frame absent");
        }
        frames++;
        triangles += frame.ribbon().triangleCount();
        motes += frame.motes().size();
        audio += frame.soundCues().size();
        peakActive = Math.max(peakActive, frame.activeEffects());
    }

    public Snapshot snapshot() {
        // The mean is 0.0 before any frame is recorded instead of dividing by zero; 300 triangles
        // over 4 frames gives 75.0.
        return new Snapshot(
                frames,
                admitted,
                rejected,
                triangles,
                motes,
                audio,
                peakActive,
                frames == 0 ? 0.0 : triangles / (double) frames
        );
    }

    public void clear() {
        frames = admitted = rejected = triangles = motes = audio = 0;
        peakActive = 0;
    }
}

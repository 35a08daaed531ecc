/*
 * Produces a body pose at a progress value in [0, 1] by finding the two keyframes in FRAMES that
 * bracket it and blending them with smoothstep easing. Reduce-motion settings ease the overall
 * time, then pull each joint part way back to idle. Left-handed callers get the finished pose
 * mirrored sideways. The only state is the keyframe table, which nothing changes after
 * initialization, so sample can be called in any order.
 */
package dev.priteto.core;

import java.util.Objects;

public final class ReidPoseTimeline {
    /**
     * The compact constructor rejects any angle that is not finite or lies outside [-π, π], so
     * every joint built by blend or reflect is checked again.
     */
    public record Joint(double pitch, double yaw, double roll) {
        public Joint {
            if (!Double.isFinite(pitch) || !Double.isFinite(yaw) || !Double.isFinite(roll)
                    || Math.abs(pitch) > Math.PI || Math.abs(yaw) > Math.PI || Math.abs(roll) > Math.PI) {
                throw new IllegalArgumentException("Invalid joint rotation");
            }
        }

        public static final Joint IDLE = new Joint(0, 0, 0);

        /**
         * Negates yaw and roll but keeps pitch, giving the left/right mirror image; negation never
         * changes magnitude, so the result always passes the range check.
         */
        Joint reflect() {
            return new Joint(pitch, -yaw, -roll);
        }
    }

    /**
     * The constructor requires all six joints to be non-null and trail and emphasis to be finite
     * and within [0, 1].
     */
    public record Pose(
            Joint torso,
            Joint head,
            Joint mainArm,
            Joint otherArm,
            Joint mainLeg,
            Joint otherLeg,
            double trail,
            double emphasis
    ) {
        public Pose {
            Objects.requireNonNull(torso);
            Objects.requireNonNull(head);
            Objects.requireNonNull(mainArm);
            Objects.requireNonNull(otherArm);
            Objects.requireNonNull(mainLeg);
            Objects.requireNonNull(otherLeg);
            if (!Double.isFinite(trail) || !Double.isFinite(emphasis) || trail < 0 || trail > 1 || emphasis < 0 || emphasis > 1) {
                throw new IllegalArgumentException("Invalid pose intensity");
            }
        }
    }

    /**
     * A keyframe: the pose reached at timeline position at.
     */
    private record Frame(double at, Pose pose) {
    }

    /**
     * Keyframes never turn the head, so head is fixed to IDLE; the remaining arguments map in
     * order to torso, main arm, other arm, main leg and other leg.
     */
    private static Pose pose(Joint body, Joint arm, Joint off, Joint lead, Joint back, double trail, double emphasis) {
        return new Pose(body, Joint.IDLE, arm, off, lead, back, trail, emphasis);
    }

    /**
     * Keyframes must stay sorted by at, start at 0, end at 1 and never share a time: sample's
     * search relies on the order, and equal times would divide by zero. Both ends are idle, and
     * trail and emphasis peak at 1 in the 0.45 frame.
     */
    private static final Frame[] FRAMES = {
            new Frame(0.00, pose(Joint.IDLE, Joint.IDLE, Joint.IDLE, Joint.IDLE, Joint.IDLE, 0, 0)),
            new Frame(0.13, pose(new Joint(-0.16, -0.24, 0.09), new Joint(-0.42, -0.20, 0.24), new Joint(-0.28, 0.15, -0.17), new Joint(0.12, 0.05, 0), new Joint(-0.10, 0, 0.08), 0.12, 0.35)),
            new Frame(0.32, pose(new Joint(-0.23, -0.65, 0.16), new Joint(-2.36, -0.60, 0.48), new Joint(-1.16, 0.56, -0.38), new Joint(0.18, 0, 0.11), new Joint(-0.23, 0, -0.09), 0.25, 0.65)),
            new Frame(0.405, pose(new Joint(-0.25, -0.68, 0.15), new Joint(-2.40, -0.65, 0.51), new Joint(-1.18, 0.58, -0.38), new Joint(0.20, 0, 0.12), new Joint(-0.24, 0, -0.10), 0.34, 0.85)),
            new Frame(0.45, pose(new Joint(0.20, 0.55, -0.18), new Joint(0.92, 0.85, -1.12), new Joint(-0.30, -0.36, 0.32), new Joint(-0.52, -0.12, -0.25), new Joint(0.41, 0.22, 0.16), 1, 1)),
            new Frame(0.61, pose(new Joint(0.31, 0.36, -0.12), new Joint(1.25, 0.72, -0.65), new Joint(0.10, -0.15, 0.23), new Joint(-0.56, -0.06, -0.10), new Joint(0.18, 0.10, 0.14), 0.72, 0.79)),
            new Frame(0.80, pose(new Joint(0.08, 0.12, -0.05), new Joint(0.32, 0.22, -0.20), new Joint(0.03, 0, 0), new Joint(-0.09, 0, 0), new Joint(0.08, 0, 0), 0.20, 0.26)),
            new Frame(1.00, pose(Joint.IDLE, Joint.IDLE, Joint.IDLE, Joint.IDLE, Joint.IDLE, 0, 0))
    };

    private ReidPoseTimeline() {
    }

    /**
     * Smoothstep easing on [0, 1]: 0, 0.5 and 1 stay fixed while the ends flatten, e.g. 0.25
     * becomes 0.15625.
     */
    private static double smooth(double t) {
        return t * t * (3 - 2 * t);
    }

    private static double lerp(double a, double b, double f) {
        return a + (b - a) * f;
    }

    /**
     * Interpolates each angle separately; with f in [0, 1] the result lies between two in-range
     * angles, so it stays within [-π, π].
     */
    private static Joint blend(Joint a, Joint b, double f) {
        return new Joint(lerp(a.pitch(), b.pitch(), f), lerp(a.yaw(), b.yaw(), f), lerp(a.roll(), b.roll(), f));
    }

    private static Pose blend(Pose a, Pose b, double f) {
        return new Pose(blend(a.torso(), b.torso(), f), blend(a.head(), b.head(), f),
                blend(a.mainArm(), b.mainArm(), f), blend(a.otherArm(), b.otherArm(), f),
                blend(a.mainLeg(), b.mainLeg(), f), blend(a.otherLeg(), b.otherLeg(), f),
                lerp(a.trail(), b.trail(), f), lerp(a.emphasis(), b.emphasis(), f));
    }

    private static Pose mirror(Pose p) {
        return new Pose(p.torso().reflect(), p.head().reflect(), p.mainArm().reflect(), p.otherArm().reflect(),
                p.mainLeg().reflect(), p.otherLeg().reflect(), p.trail(), p.emphasis());
    }

    public static Pose sample(double progress, boolean leftHanded, PresentationSettings settings) {
        Objects.requireNonNull(settings);
        if (!Double.isFinite(progress)) {
            throw new IllegalArgumentException("Nonfinite animation time");
        }
        // Out-of-range progress is clamped, holding the first or last pose instead of
        // extrapolating.
        double t = Math.max(0.0, Math.min(1.0, progress));
        if (settings.reduceMotion()) {
            // Reduce motion eases the global time here and each segment again below, slowing the
            // start and end of the whole animation.
            t = smooth(t);
        }
        Frame a = FRAMES[0];
        Frame b = FRAMES[FRAMES.length - 1];
        // Takes the first keyframe at or after t and its predecessor; for t = 0.40 that is the
        // 0.32 and 0.405 frames, while t = 0 picks frames 0 and 1 with fraction 0.
        for (int i = 1; i < FRAMES.length; i++) {
            if (t <= FRAMES[i].at()) {
                a = FRAMES[i - 1];
                b = FRAMES[i];
                break;
            }
        }
        // For t = 0.40 the segment fraction is 0.08 / 0.085 ≈ 0.941, which smooth turns into ≈
        // 0.990, so the pose is almost the 0.405 frame.
        Pose raw = blend(a.pose(), b.pose(), smooth((t - a.at()) / (b.at() - a.at())));
        if (settings.reduceMotion()) {
            // Scales each joint toward idle by a fixed share (torso 30%, main arm 70%, other arm
            // 50%, legs 40%), forces the head to idle, and cuts trail to 40% and emphasis to 35%.
            raw = new Pose(blend(Joint.IDLE, raw.torso(), 0.30), Joint.IDLE, blend(Joint.IDLE, raw.mainArm(), 0.70),
                    blend(Joint.IDLE, raw.otherArm(), 0.50), blend(Joint.IDLE, raw.mainLeg(), 0.40),
                    blend(Joint.IDLE, raw.otherLeg(), 0.40), raw.trail() * 0.40, raw.emphasis() * 0.35);
        }
        // Mirroring comes last so the reduced pose is flipped too.
        return leftHanded ? mirror(raw) : raw;
    }
}

/*
 * Draws one Reid cue at a given age in ticks through a RitualSurfaces drawer, picking a stage by
 * age. Before tick 14, a spiral ribbon with a camera-facing head coils around the origin. From 14
 * to 40, a slanted edge quad flies 100 blocks along the facing. An impact cue, or a slash from
 * tick 40, draws a growing fracture disc. low uses fewer coil segments and drops the inner disc
 * and trailing edges; still fixes the coil shape and fracture radius and also drops the trails.
 */
package dev.priteto.core.neoforge;

import dev.priteto.core.EffectEvent;
import dev.priteto.core.Vec3;

/** Surfaces for the Reid cast: a coiling wyrm, a travelling edge and a closing fracture. */
final class ReidSurfaces {

    private static final int PEARL = 0xFFFFFF;
    private static final int ICE = 0xBCE9FF;

    static void render(RitualSurfaces draw, EffectEvent cue, double age, Vec3 camera,
            boolean low, boolean still, double brightness) {
        Vec3 forward = cue.facing();
        // Horizontal axis across the facing direction.
        Vec3 across = new Vec3(forward.z(), 0.0, -forward.x());
        Vec3 origin = cue.origin();
        // A slash reaching tick 40 rebases its age to 0 and moves the origin 100 ahead and 1.1 up,
        // so the fracture appears near where the edge ends.
        if (cue.id().equals("reid_impact") || age >= 40.0) {
            if (cue.id().equals("reid_slash")) {
                age -= 40.0;
                origin = origin.plus(forward.times(100.0)).plus(Vec3.UP.times(1.1));
            }
            // The disc radius grows from 5 to 23 over 19 ticks, or stays 17 when still; alpha
            // fades in over 3 ticks and out between ticks 9 and 22.
            double progress = eased(age / 19.0);
            double alpha = brightness * eased(age / 3.0) * (1.0 - eased((age - 9.0) / 13.0));
            Vec3 center = origin.plus(Vec3.UP.times(4.0));
            draw.disc("reid_fracture", center, across, Vec3.UP,
                    still ? 17.0 : 5.0 + 18 * progress, 0.22, PEARL, alpha);
            if (!low) {
                // Fainter inner disc, slightly behind the main one.
                draw.disc("reid_fracture", center.minus(forward.times(0.5)), across, Vec3.UP,
                        3.0 + 8 * progress, -0.12, ICE, alpha * 0.36);
            }
            return;
        }
        if (age < 14.0) {
            coil(draw, origin, forward, across, camera, age, low, still, brightness);
            return;
        }
        if (age > 40.0) {
            return;
        }
        // progress runs 0..1 over ticks 14..40, carrying the edge from 2 to 102 blocks ahead at
        // height 2. Alpha fades in from tick 13.8 over 1.7 ticks and dims by 45% over the last 3.
        double progress = (age - 14.0) / 26.0;
        Vec3 center = origin.plus(forward.times(2.0 + 100.0 * progress)).plus(Vec3.UP.times(2.0));
        double alpha = brightness * eased((age - 13.8) / 1.7)
                * (1.0 - 0.45 * eased((age - 37.0) / 3.0));
        // Width grows from 6 to 12 by progress 1/3, near tick 22.7, then holds.
        edge(draw, center, across, 6.0 + 6.0 * eased(progress * 3.0), alpha);
        if (low || still) {
            return;
        }
        // Two fading edges trailing behind the leading one.
        for (int i = 1; i <= 2; i++) {
            // Trails sit 2.7 and 5.4 behind with alpha 0.32 and 0.16, capped by the distance
            // travelled so neither lies behind the launch point; at progress 0.01 both sit 1 block
            // back.
            double offset = Math.min(100.0 * progress, i * 2.7);
            edge(draw, center.minus(forward.times(offset)).plus(Vec3.UP.times(0.12 * i)),
                    across, 6.0 + 5.0 * eased(progress * 3.0) - i * 0.8, alpha * (0.32 / i));
        }
    }

    private static void edge(RitualSurfaces draw, Vec3 center, Vec3 across,
            double width, double alpha) {
        // The quad leans by rising 0.19 per unit across, and it is 0.8 × width tall.
        Vec3 side = across.times(width).plus(Vec3.UP.times(width * 0.19));
        Vec3 up = Vec3.UP.times(width * 0.4);
        draw.quad("reid_horizon_edge", center.minus(side).plus(up), center.plus(side).plus(up),
                center.plus(side).minus(up), center.minus(side).minus(up), PEARL, alpha);
    }

    /** One continuous ribbon along a spiral spine, capped by the wyrm's head. */
    private static void coil(RitualSurfaces draw, Vec3 origin, Vec3 forward, Vec3 across,
            Vec3 camera, double age, boolean low, boolean still, double brightness) {
        double progress = eased(age / 14.0);
        // The coil tightens over 14 ticks, with its shape fixed at 0.62 when still; alpha fades in
        // over 2.5 ticks and out between 12.5 and 14, just as the edge appears.
        double gather = still ? 0.62 : progress;
        double alpha = brightness * eased(age / 2.5) * (1.0 - eased((age - 12.5) / 1.5));
        int segments = low ? 10 : 18;
        Vec3 tail = spine(origin, forward, across, gather, 0);
        for (int i = 1; i <= segments; i++) {
            double t = (double) i / segments;
            Vec3 next = spine(origin, forward, across, gather, t);
            // Ribbon half-height grows from 0.055 at the tail toward 0.235 at the head and thins
            // by up to 28% as the coil gathers. Alpha rises toward the head the same way.
            double h = (0.055 + 0.18 * t) * (1.0 - 0.28 * gather);
            Vec3 lift = Vec3.UP.times(h);
            draw.quad("reid_wyrm_scales", tail.plus(lift), next.plus(lift), next.minus(lift),
                    tail.minus(lift), PEARL, alpha * (0.45 + 0.55 * t));
            tail = next;
        }
        // Head quad faces the camera.
        Vec3 view = camera.minus(tail).normalizedOr(forward);
        // The normalizedOr fallbacks keep the head's basis defined when the camera sits on the
        // head or straight above it.
        Vec3 right = Vec3.UP.cross(view).normalizedOr(across);
        Vec3 up = view.cross(right).normalizedOr(Vec3.UP);
        Vec3 side = right.times(0.65 + 0.12 * gather);
        Vec3 rise = up.times(0.47 + 0.1 * gather);
        draw.quad("reid_wyrm_head", tail.minus(side).plus(rise), tail.plus(side).plus(rise),
                tail.plus(side).minus(rise), tail.minus(side).minus(rise), PEARL, alpha);
    }

    /**
     * Along 0..1 sweeps 5.7 radians, under one turn, as the radius narrows from 2.3 to 1.2 and
     * height climbs from 0.18 to 1.98. Progress 1 rotates the spiral by 1.45 radians, shrinks it
     * to 36% and adds 0.38 at the top.
     */
    private static Vec3 spine(Vec3 base, Vec3 forward, Vec3 across, double progress, double along) {
        double angle = -0.9 + along * 5.7 + progress * 1.45;
        double radius = (2.3 - 1.1 * along) * (1.0 - 0.64 * progress);
        return base.plus(across.times(Math.cos(angle) * radius))
                .plus(forward.times(Math.sin(angle) * radius))
                .plus(Vec3.UP.times(0.18 + along * (1.8 + 0.38 * progress)));
    }

    /**
     * Same clamped smoothstep as the client sequence: 0 below t 0, 1 above t 1.
     */
    private static double eased(double t) {
        t = Math.clamp(t, 0.0, 1.0);
        return t * t * (3.0 - 2.0 * t);
    }
}

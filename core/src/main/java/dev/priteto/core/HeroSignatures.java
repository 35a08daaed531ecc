/*
 * Builds short-lived line art for four effect ids. create turns an effect instance and an age into
 * a list of coloured, semi-transparent polyline strokes in world space. It first computes one
 * timing envelope and one size for the whole effect. Two switches on the id then add primary and
 * secondary shapes, each written in a local frame where x is sideways, y is up and z is forward.
 * stroke scales those points, places them through Frame at the instance origin and direction, and
 * clamps alpha; ring and bolt generate reusable point lists, and ease shapes every time ramp.
 */
package dev.priteto.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** Bespoke authored silhouettes for selected high-impact spell actions. */
public final class HeroSignatures {
    private static final double TAU = Math.PI * 2.0;

    private HeroSignatures() {}

    /** Whether a bespoke signature exists for the given effect id. */
    public static boolean supports(String id) {
        // Switching on a null string throws NullPointerException. This list must match the ids
        // handled by create's first switch, or that switch's default throws.
        return switch (id) {
            case "skill_storm_regent",
                 "skill_celestial_throne",
                 "skill_clockwork_fate",
                 "reid_slash" -> true;
            default -> false;
        };
    }

    public static List<SignatureGeometry.Stroke> create(MotionEngine.Instance instance, double age) {
        Objects.requireNonNull(instance);
        EffectDefinition def = instance.definition();
        // An unsupported id or an age outside [0, duration) gives no strokes rather than an error.
        if (!supports(def.id()) || !Double.isFinite(age) || age < 0 || age >= def.durationTicks()) {
            return List.of();
        }
        double t = age / def.durationTicks();
        // enter rises over the anticipation fraction and fade falls over the part after strike;
        // the 0.01 and 0.07 floors prevent division by zero. With anticipation 0.2, strike 0.6 and
        // t = 0.9, enter = 1 and fade = ease(0.1 / 0.4) ≈ 0.156.
        double enter = ease(Math.min(1.0, t / Math.max(0.01, def.anticipation())));
        double fade = ease(Math.min(1.0, (1.0 - t) / Math.max(0.07, 1.0 - def.strike())));
        double opacity = enter * fade;
        // Frames that are nearly invisible are dropped instead of producing strokes.
        if (opacity < 0.001) return List.of();
        // A definition scale of 4 gives 1.68. Scale 10 would give 4.2 and is clamped to 2.30, and
        // small scales are raised to 0.45.
        double scale = Math.min(2.30, Math.max(0.45, def.scale() * 0.42));
        Frame frame = new Frame(instance.origin(), instance.direction());
        List<SignatureGeometry.Stroke> strokes = new ArrayList<>(12);

        switch (def.id()) {
            case "skill_storm_regent" -> {
                double descend = ease(Math.min(1.0, t / 0.56));
                // Bolt length grows with descend and is full at t = 0.56. At t = 0.28, ease(0.5) =
                // 0.5, so n = 12. The floor of 3 also keeps bolt's points - 1 divisor non-zero.
                int n = Math.max(3, (int) Math.ceil(24.0 * descend));
                strokes.add(stroke(frame, scale, 0xF0FAFF, 0.92 * opacity, 1.70, bolt(n, 0.0, 4.20, -0.65, 0)));
                strokes.add(stroke(frame, scale, 0x70CBFF, 0.53 * opacity, 1.15, bolt(Math.max(3, (int) (n * 0.78)), 1.08, 3.00, 0.75, 1)));
                strokes.add(stroke(frame, scale, 0x72C5FF, 0.53 * opacity, 1.10, bolt(Math.max(3, (int) (n * 0.75)), -1.15, 3.10, 0.95, -1)));
                // Five crown tips span x = -0.86..0.86. (i & 1) is 0 for even i, including -2, so
                // the tallest tips sit at -2, 0 and 2.
                for (int i = -2; i <= 2; i++) {
                    double x = i * 0.43;
                    strokes.add(stroke(frame, scale, 0xD7EDFF, 0.43 * opacity, 0.83, List.of(
                            new Vec3(x, 3.00, 0.0), new Vec3(x * 0.95, 3.55 + ((i & 1) == 0 ? 0.65 : 0.32), 0.13),
                            new Vec3(x * 0.75, 3.72, 0.12))));
                }
            }
            case "skill_celestial_throne" -> {
                // build raises the tops of the throne pillars and spire, reaching full height at t
                // = 0.40.
                double build = ease(Math.min(1.0, t / 0.40));
                for (int side : new int[]{-1, 1}) {
                    double x = side * 1.25;
                    strokes.add(stroke(frame, scale, 0xE6F6FF, 0.75 * opacity, 1.35, List.of(
                            new Vec3(x, -0.70, 0.0), new Vec3(x, 3.25 * build, 0.0),
                            new Vec3(x * 0.57, 3.85 * build, 0.22), new Vec3(0.0, 4.10 * build, 0.36))));
                    strokes.add(stroke(frame, scale, 0x8AD6FF, 0.53 * opacity, 0.92, List.of(
                            new Vec3(x * 0.75, 0.35, -0.4), new Vec3(x * 0.92, 1.20, -0.42),
                            new Vec3(x * 0.63, 1.85, -0.4))));
                }
                strokes.add(stroke(frame, scale, 0xF9F5C9, 0.75 * opacity, 1.30, List.of(
                        new Vec3(-1.05, 1.4, -0.32), new Vec3(-0.96, 0.58, -0.30),
                        new Vec3(0.96, 0.58, -0.30), new Vec3(1.05, 1.4, -0.32))));
                strokes.add(stroke(frame, scale, 0xFFFFFF, 0.77 * opacity, 1.20, List.of(
                        new Vec3(0.0, 2.7, -0.12), new Vec3(-0.26, 3.45, -0.05), new Vec3(0.0, 4.35 * build, -0.07),
                        new Vec3(0.26, 3.45, -0.05), new Vec3(0.0, 2.7, -0.12))));
            }
            case "skill_clockwork_fate" -> {
                for (int ring = 0; ring < 3; ring++) {
                    // Three concentric gears with 12, 9 and 6 teeth. Rings 0 and 2 spin one way
                    // and ring 1 the other, and each ring is offset in z by 0.23.
                    int teeth = ring == 0 ? 12 : ring == 1 ? 9 : 6;
                    double r = ring == 0 ? 1.75 : ring == 1 ? 1.14 : 0.52;
                    double spin = t * TAU * (ring % 2 == 0 ? 0.68 : -0.87) + ring * 0.34;
                    List<Vec3> pts = new ArrayList<>();
                    // There are four samples per tooth plus one closing sample whose angle is the
                    // first plus TAU, so ring 0 has 49 points and closes. Every fourth sample sits
                    // 0.15 further out to form a tooth.
                    for (int i = 0; i <= teeth * 4; i++) {
                        double a = TAU * i / (teeth * 4) + spin;
                        double tooth = i % 4 == 0 ? 0.15 : 0.0;
                        double rad = r + tooth;
                        pts.add(new Vec3(Math.cos(a) * rad, Math.sin(a) * rad, ring * 0.23));
                    }
                    strokes.add(stroke(frame, scale, ring == 0 ? 0xEED59B : ring == 1 ? 0x9ADFFF : 0xFFFFFF,
                            opacity * (ring == 0 ? 0.85 : 0.64), ring == 0 ? 1.50 : 1.13, pts));
                }
                for (int k = 0; k < 4; k++) {
                    // Four spokes a quarter turn apart, rotating 0.35 of a turn over the lifetime.
                    double a = k * Math.PI / 2.0 + t * TAU * 0.35;
                    strokes.add(stroke(frame, scale, 0xE7C686, opacity * 0.35, 0.75, List.of(
                            new Vec3(Math.cos(a) * 0.3, Math.sin(a) * 0.3, -0.10), new Vec3(Math.cos(a) * 2.15, Math.sin(a) * 2.15, 0.12))));
                }
            }
            case "reid_slash" -> {
                // The sweep completes at the strike fraction of the lifetime, with a floor of
                // 0.05.
                double strike = ease(Math.min(1.0, t / Math.max(0.05, def.strike())));
                for (int trail = 0; trail < 3; trail++) {
                    // Each trail lags the leading one by 0.13 of the eased sweep. edge never drops
                    // below 0.04, so a lagging trail still has a short arc.
                    double delay = trail * 0.13;
                    double edge = Math.max(0.04, strike - delay);
                    List<Vec3> curve = new ArrayList<>();
                    for (int i = 0; i <= 34; i++) {
                        double u = i / 34.0;
                        // theta sweeps from -1.30 rad to -1.30 + 2.80·edge, ending at 1.50 rad
                        // when edge is 1, with 35 samples per trail.
                        double theta = -1.30 + u * 2.80 * edge;
                        double radius = 3.30 + trail * 0.17;
                        curve.add(new Vec3(Math.sin(theta) * radius, 0.65 + Math.cos(theta) * radius * 0.67, 1.15 + u * 1.30 + trail * 0.08));
                    }
                    strokes.add(stroke(frame, scale, trail == 0 ? 0xFAFFFF : trail == 1 ? 0x8CD8FF : 0xF4BEFF,
                            opacity * (trail == 0 ? 1.0 : 0.42), trail == 0 ? 2.80 : 1.10, curve));
                }
                strokes.add(stroke(frame, scale, 0xD3EBFF, 0.40 * opacity, 1.05, List.of(
                        new Vec3(-1.0, 0.45, 1.05), new Vec3(0.0, 1.20, 1.50), new Vec3(0.85, 1.50, 2.10))));
            }
            // Reached only if supports and this switch list different ids.
            default -> throw new AssertionError("Hero dispatch drift");
        }

        switch (def.id()) {
            case "skill_storm_regent" -> {
                // ease clamps its input, so the arms are invisible before t = 0.16 and fully shown
                // from t = 0.53. The ring expands between t = 0.30 and 0.66.
                double reveal = ease((t - 0.16) / 0.37);
                double strike = ease((t - 0.30) / 0.36);
                for (int arm = 0; arm < 5; arm++) {
                    double a = arm / 5.0 * TAU + t * 0.50;
                    strokes.add(stroke(frame, scale, 0xA4DAFF, opacity * 0.36 * reveal, 0.75, List.of(
                            new Vec3(Math.cos(a) * 1.10, 4.55, Math.sin(a) * 0.70), new Vec3(Math.cos(a) * 1.65, 4.90, Math.sin(a)),
                            new Vec3(Math.cos(a) * 2.12, 4.70, Math.sin(a) * 1.10))));
                }
                // The ring is skipped until it has grown past a tenth of its full radius.
                if (strike > 0.10) strokes.add(stroke(frame, scale, 0xE8F9FF, opacity * 0.69, 0.92, ring(2.18 * strike, -0.28, t * 1.10, 48)));
            }
            case "skill_celestial_throne" -> {
                for (int side : new int[]{-1, 1}) {
                    strokes.add(stroke(frame, scale, 0x93DCFF, 0.39 * opacity, 0.98, List.of(
                            new Vec3(side * 1.38, -0.65, 0.0), new Vec3(side * 2.12, 0.20, 0.12),
                            new Vec3(side * 2.34, 2.44, 0.38), new Vec3(side * 1.62, 3.61, 0.33))));
                    strokes.add(stroke(frame, scale, 0xFFFFDC, 0.40 * opacity, 0.75, List.of(
                            new Vec3(side * 0.98, 1.33, -0.55), new Vec3(side * 1.31, 1.58, -0.45),
                            new Vec3(side * 1.61, 1.38, -0.40))));
                }
                // The base halo turns slowly with t, while the ring at spire height stays at a
                // fixed phase.
                strokes.add(stroke(frame, scale, 0xE6DDB6, 0.56 * opacity, 1.15, ring(1.84, -0.70, t * 0.16, 32)));
                strokes.add(stroke(frame, scale, 0xFFFFFF, 0.75 * opacity, 0.90, ring(1.23, 3.81, 0.08, 36)));
            }
            case "skill_clockwork_fate" -> {
                // Twelve ticks around the dial; every third one is longer.
                for (int i = 0; i < 12; i++) {
                    double a = i / 12.0 * TAU + t * 0.22;
                    strokes.add(stroke(frame, scale, 0xFFE3AC, 0.60 * opacity, 0.75, List.of(
                            new Vec3(Math.cos(a) * 2.06, Math.sin(a) * 2.06, 0.15),
                            new Vec3(Math.cos(a) * (i % 3 == 0 ? 2.40 : 2.25), Math.sin(a) * (i % 3 == 0 ? 2.40 : 2.25), 0.15))));
                }
                // The swing angle oscillates 1.9 times over the lifetime with amplitude 0.55, and
                // its sine sets the sideways offset of the rod's lower end.
                double pendulum = Math.sin(t * TAU * 1.90) * 0.55;
                strokes.add(stroke(frame, scale, 0xDAEFFF, 0.78 * opacity, 1.10, List.of(
                        new Vec3(0, 1.1, -0.26), new Vec3(Math.sin(pendulum) * 0.9, -1.3, -0.20),
                        new Vec3(Math.sin(pendulum) * 1.06, -1.5, -0.20))));
            }
            case "reid_slash" -> {
                // A separate ramp from t = 0.12 to t = 0.70 drives nine cross marks along the arc
                // and a chevron at its tip.
                double strike = ease((t - 0.12) / 0.58);
                for (int i = 0; i < 9; i++) {
                    double u = i / 8.0;
                    double theta = -1.30 + u * 2.80 * strike;
                    double x = Math.sin(theta) * 3.25;
                    double y = 0.65 + Math.cos(theta) * 2.15;
                    strokes.add(stroke(frame, scale, 0xD6F3FF, 0.52 * opacity, 0.90, List.of(
                            new Vec3(x * 0.92, y * 0.94, 1.20 + u),
                            new Vec3(x, y, 1.22 + u),
                            new Vec3(x * 1.045, y * 1.02, 1.30 + u))));
                }
                // Uses the same angle formula as the arc at u = 1, so the chevron sits at the
                // current end of the sweep.
                double terminal = -1.30 + 2.80 * strike;
                double tx = Math.sin(terminal) * 3.30;
                double ty = 0.65 + Math.cos(terminal) * 2.20;
                strokes.add(stroke(frame, scale, 0xFFFFFF, 0.86 * opacity, 1.20, List.of(
                        new Vec3(tx - 0.55, ty - 0.16, 2.30), new Vec3(tx + 0.18, ty + 0.58, 2.32), new Vec3(tx + 0.65, ty - 0.33, 2.34))));
                strokes.add(stroke(frame, scale, 0x83A9CE, 0.34 * opacity, 0.78, ring(1.70, -0.49, t * 0.37, 40)));
            }
            // The first switch has already rejected other ids, so nothing is added here.
            default -> { }
        }
        return List.copyOf(strokes);
    }

    /**
     * Returns count + 1 points on a horizontal circle in local space. The last point repeats the
     * first so the loop closes, and phase rotates the starting point.
     */
    private static List<Vec3> ring(double radius, double y, double phase, int count) {
        List<Vec3> pts = new ArrayList<>();
        for (int i = 0; i <= count; i++) {
            double a = phase + i * TAU / count;
            pts.add(new Vec3(Math.cos(a) * radius, y, Math.sin(a) * radius));
        }
        return pts;
    }

    private record Frame(Vec3 center, Vec3 forward) {
        Vec3 convert(Vec3 v) {
            Vec3 f = forward.normalizedOr(new Vec3(0, 0, 1));
            // side is forward turned a quarter turn about the vertical axis: forward (0, 0, 1)
            // gives side (1, 0, 0), and forward (1, 0, 0) gives (0, 0, -1).
            Vec3 side = new Vec3(f.z(), 0, -f.x());
            // Local x maps along side, y along world up and z along forward, all offset from
            // center.
            return center.plus(side.times(v.x())).plus(Vec3.UP.times(v.y())).plus(f.times(v.z()));
        }
    }

    private static SignatureGeometry.Stroke stroke(Frame frame, double scale, int rgb, double alpha, double width, List<Vec3> local) {
        List<Vec3> world = new ArrayList<>(local.size());
        // Points are scaled before conversion, so scale grows a shape about the instance origin
        // without moving it.
        for (Vec3 v : local) world.add(frame.convert(v.times(scale)));
        // Alpha is clamped here, so callers may multiply opacity factors freely.
        return new SignatureGeometry.Stroke(world, width, Math.max(0, Math.min(1, alpha)), rgb);
    }

    private static List<Vec3> bolt(int points, double x, double top, double bottom, int side) {
        List<Vec3> out = new ArrayList<>(points);
        for (int i = 0; i < points; i++) {
            // Needs points >= 2 because points - 1 is the divisor. u runs from 0 at the top to 1
            // at the bottom; with 3 points, u is 0, 0.5 and 1.
            double u = (double) i / (points - 1);
            // The zigzag alternates +0.14 and -0.22 and shrinks to nothing at the bottom, where x
            // also reaches 0. side shifts the wobble's phase and sign.
            double bend = (i % 2 == 0 ? 0.14 : -0.22) * (1 - u);
            out.add(new Vec3(x * (1 - u) + bend + side * 0.09 * Math.sin(u * TAU * 2), top + (bottom - top) * u, 0.11 * Math.sin(u * TAU * 2 + side)));
        }
        return out;
    }

    /** Smoothstep over [0, 1]; inputs outside that range are clamped. */
    private static double ease(double x) {
        double c = Math.max(0.0, Math.min(1.0, x));
        // ease(0.25) = 0.15625 and ease(0.5) = 0.5, and the slope is zero at both ends.
        return c * c * (3.0 - 2.0 * c);
    }
}

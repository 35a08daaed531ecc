/*
 * Builds the decorative polyline strokes drawn around a running effect. create turns the effect's
 * age into a progress fraction t, fades strokes in over the definition's anticipation phase and
 * out after its strike phase, and picks a shape family from the grammar's primary motif. It then
 * builds rings through loop or inline curves, coloured with tints from highlight. The result is an
 * immutable list, empty outside the effect's lifetime or when the fade is nearly invisible.
 */
package dev.priteto.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** Decorative overlay strokes drawn around an active effect, shaped by its grammar. */
public final class CinematicFiligree {
    private static final double TAU = Math.PI * 2;
    private CinematicFiligree() {}

    public static List<SignatureGeometry.Stroke> create(
            MotionEngine.Instance effect, SignatureGeometry.Grammar style, double age) {
        Objects.requireNonNull(effect);
        Objects.requireNonNull(style);
        EffectDefinition def = effect.definition();
        // Ages that are non-finite, negative or at or past the end of the effect yield no strokes;
        // EffectDefinition keeps durationTicks at 4 or more, so the division below is safe.
        if (!Double.isFinite(age) || age < 0 || age >= def.durationTicks()) return List.of();
        double t = age / def.durationTicks();
        // onset climbs from 0 to 1 across the anticipation fraction of the lifetime, with that
        // window floored at 0.03; with anticipation 0.2 and t 0.1, x is 0.5 and smooth gives 0.5.
        double onset = smooth(Math.min(1.0, t / Math.max(0.03, def.anticipation())));
        // farewell falls over the span after strike, never shorter than 0.08; with strike 0.6 and
        // t 0.9, x is 0.1 / 0.4 = 0.25, which smooth turns into about 0.156.
        double farewell = smooth(Math.min(1.0, (1.0 - t) / Math.max(0.08, 1.0 - def.strike())));
        // Taking the minimum lets either ramp dim the strokes, so a very short effect can stay
        // faint throughout.
        double alpha = Math.min(onset, farewell);
        if (alpha < 0.003) return List.of();
        // The radius is clamped to 0.30–8.0; a scale of 5 gives 3.9.
        double r = Math.min(8.0, Math.max(0.30, def.scale() * 0.78));
        Vec3 center = effect.origin();
        // The seed's low ten bits add a fixed phase of up to about 2.05 radians, so effects of the
        // same kind started together do not rotate in lockstep.
        double turn = t * TAU * (0.20 + style.twist()) + (effect.seed() & 1023L) * 0.002;
        int rgb = def.rgb();
        List<SignatureGeometry.Stroke> result = new ArrayList<>(5);
        switch (style.primary()) {
            case IMPACT, ARC, CRESCENT, CHAIN, BRAID -> {
                // travel reaches 1 at the strike point and stays there, so both rings stop growing
                // after impact.
                double travel = smooth(Math.min(1.0, t / Math.max(0.01, def.strike())));
                // There are two counter-rotating rings below the centre; the outer one widens from
                // 0.20r to 1.20r as travel rises.
                result.add(loop(center, r * (0.20 + travel), -0.55 * r, turn * 0.12, 45,
                        style.lineWidth() * 0.80, alpha * 0.56, rgb));
                result.add(loop(center, r * (0.12 + travel * 0.74), -0.50 * r, -turn * 0.09, 30,
                        style.lineWidth() * 0.55, alpha * 0.40, highlight(rgb, 0.65)));
            }
            case RUNE, GEAR, HALO, RING, PORTAL, GATE, HEX -> {
                // floorMod keeps the facet count in 6–12 even for a negative hashCode, and the
                // count stays fixed for a given id.
                result.add(loop(center, r * (0.64 + 0.15 * t), 0.22 * r, turn,
                        6 + Math.floorMod(def.id().hashCode(), 7),
                        style.lineWidth() * 0.55, alpha * 0.47, highlight(rgb, 0.35)));
                result.add(loop(center, r * (0.83 - 0.12 * t), 0.45 * r, -turn * 0.66, 32,
                        style.lineWidth() * 0.40, alpha * 0.30, highlight(rgb, 0.63)));
            }
            case PETAL, VINE, FACET, SHARD -> {
                // There are three petals a third of a turn apart; each is a 21-point curve rising
                // from -0.2r to 1.0r, drifting up by 0.32r over the lifetime and bulging widest at
                // its midpoint.
                for (int petal = 0; petal < 3; petal++) {
                    List<Vec3> pts = new ArrayList<>();
                    for (int i = 0; i <= 20; i++) {
                        double u = i / 20.0;
                        double k = petal * TAU / 3 + turn + u * 1.8;
                        double range = r * (0.15 + 0.33 * Math.sin(u * Math.PI));
                        pts.add(center.plus(new Vec3(Math.cos(k) * range,
                                (-0.20 + u * 1.20 + t * 0.32) * r, Math.sin(k) * range)));
                    }
                    result.add(new SignatureGeometry.Stroke(pts, style.lineWidth() * 0.50,
                            alpha * 0.34, highlight(rgb, 0.15 + petal * 0.12)));
                }
            }
            case LANCE, FORK, COMET, SEAM -> {
                // Two helical arms descend from 1.3r to -0.9r, scaled by the grammar's vertical
                // factor; the second arm is offset in phase, dimmer and lighter.
                for (int arm = 0; arm < 2; arm++) {
                    List<Vec3> points = new ArrayList<>();
                    for (int i = 0; i <= 24; i++) {
                        double u = i / 24.0;
                        double spread = r * (0.12 + u * 0.32);
                        points.add(center.plus(new Vec3(
                                spread * Math.sin(u * 9.0 + arm * 2.2 + turn),
                                (1.30 - u * 2.20) * r * style.vertical(),
                                spread * Math.cos(u * 8.0 + arm * 2.6 + turn))));
                    }
                    result.add(new SignatureGeometry.Stroke(points,
                            style.lineWidth() * 0.54, alpha * (0.52 - arm * 0.12),
                            highlight(rgb, 0.22 + arm * 0.20)));
                }
            }
            default -> result.add(loop(center, r * 0.57, 0.12 * r, turn, 21,
                    style.lineWidth() * 0.45, alpha * 0.34, highlight(rgb, 0.40)));
        }
        return List.copyOf(result);
    }

    private static SignatureGeometry.Stroke loop(
            Vec3 at, double radius, double y, double angle, int facets, double width, double alpha, int rgb) {
        // facets + 1 points are built so that the last one lands a full turn after the first and
        // the ring closes.
        List<Vec3> pts = new ArrayList<>(facets + 1);
        for (int i = 0; i <= facets; i++) {
            double u = angle + i * TAU / facets;
            // A small 0.04 vertical ripple repeats three times around the ring.
            pts.add(at.plus(new Vec3(radius * Math.cos(u), y + 0.04 * Math.sin(u * 3.0),
                    radius * Math.sin(u))));
        }
        return new SignatureGeometry.Stroke(pts, width, alpha, rgb);
    }

    private static int highlight(int color, double factor) {
        // Each channel moves toward 255 by factor; for red 0x20 and factor 0.5, 32 + 223 × 0.5
        // truncates to 143. Every factor used here is at most 0.65, so channels stay within 0–255.
        int r = color >>> 16 & 255, g = color >>> 8 & 255, b = color & 255;
        return (int) (r + (255 - r) * factor) << 16
             | (int) (g + (255 - g) * factor) << 8
             | (int) (b + (255 - b) * factor);
    }

    /**
     * This is the smoothstep curve: 0 maps to 0, 0.5 to 0.5 and 1 to 1, with zero slope at both
     * ends. Every caller passes a value already capped at 1.
     */
    private static double smooth(double x) { return x * x * (3.0 - 2.0 * x); }
}

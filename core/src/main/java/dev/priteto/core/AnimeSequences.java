/*
 * Turns a running effect instance and its age in ticks into a list of coloured, weighted
 * polylines, for effect ids in a fixed set only. create scales age to a 0–1 progress value and
 * builds shared fade envelopes from it. One switch branch then places points in an effect-local
 * frame: x to the side, y up and z along the facing. A Painter made for that call moves those
 * points to world space around the instance origin, drops nearly invisible strokes and collects
 * the rest. No randomness is used, so the same instance and age always give the same strokes.
 */
package dev.priteto.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Deterministic staged linework for the supported effect ids. */
public final class AnimeSequences {
    private static final Set<String> IDS = Set.of("reid_slash", "reid_impact", "void_tempo",
            "skill_storm_regent", "skill_celestial_throne", "skill_clockwork_fate", "abyssal_chains",
            "astral_lexicon", "crimson_rift", "skill_heavens_archive", "renewal_rain", "player_summoning");

    private AnimeSequences() {}
    public static boolean supports(String id) { return IDS.contains(id); }
    /**
     * Smoothstep on x clamped to 0..1: 0, 0.5 and 1 map to themselves, and the slope is zero at
     * both ends.
     */
    private static double ease(double x) { x = Math.max(0, Math.min(1, x)); return x * x * (3 - 2 * x); }
    /**
     * Trapezoid envelope that rises from 0 at a to 1 at b, holds, then falls back to 0 between c
     * and d. With the form window (0, .18, .45, .62) and t = .3, the first ease is 1 and the
     * second is 0, giving 1. Callers must keep a < b and c < d.
     */
    private static double window(double t, double a, double b, double c, double d) {
        return ease((t - a) / (b - a)) * (1 - ease((t - c) / (d - c)));
    }

    public static List<SignatureGeometry.Stroke> create(MotionEngine.Instance instance, double age) {
        EffectDefinition def = instance.definition();
        // Unsupported ids, NaN, infinite or negative ages, and ages at or past the duration give
        // no strokes rather than an error.
        if (!supports(def.id()) || !Double.isFinite(age) || age < 0 || age >= def.durationTicks())
            return List.of();
        double t = age / def.durationTicks();
        Painter p = new Painter(instance);
        // Three staged envelopes used by several branches: form builds early, hit peaks in the
        // middle and wake lingers to the end.
        double form = window(t, 0, .18, .45, .62);
        double hit = window(t, .28, .4, .6, .78);
        double wake = window(t, .57, .68, .81, 1);
        switch (def.id()) {
            case "reid_slash" -> {
                // This branch times itself in raw ticks, not in normalised t, so its timing does
                // not stretch with the effect's duration.
                double shine = window(age, 0, 9, 12.5, 14);
                double y = 1.9 + .36 * ease(age / 14);
                p.line(0xFFE6AA, shine, 1.5, v(-.45, y - .1, 0), v(-.26, y + .09, 0));
                if (age >= 14 && age <= 40) {
                    // The wave front moves 100 units forward over ticks 14 to 40: it is 2 at tick
                    // 14, 52 at tick 27 and 102 at tick 40.
                    double front = 2 + (age - 14) * 100 / 26;
                    double alpha = window(age, 13.8, 16, 37, 41);
                    p.line(0xBCE9FF, alpha, 1.7, v(-3.1, .96, front), v(0, 1.65, front), v(3.4, 2.1, front));
                }
            }
            case "reid_impact" -> {
                double glow = window(t, 0, .12, .38, 1);
                p.line(0xFFDEA0, glow, 2.0, v(-.28, .15, 0), v(.1, 1.1, 0), v(.65, 1.7, 0));
            }
            case "void_tempo" -> {
                for (int i = 0; i < 3; i++) {
                    double beat = window(t, i * .19, i * .19 + .1, i * .19 + .25, i * .19 + .4);
                    p.arc(0x793CE5, beat * .85, 4, 1.2 + i * .55, 1.1, i * .5, Math.PI * 1.55, true);
                }
                p.line(0xC28AFF, hit, 3, v(0, -.2, 0), v(.35, 1.2, 0), v(-.25, 2.5, 0));
            }
            case "skill_storm_regent" -> {
                for (int i = -2; i <= 2; i++) p.line(0x3198FF, form * .8, 3, v(i * .7, 4.3, 0), v(i * .65, 5.2 + .3 * (2 - Math.abs(i)), 0), v(i * .55, 4.5, 0));
                // A wide dim stroke and a thin bright one drawn over it share these bolt points,
                // which gives the bolt a brighter core.
                List<Vec3> bolt = List.of(v(0,5.5,0), v(-.55,3.8,.1), v(.4,2.8,0), v(-.2,1.1,0), v(0,0,0));
                p.line(0x33BEFF, hit, 7, bolt.toArray(Vec3[]::new));
                p.line(0xC0F6FF, hit, 1.7, bolt.toArray(Vec3[]::new));
                for (int side : new int[]{-1,1}) p.line(0x267CFF, hit * .6, 2, v(.4,2.8,0), v(side * 1.5,2,.3), v(side * 2,0,.5));
                p.arc(0x2EC7FF, wake * .5, 3, 1 + 3 * t, 0, 0, Math.PI * 2, false);
            }
            case "skill_celestial_throne" -> {
                double rise = window(t, 0, .38, .73, 1), height = 4 * ease(t / .38);
                for (int side : new int[]{-1,1}) {
                    p.line(0xE8AE32, rise * .9, 7, v(side * 1.6,0,0), v(side * 1.6,height,0), v(0,height+1,0));
                    p.line(0xFFD977, rise * .75, 4, v(side*1.2,0,-.7), v(side*1.2,1.3,-.7), v(side*.8,1.3,0));
                }
                p.line(0xFFD45B, rise, 6, v(-1.2,1.1,-.7), v(1.2,1.1,-.7));
                p.arc(0xFFF0AC, hit * .7, 3, 1.1, 5.5, 0, Math.PI * 2, false);
            }
            case "skill_clockwork_fate" -> {
                // Where form and hit overlap, their sum goes past 1, for example 2 × .585 = 1.17
                // at t = .4, and path caps it at 1.
                p.arc(0xD59636, (form + hit) * .9 * .65, 4, 2.2, 1.8, t * 1.4, Math.PI * 2, true);
                for (int i = 0; i < 12; i++) {
                    double a = i * Math.PI / 6 + t * .8;
                    p.line(0xF1C36B, hit * .75, 3, v(Math.cos(a)*1.9,1.8+Math.sin(a)*1.9,0), v(Math.cos(a)*2.25,1.8+Math.sin(a)*2.25,0));
                }
                // The hand jumps in eighth turns rather than sweeping. sin drives x and cos drives
                // y, so angle 0 points straight up; at t = .3, floor(2.4) = 2 gives a quarter turn
                // pointing right.
                double a = Math.floor(t * 8) * Math.PI / 4;
                p.line(0x56C3E8, hit, 3, v(0,1.8,0), v(Math.sin(a)*1.5,1.8+Math.cos(a)*1.5,0));
            }
            case "abyssal_chains" -> {
                for (int side : new int[]{-1,1}) for (int i = 0; i < 7; i++) {
                    // Each side gets seven closed diamond links, each one appearing .035 later
                    // than the last. They step .4 inward and .25 higher, from x = ±3.2 at ground
                    // level to ±0.8.
                    double show = window(t, i*.035, .18+i*.035, .66, .96), x = side * (3.2 - i*.4), y = i * .25;
                    p.line(i % 2 == 0 ? 0x6740B9 : 0xAA66E2, show * .9, 3, v(x-.23,y,0), v(x,y+.3,.12), v(x+.23,y,0), v(x,y-.3,-.12), v(x-.23,y,0));
                }
            }
            case "crimson_rift" -> {
                double open = window(t, .04, .3, .63, 1), gap = Math.sin(Math.PI*t) * .7;
                for (int side : new int[]{-1,1}) p.line(0xD71948, open * .95, 8, v(0,-.5,0), v(side*gap,1,0), v(side*gap*.6,2.5,0), v(0,4,0));
                p.line(0xFF6070, hit * .75, 1.5, v(0,-.5,0), v(.18,1.4,0), v(-.1,2.5,0), v(0,4,0));
            }
            case "astral_lexicon", "skill_heavens_archive" -> {
                boolean archive = def.id().equals("skill_heavens_archive");
                int color = archive ? 0xF0BB54 : 0x8F8CFF;
                for (int i = 0; i < (archive ? 5 : 3); i++) {
                    // Pages are centred on the middle index, so the five archive pages sit at x =
                    // -2.3 to 2.3 in steps of 1.15. Outer pages rise .3 per unit of distance from
                    // the centre.
                    double show = window(t, i*.045, .22+i*.045, .73, 1), x = (i-(archive?2:1)) * 1.15, y = 1.2 + Math.abs(x) * .3;
                    p.line(color, show * .8, 3, v(x-.4,y,0), v(x-.4,y+1.2,0), v(x+.4,y+1.2,0), v(x+.4,y,0), v(x-.4,y,0));
                    p.line(color, show * .55, 1.5, v(x-.2,y+.35,-.02), v(x+.2,y+.35,-.02)); p.line(color, show * .55, 1.5, v(x-.2,y+.7,-.02), v(x+.1,y+.7,-.02));
                }
            }
            case "renewal_rain" -> {
                for (int i = 0; i < 10; i++) {
                    // Each drop cycles 1.4 times over the effect, falling from y = 3.6 to 0 and
                    // then wrapping, with a .173 offset per drop so the drops fall out of step. An
                    // angle step of 2.399 radians with a growing radius scatters them around the
                    // origin.
                    double phase = (t*1.4+i*.173)%1, a = i * 2.399, x = Math.cos(a)*(1+i*.15), z = Math.sin(a)*(1+i*.15), y = 3.6*(1-phase);
                    p.line(i % 2 == 0 ? 0x30D59E : 0x75E467, .75 * window(t,0,.15,.8,1), 5, v(x,y,z), v(x+.08,y+.25,z), v(x,y+.4,z));
                }
                p.arc(0x27B98C, wake * .5, 3, 2.3, .05, 0, Math.PI * 2, false);
            }
            case "player_summoning" -> {
                double gate = window(t, 0, .35, .75, 1);
                p.arc(0x7356DD, gate * .85, 6, 2.2, 2.2, .15, Math.PI * 1.9, true);
                p.arc(0x56D9D1, hit * .65, 2, 1.9, 2.2, -.15, Math.PI * 1.9, true);
                for (int side : new int[]{-1,1}) p.line(0xB8A0FF, form * .7, 4, v(side*3,0,0), v(side*2,0,0), v(side*1.5,.5,0));
            }
            default -> {}
        }
        // Returns an unmodifiable copy, so callers cannot change the painter's list.
        return List.copyOf(p.out);
    }
    private static Vec3 v(double x, double y, double z) { return new Vec3(x, y, z); }

    private static final class Painter {
        final MotionEngine.Instance instance; final Vec3 forward, right; final List<SignatureGeometry.Stroke> out = new ArrayList<>();
        /**
         * right is the horizontal part of forward turned a quarter turn about the vertical axis.
         * (0,0,1) is the fallback passed to normalizedOr.
         */
        Painter(MotionEngine.Instance i) { instance = i; forward = i.direction().normalizedOr(v(0,0,1)); right = v(forward.z(), 0, -forward.x()); }
        void line(int c, double a, double w, Vec3... p) { path(c, a, w, List.of(p)); }
        /**
         * Maps each local point to origin + right·x + up·y + forward·z. Strokes with alpha below
         * .003 are skipped, and alpha above 1 is capped.
         */
        void path(int c, double a, double w, List<Vec3> p) { if (a < .003) return; out.add(new SignatureGeometry.Stroke(p.stream().map(q -> instance.origin().plus(right.times(q.x())).plus(Vec3.UP.times(q.y())).plus(forward.times(q.z()))).toList(), w, Math.min(1, a), c)); }
        void arc(int c, double a, double w, double r, double y, double start, double length, boolean vertical) {
            // Samples 41 points from start to start + length. Vertical arcs lie in the right–up
            // plane centred at height y; flat ones form a ring at height y in the right–forward
            // plane.
            List<Vec3> p = new ArrayList<>(); for (int i = 0; i <= 40; i++) { double angle = start + length*i/40; p.add(vertical ? v(Math.cos(angle)*r, y + Math.sin(angle)*r, 0) : v(Math.cos(angle)*r,y,Math.sin(angle)*r)); } path(c,a,w,p);
        }
    }
}

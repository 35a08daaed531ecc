/*
 * Draws one frame of a roster effect event onto a RitualSurfaces sink, picking a shape family from
 * the event id, its seed bits and the effect profile's identity. render handles beam ids and
 * legend_trail as simple linear fades. For other events it derives alpha, spin, growth and radius
 * from age, and returns early for impact and charge variants. Other events get a ground seal and
 * then either a cinematic layout or an identity-specific composition, followed by an optional
 * pattern footprint and mode ring. The private helpers build every shape from the sink's disc,
 * orb, quad and beam calls, and glow layers two beams into a halo and a core.
 */
package dev.priteto.core.neoforge;

import dev.priteto.core.EffectDefinition;
import dev.priteto.core.EffectEvent;
import dev.priteto.core.MajesticSequences;
import dev.priteto.core.RosterPatterns;
import dev.priteto.core.RosterVisuals;
import dev.priteto.core.SovereignCinematics;
import dev.priteto.core.Vec3;

final class RosterSurfaces {
    private static final Vec3 X = new Vec3(1, 0, 0);
    private static final Vec3 Y = Vec3.UP;
    private static final Vec3 Z = new Vec3(0, 0, 1);
    private static final double TAU = Math.PI * 2;

    /**
     * Smoothstep: t is clamped to 0..1 and the result is 3t²−2t³, so 0 maps to 0, 0.5 to 0.5 and 1
     * to 1, with zero slope at both ends.
     */
    private static double ease(double t) { t = Math.clamp(t, 0, 1); return t * t * (3 - 2 * t); }
    /**
     * Point on a horizontal circle of radius r at angle a, measured from +X toward +Z, with y
     * fixed at 0.
     */
    private static Vec3 radial(double a, double r) { return new Vec3(Math.cos(a) * r, 0, Math.sin(a) * r); }

    /**
     * low lowers segment and element counts, still freezes spin and growth, and brightness scales
     * every alpha drawn.
     */
    static void render(RitualSurfaces d, EffectEvent e, EffectDefinition def, double age, Vec3 cam, boolean low, boolean still, double brightness) {
        if (RosterVisuals.beam(e.id())) {
            // Beams fade linearly over 8 ticks, so at age 4 the alpha is half of brightness.
            double a = Math.max(0, 1 - age / 8) * brightness; Vec3 higher = RosterVisuals.beamEnd(e);
            // A wide glow in the effect colour is paired with a thin white core along the same
            // segment.
            glow(d, e.origin(), higher, 0.23, def.rgb(), a, cam); glow(d, e.origin(), higher, 0.065, 0xffffff, a, cam); return;
        } else if (e.id().equals("legend_trail")) {
            // The flare disc widens by 0.035 per tick from a base of 0.3.
            double a = Math.max(0, 1 - age / 7) * brightness; d.disc("roster_flare", e.origin(), X, Y, 0.3 + age * 0.035, 0, def.rgb(), a);
            d.orb("energy", e.origin(), 0.18, still ? 0 : age * 0.2, def.rgb(), a, true); return;
        }
        // The low two seed bits give mode 0 to 3, which widens the radius by 10% per step and adds
        // an extra ring at the end.
        MajesticSequences.Profile p = RosterVisuals.profile(e.id()); int mode = (int) (e.seed() & 0x3);
        boolean impact = (e.seed() & RosterVisuals.IMPACT) != 0, charge = (e.seed() & RosterVisuals.CHARGE) != 0;
        // The impact check comes first, so a seed with both flags set lasts 10 ticks.
        double duration = impact ? 10 : charge ? 12 : def.durationTicks();
        // Fade-in over about two ticks times fade-out over the last 8. For duration 20: age 0
        // gives 1/3 × 1, and age 16 gives 1 × 0.5. From age equal to duration on, nothing is
        // drawn.
        double a = Math.min(1, (age + 1) / 3) * Math.clamp((duration - age) / 8, 0, 1) * brightness; if (a <= 0) return;
        // side is the horizontal perpendicular to facing, with X as the normalizedOr fallback when
        // facing is vertical.
        Vec3 o = e.origin(), f = e.facing(), side = Y.cross(f).normalizedOr(X); int rgb = def.rgb();
        // grow starts near 0.2 (ease(2/7)) and reaches 1 at age 5.
        double spin = still ? 0 : age * 0.023 * p.spin(), grow = still ? 1 : ease((age + 2) / 7);
        // Profile radius 4 and mode 2 with full growth give min(12, 5.8) × 1.2 = 6.96.
        double r = Math.min(12, p.radius() * 1.45) * (1 + mode * 0.1) * grow;
        if (impact) { d.disc("roster_flare", o.plus(Y.times(0.35)), side, Y, still ? 1.8 : 0.7 + age * 0.18, spin, rgb, a * 0.8); ring(d, o.plus(Y.times(0.12)), X, Z, still ? 2 : 0.4 + age * 0.4, 0, rgb, a, cam, low);
            // Angles stay at sixths of a turn, so low mode draws the first three spokes. Spoke
            // heights vary with sin(i).
            for (int i = 0; i < (low ? 3 : 6); i++) glow(d, o, o.plus(radial(i * TAU / 6, 1 + age * 0.25)).plus(Y.times(0.2 + Math.sin(i) * 0.8)), 0.045, rgb, a * 0.6, cam); return; }
        d.disc("celestial_seal", o.plus(Y.times(0.06)), X, Z, r, spin * 0.2, rgb, a * 0.65);
        // Charge events show only the seal and one counter-rotating half-radius ring.
        if (charge) { ring(d, o.plus(Y.times(0.7)), X, Z, r * 0.5, -spin, rgb, a, cam, low); return; }
        // Extra effects may carry their own radius (1-20 blocks) in the seed's upper 32 bits.
        if (RosterVisuals.extras().contains(e.id()) && !e.id().startsWith("class_")) {
            // An accepted value replaces the mode-scaled and capped radius, and only growth is
            // applied to it.
            double authored = Float.intBitsToFloat((int) (e.seed() >>> 32));
            if (Double.isFinite(authored) && authored >= 1 && authored <= 20) r = authored * grow;
        }
        // Low mode uses the crest count capped at 5, and full mode uses crest + 2 capped at 10.
        // Height is capped at 12, and c sits at mid-height.
        int n = low ? Math.min(5, p.crest()) : Math.min(10, p.crest() + 2); double h = Math.min(12, p.height() * 1.35); Vec3 c = o.plus(Y.times(h * 0.5));
        if (SovereignCinematics.supports(e.id())) {
            // reveal lifts the ring from the ground to 0.65 h over the first 35% of the
            // definition's duration.
            double reveal = ease(age / (def.durationTicks() * 0.35));
            d.disc("roster_arc", o.plus(Y.times(0.15)), X, Z, r, spin, rgb, a * 0.6);
            ring(d, o.plus(Y.times(h * 0.65 * reveal)), X, Z, r * 0.45, -spin, rgb, a * 0.5, cam, low);
            // The gems are evenly spaced at 0.8 r and orbit at 0.3 of the spin rate.
            for (int i = 0; i < (low ? 3 : 5); i++) gem(d, o.plus(radial(i * TAU / (low ? 3 : 5) + spin * 0.3, r * 0.8)).plus(Y.times(0.5)), 0.16, 0.45, rgb, a * 0.7);
            return;
        }
        // Every case falls through to the pattern footprint and mode ring after the switch.
        switch (p.identity()) {
        // The blades sit on a 0.7 r circle, tilted outward and upward, and lengthen by 0.3 for
        // each mode step.
        case REGALIA -> { for (int i = 0; i < n; i++) { double t = i * TAU / n; Vec3 base = c.plus(radial(t, r * 0.7)); blade(d, base, radial(t, 1).plus(Y.times(1.5)).normalizedOr(Y), 0.22, 1.8 + mode * 0.3, rgb, a, cam); }
            ring(d, c, X, Z, r * 0.7, spin, rgb, a, cam, low); wings(d, c, side, f, r, rgb, a, cam, low); }
        case SOLAR, APOCALYPSE -> { d.orb("energy", c, r * 0.38, spin, rgb, a * 0.8, low); ring(d, c, side, Y, r * 0.7, spin, 0xffebac, a, cam, low); ring(d, c, X, Z, r * 0.9, -spin, rgb, a * 0.6, cam, low);
            // The rays lie on the vertical side/up circle and run from 65% of the radius out to
            // its full length.
            for (int i = 0; i < n; i++) { double t = i * TAU / n + spin; Vec3 inner = c.plus(side.times(Math.cos(t) * r)).plus(Y.times(Math.sin(t) * r)); glow(d, c.plus(inner.minus(c).times(0.65)), inner, 0.07, rgb, a, cam); }
            if (p.identity() == MajesticSequences.Identity.APOCALYPSE) ribbon(d, o, r, h, spin, rgb, a, cam, low, 2); }
        // Stars use golden-angle spacing (2.39996 rad). Each one drops from h + 4 above its tip
        // over 12 ticks, starting 2 ticks after the previous star, and still mode fixes the drop
        // at 0.6.
        case ASTRAL -> { for (int i = 0; i < n; i++) { double stagger = still ? 0.6 : Math.clamp((age - i * 2) / 12, 0, 1); Vec3 tip = o.plus(radial(i * 2.39996, r * 0.8)); Vec3 star = tip.plus(Y.times((1 - stagger) * (h + 4))); glow(d, star.plus(f.times(-1.5)).plus(Y.times(2)), star, 0.16, rgb, a, cam); gem(d, star, 0.22, 0.65, rgb, a); }
            ring(d, o.plus(Y.times(h)), X, Z, r * 0.75, -spin, rgb, a * 0.7, cam, low); }
        // Panel offsets of i − 1.5 give −1.5, −0.5, 0.5 and 1.5 times 0.45 r along side.
        case FRACTURE, PORTAL -> { for (int i = 0; i < (low ? 2 : 4); i++) { Vec3 center = o.plus(side.times((i - 1.5) * r * 0.45)).plus(Y.times(h * 0.5));
            // The panel half-width opens from 0.12 to 0.57 at mid-duration and closes again by the
            // end.
            Vec3 glass = side.times(0.12 + Math.sin(Math.PI * Math.clamp(age / def.durationTicks(), 0, 1)) * 0.45);
            d.quad("roster_shard", center.minus(glass).minus(Y.times(h * 0.5)), center.plus(glass).minus(Y.times(h * 0.35)), center.plus(glass).plus(Y.times(h * 0.5)), center.minus(glass).plus(Y.times(h * 0.3)), rgb, a);
            glow(d, center.minus(Y.times(h * 0.5)), center.plus(Y.times(h * 0.5)), 0.045, 0xffffff, a, cam); } ring(d, c, side, Y, r * 0.7, spin, rgb, a * 0.6, cam, low); }
        // Adjacent points of a regular n-gon form translucent walls, with pillars at each corner
        // and spokes meeting 2 above the top.
        case SANCTUARY -> { for (int i = 0; i < n; i++) { Vec3 b0 = o.plus(radial(i * TAU / n, r)), b1 = o.plus(radial((i + 1) * TAU / n, r));
            d.quad("roster_shard", b0, b1, b1.plus(Y.times(h)), b0.plus(Y.times(h)), rgb, a * 0.23); glow(d, b0, b0.plus(Y.times(h)), 0.04, rgb, a, cam); glow(d, b0.plus(Y.times(h)), o.plus(Y.times(h + 2)), 0.035, rgb, a, cam); }
            ring(d, o.plus(Y.times(h)), X, Z, r, spin, rgb, a * 0.7, cam, low); }
        // Leaves sit at 0.8 r, at heights between 0.2 h and 0.8 h. A shared trunk rises to 0.45 h
        // and branches to each leaf.
        case RENEWAL, FOREST -> { for (int i = 0; i < n; i++) { double t = i * TAU / n + spin * 0.3; Vec3 leaf = o.plus(radial(t, r * 0.8)).plus(Y.times(h * (0.5 + 0.3 * Math.sin(i)))); Vec3 root = o.plus(Y.times(h * 0.45));
            glow(d, o, root, 0.14, rgb, a, cam); glow(d, root, leaf, 0.055, rgb, a, cam); d.disc("ten_leaf", leaf, radial(t, 1), Y, 0.75, t, rgb, a);
            if (!low) d.disc("roster_flare", leaf.plus(Y.times(0.35)), side, Y, 0.3, 0, 0xe6fff0, a * 0.7); } ribbon(d, o, r * 0.7, h, spin, rgb, a * 0.5, cam, low, 1); }
        case THUNDER -> { ring(d, o.plus(Y.times(h + 2)), X, Z, r * 0.75, spin, rgb, a, cam, low); for (int i = 0; i < n; i++) { Vec3 ground = o.plus(radial(i * TAU / n, r * 0.8)), top = ground.plus(Y.times(h + 2)); Vec3 prev = top;
            // Each bolt has five segments from top to ground. The sideways jitter changes every 3
            // ticks, and the last point is pinned to the ground.
            for (int j = 1; j <= 5; j++) { Vec3 bolt = top.plus(ground.minus(top).times(j / 5.0)).plus(side.times(j == 5 ? 0 : Math.sin(j * 8 + i * 3 + (still ? 0 : Math.floor(age / 3))) * 0.4)); glow(d, prev, bolt, 0.06, rgb, a, cam); prev = bolt; } } }
        case GRAVITY, VOID -> { d.orb("celestial_dark", c, r * 0.33, spin, 0xffffff, a, low); ring(d, c, side, Y, r * 0.68, spin, rgb, a, cam, low); ring(d, c, X, Z, r * 0.9, -spin, rgb, a * 0.8, cam, low); ribbon(d, o, r, h, spin, rgb, a * 0.7, cam, low, 2); }
        // Crystal heights range from 0.45 h to 0.85 h through |sin(i)|.
        case FROST -> { for (int i = 0; i < n; i++) { double t = i * TAU / n; gem(d, o.plus(radial(t, r * 0.65)), 0.4, h * (0.45 + 0.4 * Math.abs(Math.sin(i))), rgb, a * 0.8); } d.disc("roster_snow", o.plus(Y.times(0.1)), X, Z, r, spin * 0.2, rgb, a); }
        // The arc spans −2.1 to 2.1 rad, and each piece is 0.15 rad long. With 28 pieces the step
        // is also 0.15, so they join; with 16 the step is 0.2625, leaving gaps.
        case ECLIPSE -> { for (int i = 0; i < (low ? 16 : 28); i++) { double t = -2.1 + i * 4.2 / (low ? 16 : 28); Vec3 a0 = c.plus(side.times(Math.cos(t) * r * 0.7)).plus(Y.times(Math.sin(t) * r * 0.7)); Vec3 a1 = c.plus(side.times(Math.cos(t + 0.15) * r * 0.7)).plus(Y.times(Math.sin(t + 0.15) * r * 0.7)); glow(d, a0, a1, 0.12, rgb, a, cam); }
            d.orb("celestial_dark", c, r * 0.4, spin, 0xffffff, a, low); wings(d, c, side, f, r * 0.7, rgb, a * 0.5, cam, low); }
        case PRISM -> { gem(d, c, r * 0.35, h * 0.7, rgb, a * 0.7); for (int i = 0; i < n; i++) { Vec3 p2 = c.plus(radial(i * TAU / n + spin, r * 0.8)); gem(d, p2, 0.18, 0.65, rgb, a); glow(d, c, p2, 0.035, rgb, a * 0.5, cam); } ring(d, c, side, Y, r, spin, rgb, a * 0.6, cam, low); }
        // max(1, n − 1) keeps a single blade from dividing by zero, placing it at −1.1.
        case BLADE -> { for (int i = 0; i < n; i++) { double t = -1.1 + 2.2 * i / Math.max(1, n - 1); Vec3 landing = c.plus(side.times(Math.sin(t) * r)).plus(Y.times(Math.cos(t) * r * 0.5)); blade(d, landing, Y, 0.2, h * 0.55, rgb, a, cam); } d.disc("roster_arc", c, side, f, r, spin, rgb, a * 0.8); }
        case CHOIR -> { for (int i = 0; i < n; i++) { Vec3 bell = o.plus(radial(i * TAU / n, r * 0.65)); blade(d, bell.plus(Y.times(h * 0.5)), Y, 0.4, h * 0.5, rgb, a, cam); ring(d, bell.plus(Y.times(h * 0.8)), X, Z, 0.6, -spin, rgb, a * 0.5, cam, low); } ring(d, o, X, Z, r, spin, rgb, a, cam, low); }
        // Each page's normal is the circle tangent at its angle, so pages face along the orbit.
        case SCRIPT -> { for (int i = 0; i < n; i++) { double t = i * TAU / n + spin * 0.6; Vec3 page = c.plus(radial(t, r * 0.65)); d.disc("ten_page", page, new Vec3(-Math.sin(t), 0, Math.cos(t)), Y, 0.85, Math.sin(t) * 0.15, rgb, a); glow(d, o, page, 0.025, rgb, a * 0.45, cam); } d.disc("celestial_seal", o.plus(Y.times(h)), X, Z, r * 0.65, -spin, rgb, a * 0.7); }
        // Twelve tick marks run inward from 0.7 r. A white hand turns with spin, and a pendulum
        // with a gem hangs 0.6 h below the centre.
        case TIME -> { ring(d, c, side, Y, r * 0.7, spin, rgb, a, cam, low); for (int i = 0; i < 12; i++) { double t = i * TAU / 12; Vec3 mark = c.plus(side.times(Math.cos(t) * r * 0.7)).plus(Y.times(Math.sin(t) * r * 0.7)); glow(d, mark, c.plus(mark.minus(c).times(0.85)), 0.035, rgb, a, cam); } glow(d, c, c.plus(side.times(Math.cos(spin) * r * 0.5)).plus(Y.times(Math.sin(spin) * r * 0.5)), 0.06, 0xffffff, a, cam); glow(d, c, c.plus(Y.times(-h * 0.6)), 0.035, rgb, a, cam); gem(d, c.plus(Y.times(-h * 0.6)), 0.18, 0.35, rgb, a); }
        case IMPACT -> d.disc("roster_flare", c, side, Y, r, spin, rgb, a);
        default -> { }
        }
        RosterPatterns.Pattern pattern = RosterPatterns.find(e.id());
        if (pattern != null && mode < 3) {
            // This reads the same upper seed bits as the extra radius, so one float serves both
            // purposes.
            double authored = Float.intBitsToFloat((int) (e.seed() >>> 32));
            // The footprint is drawn only for modes 0 to 2 and for sizes in (0, 14].
            if (Double.isFinite(authored) && authored > 0 && authored <= 14) footprint(d, o, f, side, pattern.mode(mode), authored, rgb, a * 0.45, cam, low);
        }
        // Modes 1, 2 and 3 place this ring at heights 0.6, 0.95 and 1.3.
        if (mode > 0) ring(d, o.plus(Y.times(0.25 + mode * 0.35)), X, Z, r * (0.8 + mode * 0.12), -spin, rgb, a * 0.65, cam, low);
    }

    /**
     * The halo beam is 3.2 times the width at 18% alpha, and the core is 1.4 times the width at
     * full alpha.
     */
    private static void glow(RitualSurfaces d, Vec3 a, Vec3 b, double width, int rgb, double alpha, Vec3 cam) { d.beam(a, b, width * 3.2, rgb, alpha * 0.18, cam); d.beam(a, b, width * 1.4, rgb, alpha, cam); }
    /**
     * Outlines a shape by sampling an n by n grid over the square from −r to r. Local x maps along
     * facing and z along side. For example, r = 7 with low gives a step of 1.75.
     */
    private static void footprint(RitualSurfaces d, Vec3 o, Vec3 f, Vec3 side, RosterPatterns.Shape shape, double r, int rgb, double a, Vec3 cam, boolean low) {
        int n = low ? 8 : 14; double step = r * 2.0 / n; Vec3 ground = o.plus(Y.times(0.08));
        for (int i = 0; i < n; i++) for (int j = 0; j < n; j++) {
            double ox = -r + (i + 0.5) * step, oz = -r + (j + 0.5) * step;
            // Cells whose centres fall outside the shape draw nothing.
            if (!RosterPatterns.contains(shape, ox, oz, r, 0)) continue;
            for (int axis = 0; axis < 2; axis++) for (int direction : new int[]{-1, 1}) {
                double dx = axis == 0 ? direction * step : 0, dz = axis == 1 ? direction * step : 0;
                // An edge is drawn only where the neighbouring cell is outside, which traces just
                // the shape's border.
                if (!RosterPatterns.contains(shape, ox + dx, oz + dz, r, 0)) {
                    // The edge centre sits half a step toward the outside neighbour, and the edge
                    // runs perpendicular to that step.
                    Vec3 cell = ground.plus(f.times(ox + dx * 0.5)).plus(side.times(oz + dz * 0.5));
                    Vec3 edge = axis == 0 ? side.times(step * 0.5) : f.times(step * 0.5);
                    glow(d, cell.minus(edge), cell.plus(edge), 0.018, rgb, a, cam);
                }
            }
        }
    }
    /**
     * Sampling n + 1 points closes the loop with n segments, because the last point repeats the
     * first angle.
     */
    private static void ring(RitualSurfaces d, Vec3 c, Vec3 x, Vec3 y, double r, double spin, int rgb, double a, Vec3 cam, boolean low) { Vec3 prev = null; int n = low ? 16 : 28; for (int i = 0; i <= n; i++) { double t = i * TAU / n + spin; Vec3 p = c.plus(x.times(Math.cos(t) * r)).plus(y.times(Math.sin(t) * r)); if (prev != null) glow(d, prev, p, 0.035, rgb, a, cam); prev = p; } }
    /**
     * Four-sided bipyramid. Repeating the apex turns each quad into a triangle, and the lower half
     * is 0.45 as tall at 60% alpha.
     */
    private static void gem(RitualSurfaces d, Vec3 c, double r, double h, int rgb, double a) { Vec3 top = c.plus(Y.times(h)), bottom = c.minus(Y.times(h * 0.45)); for (int i = 0; i < 4; i++) { Vec3 a0 = c.plus(radial(i * TAU / 4, r)), a1 = c.plus(radial((i + 1) * TAU / 4, r)); d.quad("roster_shard", a0, top, top, a1, rgb, a); d.quad("roster_shard", a1, bottom, bottom, a0, rgb, a * 0.6); } }
    /**
     * The width direction is perpendicular to both the axis and the camera direction, so the blade
     * faces the viewer. It reaches length ahead and 0.65 length behind.
     */
    private static void blade(RitualSurfaces d, Vec3 center, Vec3 axis, double width, double length, int rgb, double a, Vec3 cam) { Vec3 side = axis.cross(cam.minus(center)).normalizedOr(X); d.quad("roster_shard", center.minus(side.times(width)), center.plus(axis.times(length)), center.plus(side.times(width)), center.minus(axis.times(length * 0.65)), rgb, a); glow(d, center.minus(axis.times(length * 0.65)), center.plus(axis.times(length)), 0.025, 0xffffff, a, cam); }
    /**
     * Helix of the given number of turns rising to h. Its radius swells from 0.5 r to r at
     * mid-height and back to 0.5 r.
     */
    private static void ribbon(RitualSurfaces d, Vec3 o, double r, double h, double spin, int rgb, double a, Vec3 cam, boolean low, int turns) { Vec3 prev = null; int n = low ? 16 : 32; for (int i = 0; i <= n; i++) { double t = (double) i / n, angle = t * TAU * turns + spin; Vec3 p = o.plus(radial(angle, r * (0.5 + 0.5 * Math.sin(t * Math.PI)))).plus(Y.times(t * h)); if (prev != null) glow(d, prev, p, 0.06, rgb, a, cam); prev = p; } }
    /**
     * Five feathers per side, with each one farther out, 0.2 r lower and 0.15 further behind
     * facing.
     */
    private static void wings(RitualSurfaces d, Vec3 c, Vec3 side, Vec3 f, double r, int rgb, double a, Vec3 cam, boolean low) { for (int sign : new int[]{-1, 1}) for (int i = 0; i < (low ? 3 : 5); i++) { Vec3 tip = c.plus(side.times(sign * r * (0.6 + i * 0.2))).plus(Y.times(r * (0.5 - i * 0.2))).minus(f.times(i * 0.15)); blade(d, tip, tip.minus(c).normalizedOr(Y), 0.16, r * 0.6, rgb, a, cam); } }
}

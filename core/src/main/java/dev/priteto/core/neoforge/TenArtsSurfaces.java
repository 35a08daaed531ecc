/*
 * Draws the particle-free surface geometry for ten named skill effects by turning one effect event
 * into beams, discs, quads and orbs on a RitualSurfaces sink. The render method computes shared
 * values once per call: an alpha envelope, a spin angle, a pulse value and a sideways axis. It
 * then passes them to the routine for the event's skill id. That routine builds its shape from the
 * shared helpers page, box, spear and ring. Timing and impact positions come from TenArtsTimeline,
 * which render queries by id and alternate flag. Render then adds fading impact coronas for the
 * skills that do not draw their own.
 */
package dev.priteto.core.neoforge;

import dev.priteto.core.EffectEvent;
import dev.priteto.core.TenArtsTimeline;
import dev.priteto.core.Vec3;

/**
 * Surface geometry for the ten arts skills.
 * Each skill id maps to its own drawing routine built from beams, discs, quads and orbs.
 */
final class TenArtsSurfaces {
    private static final Vec3 X = new Vec3(1, 0, 0);
    private static final Vec3 Y = Vec3.UP;
    private static final Vec3 Z = new Vec3(0, 0, 1);
    private static final double TAU = Math.PI * 2.0;
    /**
     * Smoothstep easing, clamped to [0, 1].
     */
    private static double ease(double t) {
        // Clamping first keeps callers free to pass raw ratios such as age / 7, so negative or
        // overshooting ages settle at 0 or 1; for example ease(0.25) = 0.0625 * 2.5 = 0.15625.
        t = Math.clamp(t, 0, 1);
        return t * t * (3 - 2 * t);
    }
    /**
     * Point on a horizontal circle of radius {@code r} at angle {@code a}.
     */
    private static Vec3 radial(double a, double r) {
        // The circle lies in the XZ plane with y = 0, so callers add height separately; angle 0
        // points along +X.
        return new Vec3(Math.cos(a) * r, 0, Math.sin(a) * r);
    }
    /**
     * Renders the surfaces of one effect event. The skill's timeline supplies
     * the duration, pulse, impact ticks and impact points.
     */
    static void render(RitualSurfaces d, EffectEvent e, double age, Vec3 cam, boolean low, boolean still, double brightness) {
        // The alternate timeline is used only when the skill supports one and the event seed is
        // exactly 1; every other seed uses the default timeline.
        boolean alt = TenArtsTimeline.hasAlternate(e.id()) && e.seed() == 1;
        // The envelope fades in over the first 3 ticks and fades out over the last 12 ticks before
        // the timeline duration, then scales by brightness. With duration 60, age 54 gives (54 -
        // 60 + 12) / 12 = 0.5, which eases to 0.5, so the effect is half faded. Any age of 60 or
        // more gives 0.
        double a = ease(age / 3) * (1 - ease((age - TenArtsTimeline.duration(e.id(), alt) + 12) / 12)) * brightness;
        // At 0.025 radians per tick a full turn takes about 251 ticks; still mode freezes all
        // rotation and pulsing at zero.
        double spin = still ? 0 : age * 0.025;
        double pulse = still ? 0 : TenArtsTimeline.pulse(e.id(), age, alt);
        Vec3 o = e.origin();
        Vec3 f = e.facing();
        // The horizontal axis perpendicular to the facing is used by the throne to spread its
        // armrests and spears left and right; X is the fallback when facing is vertical and the
        // cross product is zero.
        Vec3 side = Y.cross(f).normalizedOr(X);
        // Skill-specific geometry.
        switch (e.id()) {
            case "skill_gravity_loom" -> loom(d, o, age, spin, a, pulse, cam, low);
            case "skill_iron_choir" -> choir(d, o, age, a, cam, low, still, alt, f);
            case "skill_verdant_oath" -> tree(d, o, age, spin, a, pulse, cam, low);
            case "skill_void_sovereign" -> sovereign(d, o, age, spin, a, pulse, cam, low);
            case "skill_heavens_archive" -> archive(d, o, age, spin, a, cam, low, still, alt, f);
            case "skill_clockwork_fate" -> clock(d, o, age, spin, a, pulse, cam, low);
            case "skill_crown_of_ruin" -> crown(d, o, age, spin, a, cam, low, still);
            case "skill_celestial_throne" -> throne(d, o, age, spin, a, pulse, f, side, cam, low);
            case "skill_storm_regent" -> regent(d, o, age, spin, a, cam, low, still, alt, f);
            case "skill_abyssal_formula" -> formula(d, o, age, spin, a, pulse, cam, low);
            // Unknown ids draw nothing here, but they still reach the impact loop below.
            default -> {
            }
        }
        // Fading corona at each timeline impact point. The storm and archive draw their own impact marks.
        if (!e.id().equals("skill_storm_regent") && !e.id().equals("skill_heavens_archive")) for (int i = 0; i < TenArtsTimeline.count(e.id(), alt); i++) {
            double t = age - TenArtsTimeline.tick(e.id(), i, alt);
            // Each corona lives for 5 ticks after its impact tick and is skipped before it.
            if (t < 0 || t >= 5) continue;
            Vec3 hit = TenArtsTimeline.point(e.id(), o, f, i, alt);
            // The corona sits 0.12 above the impact point. When moving, its radius grows 0.7 +
            // 0.45t and its alpha falls linearly; at t = 2 the radius is 1.6 and the alpha is a *
            // 0.6 * 0.45.
            d.disc("celestial_corona", hit.plus(Y.times(0.12)), X, Z, still ? 1.7 : 0.7 + t * 0.45, 0, 0xD5E7FF, a * (1 - t / 5) * 0.45);
        }
    }

    /** Spiral strands winding upward, a dark orb, a ground seal and a ring at the top. */
    private static void loom(RitualSurfaces d, Vec3 o, double age, double spin, double a, double pulse, Vec3 cam, boolean low) {
        double grow = ease(age / 7);
        int strands = low ? 4 : 8;
        int steps = low ? 16 : 28;
        // The orb centre is at half the full strand height of 6.
        Vec3 c = o.plus(Y.times(3));
        for (int s = 0; s < strands; s++) {
            Vec3 prev = null;
            for (int j = 0; j <= steps; j++) {
                double t = j / (double) steps;
                // Even strands wind one full turn counter to odd strands, and each strand starts
                // at its own evenly spaced angle.
                double ang = s * TAU / strands + t * TAU * (s % 2 == 0 ? 1 : -1) + spin;
                // The radius bulges from 2 at the ends to 4 at mid-height (sin of pi/2 = 1),
                // shrinks by up to 12% with the pulse, and scales with growth.
                double r = (2 + 2 * Math.sin(t * Math.PI)) * (1 - 0.12 * pulse) * grow;
                Vec3 p = o.plus(radial(ang, r)).plus(Y.times(t * 6 * grow));
                // The first point of each strand only seeds prev, so steps + 1 points give steps
                // segments.
                if (prev != null) d.beam(prev, p, 0.065, s % 2 == 0 ? 0xA48DFF : 0x79DFFF, a * 0.8, cam);
                prev = p;
            }
        }
        d.orb("celestial_dark", c, 0.65 + 0.15 * pulse, spin, 0xFFFFFF, a, low);
        d.disc("celestial_seal", o, X, Z, 5 * grow, -spin, 0xAA8CFF, a * 0.5);
        // The top ring is lifted to 6 * grow, the same height the strands end at.
        ring(d, o.plus(Y.times(6 * grow)), X, Z, 3.6 * grow, 0, 0xCDBDFF, a, cam, low);
    }

    /** Pillars drop from above onto their timeline points; a corona spreads from each impact. */
    private static void choir(RitualSurfaces d, Vec3 o, double age, double a, Vec3 cam, boolean low, boolean still, boolean alt, Vec3 f) {
        for (int i = 0; i < TenArtsTimeline.count("skill_iron_choir", alt); i++) {
            double due = TenArtsTimeline.tick("skill_iron_choir", i, alt);
            // The drop starts 9 ticks before the pillar's tick and lands exactly on it. With due
            // 20 and age 15.5, (4.5) / 9 = 0.5 eases to 0.5, so the base hangs 4.5 above the
            // point.
            double drop = ease((age - due + 9) / 9);
            // Visibility fades in over 4 ticks, staggered one tick per pillar index and
            // independent of the drop timing.
            double v = ease((age - i) / 4);
            Vec3 base = TenArtsTimeline.point("skill_iron_choir", o, f, i, alt).plus(Y.times(still ? 0 : 9 * (1 - drop)));
            box(d, base, 0.58, 4.7, 0.58, 0xB8C9DE, a * v);
            // This disc spans X and Y, so it stands upright on the pillar face at mid-height
            // rather than lying flat.
            d.disc("celestial_seal", base.plus(Y.times(2.5)), X, Y, 0.45, 0, 0xF5E6B8, a * v);
            // The corona uses the ground point, not the lifted base, and fades over 8 ticks after
            // the impact.
            if (age >= due && age < due + 8) d.disc("celestial_corona", TenArtsTimeline.point("skill_iron_choir", o, f, i, alt).plus(Y.times(0.1)), X, Z, still ? 2 : 1 + (age - due) * 0.45, 0, 0xCEEAFF, a * (1 - (age - due) / 8));
        }
        ring(d, o, X, Z, 4.5, 0, 0x8FA9C7, a * 0.6, cam, low);
    }

    /** A tree grows from the ground with leaf-tipped branches. */
    private static void tree(RitualSurfaces d, Vec3 o, double age, double spin, double a, double pulse, Vec3 cam, boolean low) {
        // The tree takes 11 ticks to reach full size, and every length below scales with g.
        double g = ease(age / 11);
        Vec3 trunk = o.plus(Y.times(4.5 * g));
        d.beam(o, trunk, 0.25, 0xC6ED9A, a * 0.8, cam);
        int branches = low ? 5 : 9;
        for (int i = 0; i < branches; i++) {
            double ang = i * TAU / branches;
            // The expression i % 3 cycles branch joins through heights 1.7, 2.4 and 3.1, so
            // neighbouring branches leave the trunk at different levels.
            Vec3 join = o.plus(Y.times((1.7 + i % 3 * 0.7) * g));
            // Tip reach cycles through 2.5, 3.0 and 3.5 with the same period, while tip height
            // alternates between 4 and 5.
            Vec3 tip = o.plus(radial(ang, (2.5 + i % 3 * 0.5) * g)).plus(Y.times((4 + i % 2) * g));
            d.beam(join, tip, 0.1, 0x9FECC3, a * 0.8, cam);
            // The leaf spans the tangent and Y, so it stands vertically and faces outward from the
            // trunk.
            Vec3 tangent = radial(ang + Math.PI / 2, 1);
            d.disc("ten_leaf", tip, tangent, Y, 1.15 + 0.15 * pulse, spin * 0.2, 0xB5FFB6, a);
            // The second, flat leaf is drawn only at full detail.
            if (!low) d.disc("ten_leaf", tip.plus(radial(ang, 0.5)), X, Z, 0.9, ang, 0x76DEB2, a * 0.6);
        }
        d.disc("celestial_corona", o.plus(Y.times(0.06)), X, Z, 4 + pulse * 1.4, 0, 0xA2FFC9, a * 0.6);
    }

    /** Dark orb with a circling halo of downward-pointing spears. */
    private static void sovereign(RitualSurfaces d, Vec3 o, double age, double spin, double a, double pulse, Vec3 cam, boolean low) {
        Vec3 c = o.plus(Y.times(4));
        double g = ease(age / 9);
        // The orb radius is 1.5 at full growth with no pulse, and rises by 0.25 per unit of pulse.
        double r = (1.5 + 0.25 * pulse) * g;
        d.orb("celestial_dark", c, r, spin, 0xFFFFFF, a, low);
        int n = low ? 6 : 10;
        for (int i = 0; i < n; i++) {
            double ang = i * TAU / n + spin * 0.5;
            Vec3 base = c.plus(radial(ang, 3.5 * g)).plus(Y.times(1.2 * g));
            // Each spear hangs from 1.2 above the orb level, points 3.2 down and tilts 0.7 back
            // toward the centre axis because the radial offset is subtracted.
            spear(d, base, base.plus(Y.times(-3.2 * g)).minus(radial(ang, 0.7)), 0.48, 0xA68BE8, a);
        }
        ring(d, c.plus(Y.times(1.2 * g)), X, Z, 3.5 * g, 0, 0xD4B5FF, a * 0.8, cam, low);
        d.disc("celestial_seal", o, X, Z, 5 * g, -spin * 0.4, 0x805FB9, a * 0.5);
        // The ground flash appears only while pulse is positive, and its radius and alpha both
        // scale with the pulse.
        if (pulse > 0) d.disc("celestial_corona", o.plus(Y.times(0.2)), X, Z, 2 + 4 * pulse, 0, 0xD9BAFF, a * pulse * 0.5);
    }

    /** Open book with pages floating above each mark; each page beams down to its mark on its tick. */
    private static void archive(RitualSurfaces d, Vec3 o, double age, double spin, double a, Vec3 cam, boolean low, boolean still, boolean alt, Vec3 f) {
        Vec3 book = o.plus(Y.times(3));
        // The two halves sit 0.9 either side of the centre, and their y vectors tip opposite ways
        // in Z so the book opens in a shallow V.
        page(d, book.minus(X.times(0.9)), X.times(0.85), new Vec3(0, 1, 0.25), 0xFFEFD4, a);
        page(d, book.plus(X.times(0.9)), X.times(0.85), new Vec3(0, 1, -0.25), 0xFFEFD4, a);
        for (int i = 0; i < TenArtsTimeline.count("skill_heavens_archive", alt); i++) {
            // A fixed 1.2 radians per index turns each floating page to a different heading.
            double ang = i * 1.2;
            Vec3 mark = TenArtsTimeline.point("skill_heavens_archive", o, f, i, alt);
            // Pages bob by up to 0.3 around 4 above their mark, offset by index; still mode holds
            // them at exactly 4.
            Vec3 leaf = mark.plus(Y.times(4 + Math.sin(still ? 0 : spin + i) * 0.3));
            page(d, leaf, radial(ang + Math.PI / 2, 0.65), Y.times(0.9), 0xFFE1A2, a * ease((age - i) / 4));
            double t = age - TenArtsTimeline.tick("skill_heavens_archive", i, alt);
            // The beam and seal exist only during the 7 ticks after that page's tick.
            if (!(t >= 0 && t < 7)) continue;
            double alpha = a * (1 - t / 7);
            d.beam(leaf, mark, 0.22, 0xFFEFC0, alpha, cam);
            d.disc("celestial_seal", mark, X, Z, 1.5, 0, 0xFFD99B, alpha);
        }
    }

    /** Two counter-rotating toothed wheels with a hand and a pendulum. */
    private static void clock(RitualSurfaces d, Vec3 o, double age, double spin, double a, double pulse, Vec3 cam, boolean low) {
        Vec3 c = o.plus(Y.times(3.8));
        int teeth = low ? 12 : 24;
        for (int layer = 0; layer < 2; layer++) {
            // The radius is 3.2 for the outer wheel and 1.95 for the inner one. Both wheels lie in
            // the vertical XY plane, and the inner wheel is pushed 0.35 toward +Z.
            double r = (3.2 - layer * 1.25) * ease(age / 8);
            double rot = spin * (layer == 0 ? 1 : -1);
            ring(d, c.plus(Z.times(layer * 0.35)), X, Y, r, 0, 0xE5C38B, a, cam, low);
            for (int i = 0; i < teeth; i++) {
                double ang = i * TAU / teeth + rot;
                Vec3 p = c.plus(new Vec3(Math.cos(ang) * r, Math.sin(ang) * r, layer * 0.35));
                // Each tooth is a 0.27-long radial segment outward from the rim, and its angle
                // follows the wheel's rotation.
                Vec3 q = c.plus(new Vec3(Math.cos(ang) * (r + 0.27), Math.sin(ang) * (r + 0.27), layer * 0.35));
                d.beam(p, q, 0.07, 0xFFE4AE, a * 0.8, cam);
            }
        }
        // Using sin for x and cos for y makes the hand point straight up at spin 0 and turn
        // clockwise as seen from +Z.
        Vec3 hand = c.plus(new Vec3(Math.sin(spin) * 2.7, Math.cos(spin) * 2.7, 0.1));
        d.beam(c, hand, 0.085, 0xFFF0CE, a, cam);
        // The pendulum bob hangs 3.2 below the centre and sways sideways by 1.2 * sin(spin); in
        // still mode it hangs straight.
        Vec3 pendulum = c.plus(new Vec3(Math.sin(spin) * 1.2, -3.2, 0));
        d.beam(c, pendulum, 0.045, 0xCFAD71, a, cam);
        d.disc("celestial_corona", pendulum, X, Y, 0.45, 0, 0xFFD58C, a);
        if (pulse > 0) d.disc("celestial_corona", c, X, Y, 3 + pulse * 2, 0, 0xFFEFBA, a * pulse * 0.6);
    }

    /** Five spears around a ring tilt outward on their ticks, each sending out an expanding arc. */
    private static void crown(RitualSurfaces d, Vec3 o, double age, double spin, double a, Vec3 cam, boolean low, boolean still) {
        Vec3 c = o.plus(Y.times(3));
        double g = ease(age / 8);
        for (int i = 0; i < 5; i++) {
            double ang = i * TAU / 5;
            // Exactly five spears are drawn, each using the two-argument tick lookup without the
            // alternate flag.
            double t = age - TenArtsTimeline.tick("skill_crown_of_ruin", i);
            double sweep = still ? 0 : ease(t / 7);
            Vec3 base = c.plus(radial(ang, 2.5 * g));
            // As sweep goes from 0 to 1 over 7 ticks, the tip's upward part of 3.4 shrinks to zero
            // and its outward reach grows to 4.5, so the spear tilts from vertical to horizontal.
            Vec3 tip = base.plus(Y.times(3.4 * g * (1 - sweep))).plus(radial(ang, 4.5 * sweep));
            spear(d, base, tip, 0.45, 0xFF758C, a);
            if (t >= 0 && t < 8) {
                Vec3 prev = null;
                // The arc is 1.2 radians wide, centred on the spear's heading and anchored to the
                // origin 1.1 up. Its radius starts at 3 and widens by 0.6 per tick while it fades
                // over 8 ticks.
                for (int j = 0; j <= (low ? 10 : 20); j++) {
                    double u = j / (low ? 10.0 : 20.0);
                    double ar = ang - 0.6 + u * 1.2;
                    Vec3 p = o.plus(radial(ar, 3.0 + t * 0.6)).plus(Y.times(1.1));
                    if (prev != null) d.beam(prev, p, 0.13, 0xFFB1BF, a * (1 - t / 8), cam);
                    prev = p;
                }
            }
        }
        // The ring has the same radius the spear bases sit on.
        ring(d, c, X, Z, 2.5 * g, 0, 0xC93E66, a, cam, low);
    }

    /**
     * A throne of seat, backrest and armrests, with spears fanning out to both sides
     * from the backrest.
     */
    private static void throne(RitualSurfaces d, Vec3 o, double age, double spin, double a, double pulse, Vec3 f, Vec3 side, Vec3 cam, boolean low) {
        double g = ease(age / 10);
        // Seat at the origin, backrest behind it.
        Vec3 back = o.plus(f.times(-1.1));
        box(d, o, 1.6, 0.7 * g, 1.4, 0xE4D8AE, a * 0.7);
        // The backrest starts at 0.6g, just under the top of the 0.7g seat.
        box(d, back.plus(Y.times(0.6 * g)), 1.4, 4.3 * g, 0.3, 0xE9DDBC, a * 0.8);
        // The loop runs i = -1 and i = 1 only, mirroring each armrest and spear fan across the
        // facing.
        for (int i = -1; i <= 1; i += 2) {
            Vec3 arm = o.plus(side.times(i * 1.6));
            box(d, arm, 0.22, 1.6 * g, 1.2, 0xFFE2A4, a * 0.9);
            for (int j = 0; j < (low ? 3 : 5); j++) {
                Vec3 root = back.plus(Y.times(2.0 * g));
                // A larger j reaches farther sideways (2.5 + 0.65j) and lower (3.0 - 0.6j), so the
                // fan droops outward from a shared root.
                Vec3 tip = root.plus(side.times(i * (2.5 + j * 0.65) * g)).plus(Y.times((3.0 - j * 0.6) * g));
                spear(d, root, tip, 0.24, 0xFFEFC7, a * 0.75);
            }
        }
        // The seal spans side and Y, so it stands behind the top of the backrest facing along f.
        d.disc("celestial_seal", back.plus(Y.times(4.4 * g)), side, Y, 2.3, spin * 0.3, 0xFFECC0, a * 0.65);
        d.disc("celestial_corona", o.plus(Y.times(0.08)), X, Z, 5.5 + pulse, 0, 0xFFE6A3, a * 0.65);
    }

    /**
     * Storm ring overhead; on each tick a jagged bolt runs from its ring node down to
     * its timeline point.
     */
    private static void regent(RitualSurfaces d, Vec3 o, double age, double spin, double a, Vec3 cam, boolean low, boolean still, boolean alt, Vec3 f) {
        Vec3 c = o.plus(Y.times(7));
        double g = ease(age / 6);
        ring(d, c, X, Z, 5.0 * g, 0, 0x83C6FF, a * 0.8, cam, low);
        for (int i = 0; i < TenArtsTimeline.count("skill_storm_regent", alt); i++) {
            // Node i sits at angle i * 2.39996 on the ring; odd nodes get no upright spike.
            double ang = i * 2.39996;
            Vec3 node = c.plus(radial(ang, 5.0 * g));
            if (i % 2 == 0) d.beam(node, node.plus(Y.times(1.3)), 0.065, 0xD0EDFF, a * 0.6, cam);
            double t = age - TenArtsTimeline.tick("skill_storm_regent", i, alt);
            if (t < 0 || t >= 6) continue;
            Vec3 end = TenArtsTimeline.point("skill_storm_regent", o, f, i, alt);
            Vec3 prev = node;
            int n = low ? 6 : 10;
            for (int j = 1; j <= n; j++) {
                double u = j / (double) n;
                // Intermediate points follow the straight line from node to target plus a 0.45
                // jitter whose angle depends on j and i. The last point snaps exactly onto the
                // target so the bolt always lands.
                Vec3 p = j == n ? end : node.plus(end.minus(node).times(u)).plus(radial(j * 4 + i, 0.45));
                // In still mode the bolt keeps a fixed 0.4 alpha instead of fading over 6 ticks.
                d.beam(prev, p, 0.08, 0xD6EFFF, a * (still ? 0.4 : 1 - t / 6), cam);
                prev = p;
            }
            d.disc("celestial_corona", end, X, Z, still ? 1.5 : 1 + t * 0.35, 0, 0x9AD5FF, a * (1 - t / 6));
        }
    }

    /** Nested wireframe cubes rotating in alternating directions. */
    private static void formula(RitualSurfaces d, Vec3 o, double age, double spin, double a, double pulse, Vec3 cam, boolean low) {
        Vec3 c = o.plus(Y.times(3.4));
        double grow = ease(age / 9);
        for (int layer = 0; layer < (low ? 2 : 3); layer++) {
            // The cube half-sizes are 3.5, 2.6 and 1.7, and the third cube appears only at full
            // detail.
            double r = (3.5 - layer * 0.9) * grow * (1 - 0.12 * pulse);
            double rot = spin * (layer % 2 == 0 ? 1 : -1) + layer * 0.4;
            Vec3[] points = new Vec3[8];
            for (int i = 0; i < 8; i++) {
                // Bits 0, 1 and 2 of the corner index choose the sign of x, y and z, so the eight
                // indices cover every corner once.
                double x = ((i & 1) == 0 ? -1 : 1) * r;
                double y = ((i & 2) == 0 ? -1 : 1) * r;
                double z = ((i & 4) == 0 ? -1 : 1) * r;
                // Each corner rotates about the vertical axis through rot, and its height is
                // squashed to 70%.
                points[i] = c.plus(new Vec3(x * Math.cos(rot) - z * Math.sin(rot), y * 0.7, x * Math.sin(rot) + z * Math.cos(rot)));
            }
            // For each clear bit b, corner i joins the corner that differs only in that bit. Each
            // of the 12 edges is drawn exactly once.
            for (int i = 0; i < 8; i++) for (int b = 1; b <= 4; b *= 2) if ((i & b) == 0) d.beam(points[i], points[i | b], 0.045, layer % 2 == 0 ? 0x9C86FF : 0x72DFFF, a * 0.8, cam);
        }
        d.disc("celestial_seal", c, X, Y, 1.4, spin, 0xB6A3FF, a);
        d.disc("celestial_seal", c, Z, Y, 1.4, -spin, 0x97D7FF, a * 0.7);
    }

    /** Flat ten_page quad centred on {@code c}, spanning ±{@code x} and ±{@code y}. */
    private static void page(RitualSurfaces d, Vec3 c, Vec3 x, Vec3 y, int rgb, double a) {
        // The corners go counter-clockwise in the plane of x and y, so the full size is twice each
        // vector.
        d.quad("ten_page", c.minus(x).minus(y), c.plus(x).minus(y), c.plus(x).plus(y), c.minus(x).plus(y), rgb, a);
    }

    /** Axis-aligned box with four sides and a top, rising from a base point. */
    private static void box(RitualSurfaces d, Vec3 o, double x, double h, double z, int rgb, double a) {
        // The base square is 2x by 2z around o, and its corners are listed in winding order so
        // neighbours share an edge.
        Vec3[] p = {
                o.plus(new Vec3(-x, 0, -z)), o.plus(new Vec3(x, 0, -z)),
                o.plus(new Vec3(x, 0, z)), o.plus(new Vec3(-x, 0, z))
        };
        for (int i = 0; i < 4; i++) {
            Vec3 v = p[i];
            Vec3 w = p[(i + 1) % 4];
            d.quad("ten_metal", v, w, w.plus(Y.times(h)), v.plus(Y.times(h)), rgb, a);
        }
        // Only the top is capped; the box has no bottom face.
        d.quad("ten_metal", p[0].plus(Y.times(h)), p[1].plus(Y.times(h)), p[2].plus(Y.times(h)), p[3].plus(Y.times(h)), rgb, a);
    }

    /** Four-sided spear from base to tip, widest a quarter of the way along. */
    private static void spear(RitualSurfaces d, Vec3 base, Vec3 tip, double width, int rgb, double a) {
        Vec3 axis = tip.minus(base).normalizedOr(Y);
        // The cross section is built from two axes perpendicular to the spear; X and then Z serve
        // as fallbacks when a cross product vanishes, such as a spear pointing along Z.
        Vec3 side = axis.cross(Z).normalizedOr(X);
        Vec3 other = axis.cross(side).normalizedOr(Z);
        Vec3 mid = base.plus(tip.minus(base).times(0.25));
        for (int i = 0; i < 4; i++) {
            double t = i * Math.PI / 2;
            double u = (i + 1) * Math.PI / 2;
            Vec3 p = mid.plus(side.times(Math.cos(t) * width)).plus(other.times(Math.sin(t) * width));
            Vec3 q = mid.plus(side.times(Math.cos(u) * width)).plus(other.times(Math.sin(u) * width));
            // The repeated base vertex makes each rear facet a triangle from the base to one edge
            // of the widest square. It is drawn at 65% alpha.
            d.quad("ten_metal", base, p, q, base, rgb, a * 0.65);
            // The repeated tip vertex likewise makes each front facet a triangle closing on the
            // tip.
            d.quad("ten_metal", p, tip, tip, q, rgb, a);
        }
    }

    /** A closed circle of beam segments. {@code x}/{@code y} span its plane. */
    private static void ring(RitualSurfaces d, Vec3 c, Vec3 x, Vec3 y,
            double r, double rot, int rgb, double a, Vec3 cam, boolean low) {
        // Low detail halves the segment count from 48 to 24.
        int n = low ? 24 : 48;
        Vec3 prev = c.plus(x.times(Math.cos(rot) * r)).plus(y.times(Math.sin(rot) * r));
        // The loop starts from the point at rot and ends at rot + TAU, so the last segment closes
        // back onto the first point.
        for (int i = 1; i <= n; i++) {
            double t = rot + i * TAU / n;
            Vec3 p = c.plus(x.times(Math.cos(t) * r)).plus(y.times(Math.sin(t) * r));
            d.beam(prev, p, 0.055, rgb, a, cam);
            prev = p;
        }
    }
}

/*
 * Builds the layered light effects for several ritual animations from a few primitives on a
 * RitualSurfaces sink: discs, beams and orbs. The top-level effects (solarCharge, solar, giga,
 * confluence) take an age value and turn it into eased fades, radii and positions, then call the
 * shared builders orb, volume, ring, flare, impact and sparks, which emit the surfaces. Most
 * builders derive a local frame from a forward vector: x = Y × f, then y = f × x. Across the file,
 * `still` freezes spin and flow at fixed values, and `low` cuts strand, step and particle counts.
 */
package dev.priteto.core.neoforge;

import dev.priteto.core.EffectEvent;
import dev.priteto.core.SolarLanceTimeline;
import dev.priteto.core.Vec3;

final class NovaSurfaces {
    static final Vec3 X = new Vec3(1, 0, 0);
    static final Vec3 Y = Vec3.UP;
    static final Vec3 Z = new Vec3(0, 0, 1);
    static final double TAU = Math.PI * 2;

    /**
     * Clamped smoothstep: the input is limited to [0, 1], then 3x² − 2x³, so ease(0.25) = 0.15625,
     * ease(0.5) = 0.5, and anything at or past 1 gives 1.
     */
    static double ease(double x) {
        x = Math.clamp(x, 0, 1);
        return x * x * (3.0 - 2.0 * x);
    }

    /**
     * Returns an offset on a circle of radius r in the plane spanned by x and y; t = 0 gives x·r,
     * and t = π/2 gives y·r.
     */
    static Vec3 radial(Vec3 x, Vec3 y, double t, double r) {
        return x.times(Math.cos(t) * r).plus(y.times(Math.sin(t) * r));
    }

    static void flare(
            RitualSurfaces surfaces,
            Vec3 o,
            double r,
            int rgb,
            double alpha,
            Vec3 camera
    ) {
        // f points from the glow toward the camera, and the two cross products make x and y
        // perpendicular to it, so the disc always faces the viewer.
        Vec3 f = camera.minus(o).normalizedOr(Z);
        Vec3 x = Y.cross(f).normalizedOr(X);
        Vec3 y = f.cross(x).normalizedOr(Y);
        surfaces.disc("nova_glow", o, x, y, r, 0, rgb, alpha);
    }

    static void ring(
            RitualSurfaces surfaces,
            Vec3 o,
            Vec3 x,
            Vec3 y,
            double r,
            double angle,
            int rgb,
            double alpha,
            boolean low
    ) {
        surfaces.disc("nova_ring", o, x, y, r, angle, rgb, alpha);
    }

    static void volume(
            RitualSurfaces surfaces,
            Vec3 from,
            Vec3 to,
            double r,
            double age,
            int rgb,
            double alpha,
            Vec3 cam,
            boolean low,
            boolean still
    ) {
        // axis keeps its length so that axis·t walks the full segment, while f is only used to
        // build the perpendicular frame.
        Vec3 axis = to.minus(from);
        Vec3 f = axis.normalizedOr(Z);
        Vec3 x = Y.cross(f).normalizedOr(X);
        Vec3 y = f.cross(x).normalizedOr(Y);
        // Four stacked beams from wide and faint to thin and opaque: 2.7r at 13% alpha down to
        // 0.16r at full alpha.
        surfaces.lightBeam(from, to, r * 2.7, rgb, alpha * 0.13, cam);
        surfaces.lightBeam(from, to, r * 1.25, rgb, alpha * 0.65, cam);
        surfaces.lightBeam(from, to, r * 0.55, 0x00eafaff, alpha * 0.8, cam);
        surfaces.lightBeam(from, to, r * 0.16, 0x00ffffff, alpha, cam);
        // steps + 1 points per strand give `steps` segments; `last` being null skips the segment
        // before the first point.
        int strands = low ? 2 : 4;
        int steps = low ? 8 : 14;
        double time = still ? 0 : age * 0.25;
        for (int k = 0; k < strands; k++) {
            Vec3 last = null;
            for (int j = 0; j <= steps; j++) {
                double t = (double) j / steps;
                // Strands are evenly phased around the beam and each makes two full turns over its
                // length; subtracting `time` scrolls the helix as age grows.
                double ang = k * TAU / strands + t * TAU * 2.0 - time;
                // Helical strands winding around the beam with a wobbling radius
                Vec3 p = from
                        .plus(axis.times(t))
                        .plus(radial(x, y, ang, r * (0.70 + 0.18 * Math.sin(t * 14.0 + time))));
                if (last != null) {
                    surfaces.lightBeam(last, p, r * 0.16, rgb, alpha * 0.65, cam);
                }
                last = p;
            }
        }
    }

    static void solarCharge(
            RitualSurfaces surfaces,
            EffectEvent e,
            double age,
            Vec3 cam,
            boolean low,
            boolean still,
            double brightness
    ) {
        // The seed packs the pitch in the high 32 bits and the charge progress in the low 32 bits, both as floats
        double pitch = Float.intBitsToFloat((int) (e.seed() >>> 32));
        double progress = Float.intBitsToFloat((int) e.seed());
        // pitch is used as the sine of elevation below, so |pitch| > 1 would make sqrt(1 − pitch²)
        // NaN; such values and non-finite ones fall back to level.
        if (!Double.isFinite(pitch) || Math.abs(pitch) > 1) {
            pitch = 0;
        }
        if (!Double.isFinite(progress)) {
            progress = 0;
        }
        progress = Math.clamp(progress, 0, 1);
        // For pitch 0.5 this is facing·0.866 plus Y·0.5, tilting the charge upward.
        Vec3 f = e.facing().times(Math.sqrt(1 - pitch * pitch)).plus(Y.times(pitch));
        Vec3 x = Y.cross(f).normalizedOr(X);
        Vec3 y = f.cross(x).normalizedOr(Y);
        Vec3 o = e.origin();
        Vec3 core = o.plus(f.times(1.6));
        // Full strength until age 8, then a linear fade to zero at age 12; at age 10 alpha is half
        // of brightness.
        double alpha = Math.clamp((12.0 - age) / 4.0, 0, 1) * brightness;
        double spin = still ? 0 : age * 0.06;
        // Three seals stacked 0.5, 1.0 and 1.5 along f; they grow with progress and alternate spin
        // direction.
        for (var k = 0; k < 3; ++k) {
            Vec3 q = o.plus(f.times(0.5 + k * 0.5));
            surfaces.disc("celestial_seal", q, x, y, 1.1 + progress + k * 0.18, spin * (k % 2 == 0 ? 1 : -1), 0x00ffc767, alpha * 0.8);
        }
        orb(surfaces, core, 0.25 + progress * 0.6, age, 0x00ffa331, alpha, cam, low, still);
        for (var k = 0; k < (low ? 5 : 9); ++k) {
            // Each mote cycles t from 0 to 1, so its radius shrinks from 3 to 0 and it converges
            // on the core; the angle step spreads motes around the circle.
            double t = still ? 0.5 : (age * 0.1 + k * 0.13) % 1;
            Vec3 q = core.plus(radial(x, y, k * 2.39996, (1.0 - t) * 3.0));
            surfaces.lightBeam(q, q.plus(core.minus(q).times(0.25)), 0.08, 0x00ffd889, alpha, cam);
        }
    }

    static void solar(
            RitualSurfaces surfaces, EffectEvent e, double age, Vec3 cam, boolean low, boolean still,
            double brightness
    ) {
        Vec3 o = e.origin();
        Vec3 f = SolarLanceTimeline.direction(e.facing(), e.seed());
        Vec3 x = Y.cross(f).normalizedOr(X);
        Vec3 y = f.cross(x).normalizedOr(Y);
        // Opaque until age 21, then an eased fade that reaches zero at 28; at 24.5 alpha is half
        // of brightness.
        double alpha = (1.0 - ease((age - 21.0) / 7.0)) * brightness;
        double spin = still ? 0 : age * 0.055;
        for (var k = 0; k < (low ? 2 : 4); ++k) {
            // Seals open one after another, 0.6 age units apart, each over 3 units; the k = 3 seal
            // peaks at radius 2.3 − 0.96 = 1.34.
            double open = ease((age - k * 0.6) / 3.0);
            double r = (2.3 - k * 0.32) * open;
            Vec3 q = o.plus(f.times(0.25 + k * 0.75));
            surfaces.disc("celestial_seal", q, x, y, r, spin * (k % 2 == 0 ? 1 : -1), 0x00ffce63, alpha * 0.9);
            ring(surfaces, q, x, y, r * 1.07, -spin, 0x00ffc146, alpha * 0.8, low);
        }
        // The charge orb and inflowing motes show only during the first 8 age units, with the orb
        // reaching full size at age 5.
        if (age < 8.0) {
            double charge = ease(age / 5.0);
            Vec3 core = o.plus(f.times(1.8));
            orb(surfaces, core, 0.25 + charge * 0.65, age, 0x00ffa42b, alpha, cam, low, still);
            for (var k = 0; k < (low ? 5 : 10); ++k) {
                double t = (age * 0.2 + k * 0.1) % 1.0;
                double ang = k * 2.39996;
                // Motes start 1.5 units behind the core and 3 units out, then move in and forward
                // together as t rises.
                Vec3 q = core.plus(radial(x, y, ang, 3.0 * (1.0 - t))).minus(f.times(1.5 * (1.0 - t)));
                surfaces.lightBeam(q, q.plus(core.minus(q).times(0.22)), 0.1, 0x00ffdb8b, alpha * 0.8, cam);
            }
        }
        double head = SolarLanceTimeline.head(age), tail = SolarLanceTimeline.tail(age);
        // The lance is drawn only while its head is ahead of its tail, so the segment from back to
        // end is never empty or reversed.
        if (head > tail) {
            Vec3 end = o.plus(f.times(head));
            Vec3 back = o.plus(f.times(tail));
            volume(surfaces, back, end, 0.55, age, 0x00ffa333, alpha, cam, low, still);
            flare(surfaces, end, 2.6, 0x00ffbb51, alpha * 0.5, cam);
            surfaces.orb("nova_plasma", end, 0.38, spin * 2, 0x00fff1bd, alpha, low);
        }
        if (age >= 4.0 && age < 11.0) {
            // A shockwave ring expands from radius 1 to 6 between ages 4 and 11 while its alpha
            // drops linearly to zero.
            double t = (age - 4.0) / 7.0;
            ring(surfaces, o.plus(f.times(1.2)), x, y, 1 + t * 5, 0, 0x00ffde85, (1 - t) * brightness, low);
        }
        if (age >= 19.0) {
            // From age 19 the impact ring, flare and sparks sit at a fixed 16 units along f,
            // growing with t = age − 19.
            Vec3 end = o.plus(f.times(16.0));
            var t = age - 19.0;
            ring(surfaces, end, x, y, 1 + t * 0.6, spin, 0x00ffc15c, alpha * 0.8, low);
            flare(surfaces, end, 2 + t * 0.4, 0x00ffd89b, alpha * 0.5, cam);
            sparks(surfaces, end, f, t, 0x00ffd485, alpha, cam, low, still);
        }
    }

    static void orb(
            RitualSurfaces surfaces, Vec3 o, double r, double age, int rgb, double alpha, Vec3 cam,
            boolean low, boolean still
    ) {
        double spin = still ? 0 : age * 0.065;
        flare(surfaces, o, r * 2.8, rgb, alpha * 0.26, cam);
        surfaces.orb("nova_plasma", o, r, spin, rgb, alpha * 0.9, low);
        // An inner core at 0.68 of the radius spins the other way at three quarters speed, with
        // `low` forced to true for it.
        surfaces.orb("nova_plasma", o, r * .68, -spin * .75, 0x00dff7ff, alpha * 0.75, true);
        // Unlike the caller's frame, this ring's basis comes from the camera direction, so the rim
        // stays facing the viewer.
        Vec3 x = Y.cross(cam.minus(o)).normalizedOr(X);
        Vec3 y = cam.minus(o).normalizedOr(Z).cross(x).normalizedOr(Y);
        ring(surfaces, o, x, y, r * 1.03, spin, rgb, alpha * 0.8, low);
    }

    static void giga(
            RitualSurfaces surfaces, Vec3 o, Vec3 f, double age, double charge, Vec3 cam,
            boolean low, boolean still, double brightness
    ) {
        // While charge is positive the radius grows as charge falls: charge 12 gives 0.35 and
        // charge 6 gives 0.35 + 1.7·0.5 = 1.2; otherwise it is fixed at 2.1.
        double r = charge > 0 ? 0.35 + 1.7 * ease(1.0 - charge / 12.0) : 2.1;
        orb(surfaces, o, r, age, 0x00329bff, brightness, cam, low, still);
        Vec3 x = Y.cross(f).normalizedOr(X), y = f.cross(x).normalizedOr(Y);
        double spin = still ? 0 : age * 0.12;
        if (charge > 0) {
            for (var k = 0; k < 3; ++k) {
                Vec3 q = o.minus(f.times(0.6 + k * 0.8));
                surfaces.disc("celestial_seal", q, x, y, 2.8 + k * 0.55,
                        spin * (k % 2 == 0 ? 1 : -1), 0x008bdcff, brightness * 0.75);
            }
            // Spark age is 12 − charge, so the burst advances as charge counts down.
            sparks(surfaces, o, f, 12.0 - charge, 0x007edfff, brightness, cam, low, still);
        } else {
            // Once charge is spent, a trailing beam runs from 7 units behind the orb up to it,
            // with two rings at 2 and 4 units behind.
            volume(surfaces, o.minus(f.times(7.0)), o, r * 0.55, age, 0x00278eff, brightness * 0.7, cam, low, still);
            for (var k = 0; k < 2; ++k) {
                ring(surfaces, o.minus(f.times(2 + k * 2)), x, y, r * (1.25 + k * 0.25), spin,
                        0x0060c8ff, brightness * 0.55, low);
            }
        }
        int n = low ? 3 : 6;
        for (var k = 0; k < n; ++k) {
            Vec3 prev = null;
            for (var j = 0; j <= 10; ++j) {
                double t = j / 10.0, ang = k * TAU / n + spin + t * TAU;
                // Each of the n curves runs from −r to +r along f with radius r·sin(πt), so it
                // closes at both poles and makes one turn around the orb.
                Vec3 p = o.plus(f.times((t - 0.5) * r * 2.0))
                        .plus(radial(x, y, ang, r * Math.sin(Math.PI * t) * (1 + 0.1 * Math.sin(j * 4 + spin))));
                if (prev != null) {
                    surfaces.lightBeam(prev, p, 0.065, 0x00c9f3ff, brightness * 0.8, cam);
                }
                prev = p;
            }
        }
    }

    static void confluence(
            RitualSurfaces surfaces,
            EffectEvent e,
            double age,
            Vec3 end,
            double strength,
            Vec3 cam,
            boolean low,
            boolean still,
            double brightness
    ) {
        // The core hovers 2.4 above the origin; the floor seal and ring lie flat in the X–Z plane.
        Vec3 o = e.origin(), core = o.plus(Y.times(2.4));
        Vec3 f = e.facing(), x = Y.cross(f).normalizedOr(X), y = f.cross(x).normalizedOr(Y);
        double spin = still ? 0 : age * 0.035;
        // charge eases in over the first 64 age units; fade runs from full at 85 to zero at 100.
        double charge = ease(age / 64.0), fade = (1.0 - ease((age - 85.0) / 15.0)) * brightness;

        surfaces.disc("celestial_seal", o.plus(Y.times(0.08)), X, Z, 10, spin * 0.3, 0x00b87bff,
                fade * 0.85);
        ring(surfaces, o.plus(Y.times(0.14)), X, Z, 10.5, -spin, 0x0073dcff, fade * 0.7, low);

        int portals = low ? 4 : 7;
        for (var k = 0; k < portals; ++k) {
            double angle = k * TAU / portals;
            // Portals sit on a circle of radius 7.5 around the core, bobbing ±1.2 in height with
            // twice the angular frequency.
            Vec3 p = core.plus(radial(X, Z, angle, 7.5))
                    .plus(Y.times(Math.sin(angle * 2.0) * 1.2));
            // Each portal disc lies in the plane of `right` and Y, with `right` perpendicular to
            // the line toward the core, so it faces the core.
            Vec3 face = core.minus(p).normalizedOr(Z), right = Y.cross(face).normalizedOr(X);
            surfaces.disc("celestial_seal", p, right, Y, 1.5 + charge * 0.6,
                    spin * (k % 2 == 0 ? 1 : -1), k % 2 == 0 ? 0x00b786ff : 0x0083eaff, fade * 0.8);
            if (age < 64.0) {
                Vec3 last = p;
                int steps = low ? 8 : 14;
                for (var j = 1; j <= steps; ++j) {
                    double t = (double) j / steps;
                    // The channel arcs from portal to core, rising 2 units at its midpoint; the
                    // mote below follows the same arc.
                    Vec3 point = p.plus(core.minus(p).times(t))
                            .plus(Y.times(Math.sin(t * Math.PI) * 2.0));
                    surfaces.lightBeam(last, point, 0.1 + charge * 0.08,
                            k % 2 == 0 ? 0x00a45cff : 0x0050dfff, fade * 0.7, cam);
                    last = point;
                }
                double flow = still ? 0.6 : (age * 0.045 + k * 0.15) % 1.0;
                Vec3 mote = p.plus(core.minus(p).times(flow))
                        .plus(Y.times(Math.sin(flow * Math.PI) * 2.0));
                flare(surfaces, mote, 0.8, 0x00e9dfff, fade * 0.7, cam);
            }
        }

        if (age < 64.0) {
            orb(surfaces, core, 0.5 + charge * 2.0, age, 0x009861ff, fade, cam, low, still);
            ring(surfaces, core, x, y, 2.7 + charge, spin, 0x00cdb9ff, fade * 0.8, low);
        } else if (end != null) {
            double t = age - 64.0;
            // fire rises from t = −1 to 2 and falls away between t = 17 and 34.
            double fire = ease((t + 1.0) / 3.0) * (1.0 - ease((t - 17.0) / 17.0));
            // Strength 1 gives radius 1.2 and 4 gives 2.4; strength 0 is floored at 0.2, giving
            // 0.54, which clamps up to 0.7.
            double radius = Math.clamp(1.2 * Math.sqrt(Math.max(0.2, strength)), 0.7, 2.5);
            volume(surfaces, core, end, radius, age, 0x008d4bff, fire * brightness, cam, low, still);
            flare(surfaces, core, 5, 0x00a9c9ff, fire * 0.5 * brightness, cam);
            for (var k = 0; k < 3; ++k) {
                // Three rings set off 3 units apart and each reaches the end after 12.
                double travel = still ? 0.5 : Math.clamp((t - k * 3) / 12.0, 0, 1);
                Vec3 p = core.plus(end.minus(core).times(travel));
                ring(surfaces, p, x, y, radius * (2 + k * 0.3), spin, 0x0093ddff,
                        fire * 0.7 * brightness, low);
            }
            impact(surfaces, end, t, cam, low, still, brightness * 0.8, 0x00a36aff);
        }
    }

    static void impact(
            RitualSurfaces surfaces, Vec3 o, double age, Vec3 cam, boolean low, boolean still, double brightness,
            int rgb
    ) {
        double fade = (1.0 - ease((age - 18.0) / 22.0)) * brightness;
        // fade is already zero at age 40, so drawing stops there.
        if (age >= 40) {
            return;
        }
        // burst eases in between ages −1 and 3 and out between 7 and 22.
        double burst = ease((age + 1) / 4) * (1 - ease((age - 7) / 15));
        if (age < 18) {
            // The orb grows 0.4 per age unit until age 8, to a radius of 3.9.
            orb(surfaces, o.plus(Y), 0.7 + Math.min(age, 8) * 0.4, age, rgb, burst * brightness, cam, low, still);
            flare(surfaces, o, 9, rgb, burst * 0.65 * brightness, cam);
        }
        for (var k = 0; k < 3; ++k) {
            double t = age - k * 3;
            if (t < 0) {
                continue;
            }
            // Rings start 3 units apart and grow to at most 1 + 24·0.65 = 16.6; a still frame
            // shows them all at radius 8.
            ring(surfaces, o.plus(Y.times(0.2 + k * 0.2)), X, Z, still ? 8 : 1 + Math.min(t, 24) * 0.65,
                    0, rgb, fade * (1 - k * 0.2), low);
        }
        sparks(surfaces, o, Y, age, rgb, fade, cam, low, still);
        for (var k = 0; k < (low ? 6 : 12); ++k) {
            double angle = k * 2.39996, t = still ? 8 : age;
            // Shards fly outward while rising on a parabola that peaks near t = 15 at a height of
            // about 3.4; the 0.2 floor keeps them above the ground once it falls back.
            Vec3 p = o.plus(radial(X, Z, angle, Math.min(t, 18) * (0.2 + (k % 3) * 0.07)))
                    .plus(Y.times(Math.max(0.2, t * 0.45 - t * t * 0.015)));
            surfaces.disc("nova_shard", p, X, Y, 0.18 + (k % 3) * 0.08,
                    still ? angle : angle + t * 0.12, rgb, fade * 0.7);
        }
    }

    static void sparks(
            RitualSurfaces surfaces,
            Vec3 o,
            Vec3 axis,
            double age,
            int rgb,
            double alpha,
            Vec3 cam,
            boolean low,
            boolean still
    ) {
        // x and y span the plane perpendicular to axis, so sparks fan out around it.
        Vec3 x = Y.cross(axis).normalizedOr(X), y = axis.cross(x).normalizedOr(Z);
        for (var k = 0; k < (low ? 8 : 18); ++k) {
            // k % 4 staggers sparks into four groups one age unit apart; each finishes its travel
            // once age + k % 4 reaches 16.
            double t = still ? 0.5 : Math.clamp((age + k % 4) / 16.0, 0, 1);
            double angle = k * 2.39996;
            // sin(k) tilts each direction up to half a unit along the axis, so the fan is not
            // flat.
            Vec3 dir = radial(x, y, angle, 1.0).plus(axis.times(Math.sin(k) * 0.5)).normalizedOr(Y);
            Vec3 p = o.plus(dir.times(1.0 + t * 7.0));
            // The streak trails back toward the origin, lengthening from 0.4 to 1.4 and dimming to
            // 30% as t goes to 1.
            surfaces.lightBeam(p.minus(dir.times(0.4 + t)), p, 0.055, rgb, alpha * (1.0 - t * 0.7), cam);
        }
    }
}

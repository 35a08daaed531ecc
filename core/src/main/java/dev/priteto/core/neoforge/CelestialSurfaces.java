/*
 * Draws the celestial ritual effects for a cue by emitting discs, orbs, beams and quads into a
 * RitualSurfaces sink. render computes a shared fade envelope, a spin angle and a slightly raised
 * origin, then dispatches on the cue id to a per-effect builder. Each builder derives its geometry
 * from age and the camera position. The low flag trims element and segment counts, and still
 * freezes spin and pulse-driven motion.
 */
package dev.priteto.core.neoforge;

import dev.priteto.core.EffectEvent;
import dev.priteto.core.ElementalTimeline;
import dev.priteto.core.SolarLanceTimeline;
import dev.priteto.core.Vec3;

import java.util.Set;

final class CelestialSurfaces {
	/**
	 * Lists the five ids that render handles; any other id reaches the empty default branch and
	 * draws nothing.
	 */
	static final Set<String> IDS = Set.of("solar_lance", "gravity_well", "crystal_sanctuary", "frostglass_bloom", "storm_judgment");
	private static final Vec3 X = new Vec3(1, 0, 0), Z = new Vec3(0, 0, 1);

	// Smoothstep easing over [0, 1].
	private static double smooth(double t) {
		// Clamping first keeps the cubic 3t² − 2t³ inside [0, 1]; t = 0.5 gives 0.25 × 2 = 0.5,
		// and any t past 1 reads as fully eased.
		t = Math.clamp(t, 0, 1);
		return t * t * (3 - 2 * t);
	}

	/**
	 * age and duration share one time unit, and camera is used to orient billboarded beams and
	 * discs.
	 */
	static void render(RitualSurfaces surfaces, EffectEvent cue, double age, double duration, Vec3 camera, boolean low, boolean still, double brightness) {
		// Fade ramps in over the first 3 units and out over the last 8, reaching zero at age ==
		// duration; with duration 60 and age 56 the tail term is 1 − smooth(0.5) = 0.5, so fade is
		// half of brightness.
		double fade = smooth(age / 3) * (1 - smooth((age - duration + 8) / 8)) * brightness;
		// Spin advances 0.028 radians per unit of age; when still is set it stays 0, so every ring
		// and seal keeps its start angle.
		double spin = still ? 0 : age * 0.028;
		Vec3 o = cue.origin().plus(Vec3.UP.times(0.15));
		switch (cue.id()) {
			// Solar lance gets the raw brightness and the unraised cue, so the fade and origin
			// computed here do not apply to it.
			case "solar_lance" -> NovaSurfaces.solar(surfaces, cue, age, camera, low, still, brightness);
			case "gravity_well" -> gravity(surfaces, o, age, spin, fade, camera, low, still);
			case "frostglass_bloom" -> ElementalSurfaces.frost(surfaces, o, age, fade, camera, low, still);
			case "storm_judgment" -> ElementalSurfaces.storm(surfaces, o, age, fade, camera, low, still);
			case "crystal_sanctuary" -> sanctuary(surfaces, o, age, spin, fade, camera, low);
			default -> {
			}
		}
	}

	private static void solar(RitualSurfaces surfaces, Vec3 o, Vec3 f, double age, double spin, double alpha, Vec3 cam, boolean low) {
		Vec3 side = Vec3.UP.cross(f).normalizedOr(X);
		Vec3 up = f.cross(side).normalizedOr(Vec3.UP);
		double open = smooth(age / 6);
		for (int i = 0; i < (low ? 2 : 4); i++) {
			double show = smooth((age - i * 1.1) / 3);
			surfaces.disc("celestial_seal", o.plus(f.times(0.7 + i * 0.55)), side, up, (1.5 - i * 0.22) * open, spin * (i % 2 == 0 ? 1 : -1), 0xFFD06B, alpha * show);
		}
		if (age < 9) surfaces.orb("celestial_plasma", o.plus(f.times(1.5)), 0.4 + open * 0.7, spin * 3, 0xFFBC47, alpha, low);
		double fire = smooth((age - 5) / 2) * (1 - smooth((age - 20) / 5));
		if (fire > 0) {
			Vec3 end = o.plus(f.times(SolarLanceTimeline.head(age))), tail = o.plus(f.times(SolarLanceTimeline.tail(age)));
			surfaces.beam(tail, end, 0.65 * fire, 0xFFA52C, alpha * 0.75, cam);
			surfaces.beam(tail, end, 0.18 * fire, 0xFFF5CF, alpha, cam);
			surfaces.disc("celestial_corona", end, side, up, 0.45, 0, 0xFFF0B0, alpha * fire);
		}
		if (age > 17) {
			double t = smooth((age - 17) / 10);
			surfaces.disc("celestial_corona", o.plus(f.times(16)), side, up, 1 + t * 5, 0, 0xFFDD85, alpha * (1 - t));
		}
	}

	/**
	 * Builds the well around a center 3.3 above the origin: a dark orb with a camera-facing
	 * corona, a ground seal, tilted orbit rings with comets, a two-arm accretion spiral and, from
	 * age 55, a spreading ground ring.
	 */
	private static void gravity(RitualSurfaces surfaces, Vec3 o, double age, double spin, double alpha, Vec3 cam, boolean low, boolean still) {
		Vec3 c = o.plus(Vec3.UP.times(3.3));
		// grow eases from 0 to 1 over the first 9 units; collapse stays 1 until age 55 and eases
		// down to 0.15 by age 65, shrinking radii and widths together.
		double grow = smooth(age / 9), collapse = 1 - 0.85 * smooth((age - 55) / 10);
		double pulse = still ? 0 : ElementalTimeline.pulse("gravity_well", age);
		// Fully grown, with no pulse and before age 55, this is (0.4 + 1.7) × 1 × 1 = 2.1; a pulse
		// of 1 adds 8%.
		double r = (0.4 + 1.7 * grow) * (1 + 0.08 * pulse) * collapse;
		surfaces.orb("celestial_dark", c, r, spin, 0xFFFFFF, alpha, low);
		// view, right and up form a basis facing the camera; the normalizedOr fallbacks cover a
		// camera at the center or straight above it, where the vector or cross product vanishes.
		Vec3 view = cam.minus(c).normalizedOr(Z), right = Vec3.UP.cross(view).normalizedOr(X), up = view.cross(right);
		surfaces.disc("celestial_corona", c.plus(view.times(r * 0.25)), right, up, r * 1.6, spin, 0xC49BFF, alpha * 0.9);
		surfaces.disc("celestial_seal", o, X, Z, 7 * grow, -spin * 0.4, 0x8762DF, alpha * 0.65);
		int count = low ? 2 : 3, segments = low ? 24 : 48;
		for (int j = 0; j < count; j++) {
			// Each ring lies in the plane of X and v, tilted about X by 0.45, 1.25 or 2.05
			// radians, and each is 0.9 wider than the one before.
			Vec3 v = new Vec3(0, Math.sin(0.45 + j * 0.8), Math.cos(0.45 + j * 0.8));
			double ring = (3.5 + j * 0.9) * grow * collapse;
			ring(surfaces, c, X, v, ring, spin * (j % 2 == 0 ? 1 : -1), 0xB48AFF, alpha * 0.75, segments, cam, 0.09);
			for (int i = 0; i < (low ? 2 : 4); i++) {
				// Comets sit a quarter turn apart and move faster on outer rings, at (2 + j) ×
				// spin; the tail point trails 0.32 radians behind.
				double t = i * Math.PI / 2 + spin * (2 + j), tail = t - 0.32;
				Vec3 p = c.plus(X.times(Math.cos(t) * ring)).plus(v.times(Math.sin(t) * ring)),
						q = c.plus(X.times(Math.cos(tail) * ring)).plus(v.times(Math.sin(tail) * ring));
				surfaces.beam(q, p, 0.15, 0xEEE0FF, alpha, cam);
				if (!still) surfaces.beam(p, c.plus(p.minus(c).times(0.65)), 0.035, 0x8C57D8, alpha * 0.35, cam);
			}
		}
		int steps = low ? 24 : 56;
		// The second arm is offset by π inside accretion; as t rises, quad width and alpha both
		// grow, so the ribbon thickens and brightens inward.
		for (int j = 0; j < 2; j++) for (int i = 0; i < steps; i++) {
			double t = (double) i / steps, t2 = (double) (i + 1) / steps;
			Vec3 p = accretion(c, t, spin, j, grow * collapse), q = accretion(c, t2, spin, j, grow * collapse);
			Vec3 w = Vec3.UP.times((0.12 + 0.32 * t) * collapse);
			surfaces.quad("gravity_stream", p.minus(w), q.minus(w), q.plus(w), p.plus(w), 0xCE9AFF, alpha * (0.25 + 0.65 * t));
		}
		if (age >= 55) surfaces.disc("celestial_corona", o.plus(Vec3.UP.times(0.1)), X, Z, 3 + (age - 55) * 0.7, 0, 0xC6ABFF, alpha * 0.5);
	}

	// Point on a spiral arm of the accretion disc, shrinking inward as t grows.
	private static Vec3 accretion(Vec3 c, double t, double spin, int arm, double scale) {
		// Each arm sweeps 1.5 turns while its radius shrinks from 6 to 2.3 times scale; y is 0.23
		// of z, which tilts the spiral's plane slightly.
		double angle = t * Math.PI * 3 + spin * 2 + arm * Math.PI, r = (6 - 3.7 * t) * scale;
		return c.plus(new Vec3(Math.cos(angle) * r, Math.sin(angle) * r * 0.23, Math.sin(angle) * r));
	}

	/**
	 * Builds a hexagonal glass prism whose radius r and height h ease up over the first 10 units,
	 * with seals at floor and top, a pointed roof and a mid-height ring.
	 */
	private static void sanctuary(RitualSurfaces surfaces, Vec3 o, double age, double spin, double alpha, Vec3 cam, boolean low) {
		double open = smooth(age / 10), r = 5.5 * open, h = 6 * open;
		surfaces.disc("celestial_seal", o, X, Z, r * 1.15, spin * 0.3, 0x8BEEFF, alpha);
		surfaces.disc("celestial_seal", o.plus(Vec3.UP.times(h)), X, Z, r * 0.8, -spin * 0.3, 0xD9FBFF, alpha * 0.7);
		int sides = 6;
		for (int i = 0; i < sides; i++) {
			// A step of π/3 yields six corners; side 5 ends at angle 2π, which is corner 0, so the
			// prism closes.
			double t = i * Math.PI / 3, t2 = (i + 1) * Math.PI / 3;
			Vec3 p = o.plus(new Vec3(Math.cos(t) * r, 0, Math.sin(t) * r)), q = o.plus(new Vec3(Math.cos(t2) * r, 0, Math.sin(t2) * r));
			Vec3 top = p.plus(Vec3.UP.times(h)), top2 = q.plus(Vec3.UP.times(h));
			// Panels appear in turn, each starting 0.6 after the previous one, and take 6 units to
			// reach full alpha.
			double panel = smooth((age - i * 0.6) / 6);
			surfaces.quad("celestial_glass", p, q, top2, top, 0x7BEAFF, alpha * 0.6 * panel);
			surfaces.beam(p, top, 0.055, 0xD4FBFF, alpha * panel, cam);
			surfaces.beam(top, top2, 0.045, 0x9FEFFF, alpha * panel, cam);
			Vec3 apex = o.plus(Vec3.UP.times(h + 2 * open));
			surfaces.beam(top, apex, 0.035, 0xB2F7FF, alpha * 0.65, cam);
			// Repeating apex as the fourth vertex collapses the quad into a roof triangle.
			if (!low) surfaces.quad("celestial_glass", top, top2, apex, apex, 0x93EAFF, alpha * 0.35 * panel);
		}
		ring(surfaces, o.plus(Vec3.UP.times(h * 0.5)), X, Z, r * 1.07, 0, 0xC6F7FF, alpha * 0.5, low ? 24 : 48, cam, 0.04);
	}

	/**
	 * Approximates a circle of radius r in the plane of x and y with n beam chords that start at
	 * angle; step n lands on angle + 2π and closes the loop, while an n below 1 draws nothing.
	 */
	private static void ring(RitualSurfaces surfaces, Vec3 c, Vec3 x, Vec3 y, double r, double angle, int rgb, double alpha, int n, Vec3 cam, double width) {
		Vec3 prev = c.plus(x.times(Math.cos(angle) * r)).plus(y.times(Math.sin(angle) * r));
		for (int i = 1; i <= n; i++) {
			double t = angle + i * Math.PI * 2 / n;
			Vec3 next = c.plus(x.times(Math.cos(t) * r)).plus(y.times(Math.sin(t) * r));
			surfaces.beam(prev, next, width, rgb, alpha, cam);
			prev = next;
		}
	}
}

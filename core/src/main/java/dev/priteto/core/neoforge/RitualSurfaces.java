/*
 * Draws ritual and majestic effect visuals on the client as textured, full-bright quads. Two
 * static collections hold recent ritual signals: link payloads and one release payload per owner.
 * `accept` fills them, and `hasLinks` and `render` prune them by tick. Each frame, `render` builds
 * one instance with a vertex budget. It draws link beams first, then walks active effects by
 * descending importance, handing known ids to other surface classes and drawing sigil discs, beams
 * and orbs itself for ritual and majestic ids. All instance drawing shares the remaining budget,
 * and `finish` must run last to flush every render type used.
 */
package dev.priteto.core.neoforge;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.priteto.core.ClientPreferences;
import dev.priteto.core.EffectDefinition;
import dev.priteto.core.EffectEvent;
import dev.priteto.core.Expansion7MajesticProfiles;
import dev.priteto.core.MajesticSequences;
import dev.priteto.core.QualityBudget;
import dev.priteto.core.RosterVisuals;
import dev.priteto.core.TenArtsTimeline;
import dev.priteto.core.Vec3;
import dev.priteto.core.VisualScheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

final class RitualSurfaces {
    /**
     * Link payloads in arrival order, capped at 32 by dropping the oldest.
     */
    private static final List<RitualSignalPayload> LINKS = new ArrayList<>();
    /**
     * One release payload per owner id; a new owner is admitted only while fewer than 64 are
     * stored.
     */
    private static final Map<Integer, RitualSignalPayload> RELEASES = new HashMap<>();

    static void clear() {
        LINKS.clear();
        RELEASES.clear();
    }
    /**
     * Keeps links from at most 12 ticks ago up to 4 ticks ahead. For a link at tick 100, tick 113
     * drops it (13 > 12) and so does tick 95 (95 < 96).
     */
    static boolean hasLinks(long tick) {
        LINKS.removeIf(p -> tick - p.tick() > 12 || tick < p.tick() - 4);
        return !LINKS.isEmpty();
    }
    static void accept(RitualSignalPayload p) {
        // A cancel wipes every link and the release for that owner; its other fields are not used.
        if (p.cancel()) {
            LINKS.removeIf(e -> e.owner() == p.owner());
            RELEASES.remove(p.owner());
            return;
        }
        if (p.released()) {
            // Release age is measured against the incoming payload's tick here, not the render
            // tick.
            RELEASES.values().removeIf(old -> p.tick() - old.tick() > 40);
            // An existing owner is always replaced; a new owner arriving when 64 are stored is
            // silently dropped.
            if (RELEASES.containsKey(p.owner()) || RELEASES.size() < 64) RELEASES.put(p.owner(), p);
            return;
        }
        // Any payload that is neither cancel nor release is a link.
        if (LINKS.size() >= 32) LINKS.removeFirst(); LINKS.add(p);
    }

    static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath("pandenomiumcore", "textures/vfx/" + name + ".png");
    }

    /**
     * A "nova_" prefix selects the light type from NovaRenderTypes; every other name uses
     * translucent emissive entity rendering.
     */
    static RenderType type(String texture) {
        return (texture.startsWith("nova_") ? NovaRenderTypes.light(texture(texture))
                : RenderType.entityTranslucentEmissive(texture(texture), false));
    }

    static final RenderType WHITE = type("white");
    private final MultiBufferSource.BufferSource buffers;
    private final PoseStack.Pose pose;
    private final Set<RenderType> used = new LinkedHashSet<>();
    /**
     * Vertices still allowed this frame; each quad costs 4 and drawing stops once fewer than 4
     * remain.
     */
    private int remaining;

    RitualSurfaces(MultiBufferSource.BufferSource buffers, PoseStack.Pose pose,
                           int budget) {
        this.buffers = buffers; this.pose = pose; remaining = budget;
    }

    /**
     * `rgb` is packed 0xRRGGBB. Alpha is clamped to 0..1 and scaled to 0..255, so 0.5 gives 127.
     * Packed light 15728880 is maximum block and sky light, so surfaces ignore world lighting. The
     * normal always points up.
     */
    static void vertex(VertexConsumer consumer, PoseStack.Pose pose, Vec3 p, int rgb,
                       double alpha, float u, float v) {
        consumer.addVertex(pose, (float) p.x(), (float) p.y(), (float) p.z())
                .setColor((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255,
                        (int) (255 * Math.clamp(alpha, 0, 1))).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880)
                .setNormal(pose, 0, 1, 0);
    }

    /**
     * Alpha below .003 would become 0 after scaling (.003 × 255 < 1), so such quads are skipped
     * without spending budget. UVs run a(0,0), b(1,0), c(1,1), d(0,1).
     */
    void quad(String texture, Vec3 a, Vec3 b, Vec3 c, Vec3 d, int rgb, double alpha) {
        if (alpha < .003 || remaining < 4) return;
        remaining -= 4; RenderType type = type(texture); used.add(type);
        VertexConsumer v = buffers.getBuffer(type);
        vertex(v, pose, a, rgb, alpha, 0, 0); vertex(v, pose, b, rgb, alpha, 1, 0);
        vertex(v, pose, c, rgb, alpha, 1, 1); vertex(v, pose, d, rgb, alpha, 0, 1);
    }

    /**
     * Rotates `right` and `up` by `angle` within their own plane and scales them by `radius`. The
     * quad is the square center ± x ± y with side 2 × radius. At angle 0, x = right × radius and y
     * = up × radius.
     */
    void disc(String texture, Vec3 center, Vec3 right, Vec3 up, double radius,
              double angle, int rgb, double alpha) {
        Vec3 x = right.times(Math.cos(angle)).plus(up.times(Math.sin(angle))).times(radius);
        Vec3 y = up.times(Math.cos(angle)).minus(right.times(Math.sin(angle))).times(radius);
        quad(texture, center.minus(x).minus(y), center.plus(x).minus(y),
                center.plus(x).plus(y), center.minus(x).plus(y), rgb, alpha);
    }

    /**
     * `side` is perpendicular to both the beam and the line to the camera, so the flat ribbon
     * faces the viewer. The fallback vectors cover a zero-length beam or a camera on the beam
     * axis.
     */
    void lightBeam(Vec3 a, Vec3 b, double width, int rgb, double alpha, Vec3 camera) {
        Vec3 side = b.minus(a).normalizedOr(Vec3.UP).cross(camera.minus(a))
                .normalizedOr(new Vec3(1, 0, 0)).times(width);
        quad("nova_beam", a.minus(side), a.plus(side), b.plus(side), b.minus(side), rgb, alpha);
    }

    /**
     * Draws two crossed ribbons so the beam keeps some width from any angle. The second is
     * perpendicular to the first, at .55 width and .65 alpha.
     */
    void beam(Vec3 a, Vec3 b, double width, int rgb, double alpha, Vec3 camera) {
        Vec3 forward = b.minus(a).normalizedOr(Vec3.UP);
        Vec3 side = forward.cross(camera.minus(a)).normalizedOr(new Vec3(1, 0, 0)).times(width);
        quad("beam", a.minus(side), a.plus(side), b.plus(side), b.minus(side), rgb, alpha);
        Vec3 other = forward.cross(side).normalizedOr(Vec3.UP).times(width * .55);
        quad("beam", a.minus(other), a.plus(other), b.plus(other), b.minus(other), rgb,
                alpha * .65);
    }

    void orb(Vec3 center, double radius, double spin, int rgb, double alpha, boolean low) {
        orb("energy", center, radius, spin, rgb, alpha, low);
    }

    /**
     * A full orb costs 2 layers × 12 rings × 24 slices × 4 = 2304 vertices; a low orb costs 1 × 6
     * × 12 × 4 = 288. If the full orb doesn't fit but 288 remain, it falls back to low; otherwise
     * nothing is drawn.
     */
    void orb(String texture, Vec3 center, double radius, double spin, int rgb, double alpha,
             boolean low) {
        int needed = low ? 288 : 2_304;
        if (remaining < needed) {
            if (!low && remaining >= 288) orb(texture, center, radius, spin, rgb, alpha,
                    true);
            return;
        }
        int slices = low ? 12 : 24, rings = low ? 6 : 12;
        for (int layer = 0; layer < (low ? 1 : 2); layer++) for (int j = 0; j < rings; j++)
            for (int i = 0; i < slices; i++) {
                if (remaining < 4) return; remaining -= 4;
                RenderType type = type(texture); used.add(type);
                VertexConsumer v = buffers.getBuffer(type);
                for (int k = 0; k < 4; k++) {
                    // Corner k walks the cell as (i,j), (i+1,j), (i+1,j+1), (i,j+1), matching the
                    // UV order used by `quad`.
                    int ix = i + (k == 1 || k == 2 ? 1 : 0);
                    int iy = j + (k >= 2 ? 1 : 0);
                    double u = ix / (double) slices;
                    double lat = Math.PI * iy / rings;
                    // The second layer counter-spins at .7 speed, is 15% smaller and uses .7
                    // alpha.
                    double a = u * Math.PI * 2 + spin * (layer == 0 ? 1 : -.7);
                    // Adds a ripple of up to ±5.5% of the radius that shifts with spin.
                    double r = radius * (1 - layer * .15) * (1 + .055
                            * Math.sin(a * 7 + spin * 2) * Math.sin(lat * 5));
                    Vec3 point = center.plus(new Vec3(Math.cos(a) * Math.sin(lat) * r,
                            Math.cos(lat) * r, Math.sin(a) * Math.sin(lat) * r));
                    vertex(v, pose, point, rgb, alpha * (layer == 0 ? 1 : .7),
                            (float) u, (float) iy / rings);
                }
            }
    }

    /**
     * Ends batches in the order each type was first used; only types that were drawn get flushed.
     */
    void finish() { for (RenderType type : used) buffers.endBatch(type); }
    /**
     * Ramps up over the first 5 ticks and down over the last 12. With duration 100, age 2.5 gives
     * .5 × 1 = .5 and age 94 gives 1 × 6/12 = .5.
     */
    static double fade(double age, double duration) {
        return Math.clamp(age / 5, 0, 1) * Math.clamp((duration - age) / 12, 0, 1);
    }

    static void render(List<VisualScheduler.Active> active, long tick, double partial,
                       Vec3 camera, MultiBufferSource.BufferSource buffers, PoseStack.Pose pose,
                       ClientPreferences prefs, QualityBudget.Tier tier) {
        // LOW tier gets 2,400 vertices and other tiers 12,000.
        RitualSurfaces draw = new RitualSurfaces(buffers, pose,
                tier == QualityBudget.Tier.LOW ? 2_400 : 12_000);
        boolean low = tier == QualityBudget.Tier.LOW;
        double brightness = prefs.presentation().effectBrightness();
        ArrayList<VisualScheduler.Active> sorted = new ArrayList<>(active);
        // Sorting by descending importance means the budget and the per-frame effect cap favour
        // the most important effects.
        sorted.sort(Comparator.comparingInt(
                (VisualScheduler.Active item) -> item.definition().importance()).reversed());
        int rendered = 0;
        LINKS.removeIf(p -> tick - p.tick() > 12 || tick < p.tick() - 4);
        // Releases expire after 40 ticks or when more than 4 ticks in the future.
        RELEASES.values().removeIf(p -> tick - p.tick() > 40 || tick < p.tick() - 4);
        for (RitualSignalPayload link : LINKS) {
            // `t` runs 0→1 over 12 ticks. The head moves from `from` to `to` while the tail trails
            // by .25, so at t = .5 the beam covers the first to the second quarter. With reduce
            // motion the whole segment is drawn at once.
            double t = Math.clamp((tick + partial - link.tick()) / 12, 0, 1);
            Vec3 from = new Vec3(link.from().x, link.from().y, link.from().z);
            Vec3 to = new Vec3(link.to().x, link.to().y, link.to().z);
            Vec3 head = prefs.presentation().reduceMotion() ? to : from.plus(to.minus(from).times(t));
            Vec3 tail = prefs.presentation().reduceMotion() ? from : from.plus(to.minus(from).times(Math.max(0, t - .25)));
            draw.beam(tail, head, .16, link.rgb(), .85 * brightness, camera);
        }
        for (VisualScheduler.Active a : sorted) {
            EffectDefinition d = a.definition(); EffectEvent cue = a.event();
            double age = tick + partial - cue.serverTick();
            // Skips cues that have not started or whose roster lifetime has passed.
            if (age < 0 || age >= RosterVisuals.lifetime(cue, d)) continue;
            if (d.id().equals("reid_slash") || d.id().equals("reid_impact")) {
                // An impact is hidden when a slash in the unsorted active list fired 41 ± 2 ticks
                // earlier and the point 100 blocks along its facing lies within 3 blocks of the
                // impact.
                if (d.id().equals("reid_impact") && active.stream().anyMatch(cast ->
                        cast.definition().id().equals("reid_slash")
                        && Math.abs(cue.serverTick() - cast.event().serverTick() - 41) <= 2
                        && cast.event().origin().plus(cast.event().facing().times(100))
                        .minus(cue.origin()).length() < 3)) continue;
                // At most 4 effects (low) or 10 per frame. Hitting the cap breaks the loop, so
                // every lower-importance effect is dropped.
                if (rendered++ >= (low ? 4 : 10)) break;
                ReidSurfaces.render(draw, cue, age, camera, low,
                        prefs.presentation().reduceMotion(), brightness);
                continue;
            }
            if (d.id().equals("solar_lance_charge")) {
                if (rendered++ >= (low ? 4 : 10)) break;
                NovaSurfaces.solarCharge(draw, cue, age, camera, low,
                        prefs.presentation().reduceMotion(), brightness);
                continue;
            }
            if (d.id().equals("giga_flare_impact")) {
                if (rendered++ >= (low ? 4 : 10)) break;
                NovaSurfaces.impact(draw, cue.origin(), age, camera, low,
                        prefs.presentation().reduceMotion(), brightness, 0x58BCFF);
                continue;
            }
            // Checks run in order and the first match wins, so an id owned by several handlers
            // goes to the earliest one.
            if (TenArtsTimeline.owns(d.id())) {
                if (rendered++ >= (low ? 4 : 10)) break;
                TenArtsSurfaces.render(draw, cue, age, camera, low,
                        prefs.presentation().reduceMotion(), brightness);
                continue;
            }
            if (CelestialSurfaces.IDS.contains(d.id())) {
                if (rendered++ >= (low ? 4 : 10)) break;
                CelestialSurfaces.render(draw, cue, age, d.durationTicks(), camera, low,
                        prefs.presentation().reduceMotion(), brightness);
                continue;
            }
            if (RosterVisuals.owns(d.id())) {
                if (rendered++ >= (low ? 4 : 10)) break;
                RosterSurfaces.render(draw, cue, d, age, camera, low,
                        prefs.presentation().reduceMotion(), brightness);
                continue;
            }
            boolean ritual = d.id().startsWith("ritual_");
            boolean solar = d.id().equals("ritual_solar");
            if (d.id().equals("ritual_confluence")) {
                if (rendered++ >= (low ? 4 : 10)) break;
                // A release only counts if it was sent at or after this cue's tick; otherwise the
                // endpoint is null and strength defaults to 1.
                RitualSignalPayload release = RELEASES.get(cue.emitterId());
                Vec3 endpoint = release == null || release.tick() < cue.serverTick()
                        ? null : new Vec3(release.to().x, release.to().y, release.to().z);
                NovaSurfaces.confluence(draw, cue, age, endpoint,
                        release == null ? 1 : release.strength(), camera, low,
                        prefs.presentation().reduceMotion(), brightness);
                continue;
            }
            // Ids that are not ritual, majestic-sequence or expansion-profile ids draw nothing
            // here and do not count toward the cap.
            boolean ornate = ritual || MajesticSequences.ids().contains(d.id())
                    || Expansion7MajesticProfiles.find(d.id()) != null;
            if (!ornate) continue;
            if (rendered++ >= (low ? 4 : 10)) break;
            double alpha = fade(age, d.durationTicks()) * .85 * brightness;
            double spin = prefs.presentation().reduceMotion() ? 0 : age * .009;
            Vec3 center = cue.origin(), right = new Vec3(1, 0, 0), north = new Vec3(0, 0, 1);
            // Rituals use radius 14; others use scale × 1.6 clamped to 2..11, so scale 5 gives 8.
            double radius = ritual ? 14 : Math.min(11, Math.max(2, d.scale() * 1.6));
            // Grows from .25 to 1 over 26 ticks for rituals or 8 otherwise. A ritual at age 13
            // gives .25 + .75 × .5 = .625.
            double expansion = .25 + .75 * Math.clamp(age / (ritual ? 26 : 8), 0, 1);
            // `floorMod` keeps the sigil index in 0..5 even for negative hash codes.
            int variant = Math.floorMod(d.id().hashCode(), 6), rgb = d.rgb();
            // Non-profile effects use mode 0. Profile effects take the seed's low two bits (0..3).
            // Mode 1 turns the upper disc vertical, and modes 2 and 3 add a third disc for
            // non-rituals.
            int mode = Expansion7MajesticProfiles.find(d.id()) == null ? 0 : (int) (cue.seed() & 3);
            draw.disc("sigil_" + variant, center.plus(Vec3.UP.times(.08)), right, north,
                    radius * expansion, spin, rgb, alpha);
            if (!low) {
                Vec3 axis = mode == 1 ? Vec3.UP : north;
                draw.disc("sigil_" + ((variant + 2) % 6), center.plus(Vec3.UP.times(ritual ? 10 : 3.8)), right, axis, radius * .65 * expansion, -spin * .7, rgb, alpha * .55);
                if (!ritual && mode >= 2) draw.disc("sigil_" + ((variant + 4) % 6), center.plus(Vec3.UP.times(6.5)), right, north, radius * .42 * expansion, spin * 1.3, rgb, alpha * .45);
            }
            if (ritual) {
                Vec3 core = center.plus(Vec3.UP.times(2.4));
                // Charge reaches 1 at age 60, widening the orbit and growing satellites, tethers,
                // sun beam and core orb.
                double charge = Math.clamp(age / 60.0, 0, 1);
                // The 3 or 6 satellites are spaced evenly and orbit at (5..8) × expansion,
                // 1.4..3.4 blocks up, each disc facing along its tangent.
                for (int i = 0; i < (low ? 3 : 6); i++) {
                    double angle = i * Math.PI * 2 / (low ? 3 : 6) + spin * 2;
                    Vec3 radial = new Vec3(Math.cos(angle), 0, Math.sin(angle));
                    Vec3 satellite = center.plus(radial.times((5 + charge * 3) * expansion)).plus(Vec3.UP.times(1.4 + charge * 2));
                    Vec3 tangent = new Vec3(-Math.sin(angle), 0, Math.cos(angle));
                    draw.disc("sigil_" + ((variant + i + 1) % 6), satellite, tangent, Vec3.UP, 1.2 + charge * .7, -spin, rgb, alpha * .7);
                    if (age < 64) draw.beam(satellite, core, .035 + charge * .04, rgb, alpha * .30, camera);
                }
                if (age < 64) {
                    if (solar) {
                        // The sun angle gives a direction in the x–y plane; the beam reaches 180
                        // blocks toward the sun.
                        double angle = Minecraft.getInstance().level.getSunAngle((float) partial);
                        Vec3 sun = new Vec3(-Math.sin(angle), Math.cos(angle), 0);
                        draw.beam(core, core.plus(sun.times(180)), .16 + .35 * charge, 0xFFD778, alpha * .65, camera);
                        if (!prefs.presentation().reduceMotion()) for (int i = 0; i < 5; i++) {
                            // Each mote loops from 70 blocks down to 0 every 40 ticks, with the
                            // five offset by fifths. Age 10 with i = 0 gives (1 − .25) × 70 =
                            // 52.5.
                            double distance = (1 - ((age * .025 + i * .2) % 1)) * 70;
                            Vec3 mote = core.plus(sun.times(distance));
                            draw.beam(mote, mote.plus(sun.times(2)), .4, 0xFFF1BC, alpha, camera);
                        }
                    }
                    draw.orb(core, .35 + charge * 1.8, spin * 5, rgb, alpha, low);
                } else {
                    // From age 64 the charge visuals stop, and the release beam appears only if a
                    // matching release has been confirmed.
                    RitualSignalPayload confirmed = RELEASES.get(cue.emitterId());
                    if (confirmed != null && confirmed.tick() >= cue.serverTick()) {
                        // Ramps in over ticks 64..68 and out over 74..92, so age 66 gives .5 and
                        // age 83 gives 9/18 = .5. Beam width grows with the square root of
                        // strength, so strength 4 doubles it.
                        double release = Math.clamp((age - 64) / 4, 0, 1)
                                * Math.clamp((92 - age) / 18, 0, 1);
                        Vec3 end = new Vec3(confirmed.to().x, confirmed.to().y, confirmed.to().z);
                        draw.beam(core, end, 1.7 * release * Math.sqrt(confirmed.strength()), rgb,
                                release * .85 * brightness, camera);
                        draw.beam(core, end, .35 * release, 0xEEEAFF, release * brightness, camera);
                        draw.orb(end, 2.8 * release, spin * 8, rgb, release * .75 * brightness, low);
                    }
                }
            } else if (!low && Set.of("void", "rift", "prism", "descent").contains(d.family()))
                draw.orb(center.plus(Vec3.UP.times(1.5)), Math.min(2.8, d.scale() * .45), spin * 3, rgb, alpha * .7, false);
        }
        // Flushes every batch used this frame, including those drawn by the delegated surface
        // classes through `draw`.
        draw.finish();
    }
}

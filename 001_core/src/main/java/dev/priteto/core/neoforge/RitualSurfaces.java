package dev.priteto.core.neoforge;

import static java.lang.Math.clamp;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.priteto.core.ClientPreferences;
import dev.priteto.core.EffectDefinition;
import dev.priteto.core.EffectEvent;
import dev.priteto.core.Expansion7MajesticProfiles;
import dev.priteto.core.MajesticSequences;
import dev.priteto.core.QualityBudget;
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
    private static final List<RitualSignalPayload> LINKS = new ArrayList<>();
    private static final Map<Integer, RitualSignalPayload> RELEASES = new HashMap<>();
    static void clear() { LINKS.clear(); RELEASES.clear(); }
    /**
     * Uses the same 12-tick window and 4-tick lookahead as render, so a true result means render
     * has links to draw.
     */
    static boolean hasLinks(long tick) { LINKS.removeIf(p -> tick - p.tick() > 12 || tick < p.tick() - 4); return !LINKS.isEmpty(); }
    static void accept(RitualSignalPayload p) {
        // A cancel removes every pending link and any stored release for that owner, and is never
        // stored itself.
        if (p.cancel()) { LINKS.removeIf(e -> e.owner() == p.owner()); RELEASES.remove(p.owner()); return; }
        if (p.released()) {
            // Releases older than 40 ticks relative to the incoming one are evicted first, so the
            // 64-entry cap counts only recent owners.
            RELEASES.values().removeIf(old -> p.tick() - old.tick() > 40);
            // An owner already present is always replaced; a new owner is dropped silently once 64
            // are held.
            if (RELEASES.containsKey(p.owner()) || RELEASES.size() < 64) RELEASES.put(p.owner(), p);
            return;
        }
        // Links form a FIFO of at most 32: the oldest is evicted before each add.
        if (LINKS.size() >= 32) LINKS.removeFirst(); LINKS.add(p);
    }
    static ResourceLocation texture(String name) { return ResourceLocation.fromNamespaceAndPath("pandenomiumcore", "textures/vfx/" + name + ".png"); }
    static RenderType type(String texture) { return RenderType.entityTranslucentEmissive(texture(texture), false); }
    static final RenderType WHITE = type("white");
    private final MultiBufferSource.BufferSource buffers;
    private final PoseStack.Pose pose;
    private final Set<RenderType> used = new LinkedHashSet<>();
    private int remaining;
    /**
     * The budget counts vertices, not quads; every quad spends 4.
     */
    RitualSurfaces(MultiBufferSource.BufferSource buffers, PoseStack.Pose pose, int budget) { this.buffers = buffers; this.pose = pose; remaining = budget; }
    static void vertex(VertexConsumer consumer, PoseStack.Pose pose, Vec3 p, int rgb, double alpha, float u, float v) {
        consumer.addVertex(pose, (float) p.x(), (float) p.y(), (float) p.z()).setColor((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255, (int) (255 * clamp(alpha, 0, 1))).setUv(u, v).setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY).setLight(0xF000F0).setNormal(pose, 0, 1, 0);
    }
    void quad(String texture, Vec3 a, Vec3 b, Vec3 c, Vec3 d, int rgb, double alpha) {
        // Near-invisible quads are skipped without spending budget; a quad that does not fully fit
        // is dropped whole.
        if (alpha < 0.003 || remaining < 4) return;
        remaining -= 4; RenderType type = type(texture); used.add(type); VertexConsumer v = buffers.getBuffer(type);
        vertex(v, pose, a, rgb, alpha, 0, 0); vertex(v, pose, b, rgb, alpha, 1, 0); vertex(v, pose, c, rgb, alpha, 1, 1); vertex(v, pose, d, rgb, alpha, 0, 1);
    }
    void disc(String texture, Vec3 center, Vec3 right, Vec3 up, double radius, double angle, int rgb, double alpha) {
        // x and y are the right/up basis rotated by angle and scaled to radius, so the quad's
        // corners sit at center ±x ±y, a square of side 2*radius.
        Vec3 x = right.times(Math.cos(angle)).plus(up.times(Math.sin(angle))).times(radius), y = up.times(Math.cos(angle)).minus(right.times(Math.sin(angle))).times(radius);
        quad(texture, center.minus(x).minus(y), center.plus(x).minus(y), center.plus(x).plus(y), center.minus(x).plus(y), rgb, alpha);
    }
    void beam(Vec3 a, Vec3 b, double width, int rgb, double alpha, Vec3 camera) {
        // side is perpendicular to both the beam and the view direction, so the first quad faces
        // the camera; a degenerate beam or one seen end-on falls back to UP or the X axis.
        Vec3 forward = b.minus(a).normalizedOr(Vec3.UP), side = forward.cross(camera.minus(a)).normalizedOr(new Vec3(1, 0, 0)).times(width);
        quad("beam", a.minus(side), a.plus(side), b.plus(side), b.minus(side), rgb, alpha);
        // A second, narrower and fainter quad at right angles keeps the beam visible when viewed
        // edge-on.
        Vec3 other = forward.cross(side).normalizedOr(Vec3.UP).times(width * .55);
        quad("beam", a.minus(other), a.plus(other), b.plus(other), b.minus(other), rgb, alpha * .65);
    }
    void orb(Vec3 center, double radius, double spin, int rgb, double alpha, boolean low) {
        // Cost is layers*rings*slices*4 vertices: low is 1*6*12*4 = 288, full is 2*12*24*4 = 2304.
        int needed = low ? 288 : 2304;
        // Fall back to the low-detail sphere when the full one no longer fits the vertex budget
        if (remaining < needed) { if (!low && remaining >= 288) orb(center, radius, spin, rgb, alpha, true); return; }
        int slices = low ? 12 : 24, rings = low ? 6 : 12;
        for (int layer = 0; layer < (low ? 1 : 2); layer++) for (int j = 0; j < rings; j++) for (int i = 0; i < slices; i++) {
            if (remaining < 4) return; remaining -= 4; RenderType type = type("energy"); used.add(type); VertexConsumer v = buffers.getBuffer(type);
            for (int k = 0; k < 4; k++) {
                // Corners walk (i,j), (i+1,j), (i+1,j+1), (i,j+1), matching the UV order used by
                // quad.
                int ix = i + (k == 1 || k == 2 ? 1 : 0), iy = j + (k >= 2 ? 1 : 0); double u = (double) ix / slices, lat = Math.PI * iy / rings;
                // The second layer is 15% smaller, counter-rotates at 0.7 speed and is drawn at
                // 70% alpha; the sine term wobbles the radius by up to 5.5%.
                double angle = u * Math.PI * 2 + spin * (layer == 0 ? 1 : -.7), ringRadius = radius * (1 - layer * .15) * (1 + .055 * Math.sin(angle * 7 + spin * 2) * Math.sin(lat * 5));
                Vec3 point = center.plus(new Vec3(Math.cos(angle) * Math.sin(lat) * ringRadius, Math.cos(lat) * ringRadius, Math.sin(angle) * Math.sin(lat) * ringRadius));
                vertex(v, pose, point, rgb, alpha * (layer == 0 ? 1 : .7), (float) u, (float) iy / rings);
            }
        }
    }
    /**
     * Only the render types actually written to are flushed, in first-use order.
     */
    void finish() { for (RenderType type : used) buffers.endBatch(type); }

    /**
     * Fades in over the first 5 ticks and out over the last 12; e.g. age 2 of 100 gives 0.4, age
     * 94 gives 0.5.
     */
    static double fade(double age, double duration) { return clamp(age / 5, 0, 1) * clamp((duration - age) / 12, 0, 1); }
    static void render(List<VisualScheduler.Active> active, long tick, double partial, Vec3 camera, MultiBufferSource.BufferSource buffers, PoseStack.Pose pose, ClientPreferences prefs, QualityBudget.Tier tier) {
        // LOW tier gets 2400 vertices, others 12,000; the whole frame shares this one budget.
        RitualSurfaces draw = new RitualSurfaces(buffers, pose, tier == QualityBudget.Tier.LOW ? 2400 : 12_000); boolean low = tier == QualityBudget.Tier.LOW;
        // Highest importance first, so the per-frame effect cap and the vertex budget go to the
        // most important effects.
        double brightness = prefs.presentation().effectBrightness(); List<VisualScheduler.Active> sorted = new ArrayList<>(active); sorted.sort(Comparator.comparingInt((VisualScheduler.Active p) -> p.definition().importance()).reversed()); int rendered = 0;
        // Signals are dropped both when stale and when stamped more than 4 ticks ahead, so a clock
        // jump cannot leave old entries stuck; links live 12 ticks, releases 40.
        LINKS.removeIf(p -> tick - p.tick() > 12 || tick < p.tick() - 4); RELEASES.values().removeIf(p -> tick - p.tick() > 40 || tick < p.tick() - 4);
        for (RitualSignalPayload link : LINKS) {
            // The head travels from source to target over 12 ticks with the tail trailing 0.25
            // behind; reduced motion draws the full segment at once.
            double t = clamp((tick + partial - link.tick()) / 12, 0, 1); Vec3 from = new Vec3(link.from().x, link.from().y, link.from().z), to = new Vec3(link.to().x, link.to().y, link.to().z), head = prefs.presentation().reduceMotion() ? to : from.plus(to.minus(from).times(t)), tail = prefs.presentation().reduceMotion() ? from : from.plus(to.minus(from).times(Math.max(0, t - .25)));
            draw.beam(tail, head, .16, link.rgb(), .85 * brightness, camera);
        }
        for (VisualScheduler.Active act : sorted) {
            EffectDefinition d = act.definition(); EffectEvent cue = act.event(); double age = tick + partial - cue.serverTick();
            if (age < 0 || age >= d.durationTicks() || d.id().equals("reid_slash") || d.id().equals("reid_impact")) continue;
            boolean ritual = d.id().startsWith("ritual_"), solar = d.id().equals("ritual_solar"), ornate = ritual || MajesticSequences.ids().contains(d.id()) || Expansion7MajesticProfiles.find(d.id()) != null;
            // The counter only advances for ornate effects, capping them at 4 on LOW and 10
            // otherwise.
            if (!ornate) continue; if (rendered++ >= (low ? 4 : 10)) break;
            double alpha = fade(age, d.durationTicks()) * .85 * brightness, spin = prefs.presentation().reduceMotion() ? 0 : age * .009;
            // Non-ritual radius is scale*1.6 held within 2..11; the disc grows from 25% to full
            // size over 26 ticks for rituals, 8 otherwise.
            Vec3 center = cue.origin(), right = new Vec3(1, 0, 0), north = new Vec3(0, 0, 1); double radius = ritual ? 14 : Math.min(11, Math.max(2, d.scale() * 1.6)), expansion = .25 + .75 * clamp(age / (ritual ? 26 : 8), 0, 1);
            // mode is always 0 for effects without an expansion profile; otherwise it takes the
            // low two bits of the seed.
            int variant = Math.floorMod(d.id().hashCode(), 6), rgb = d.rgb(); int mode = Expansion7MajesticProfiles.find(d.id()) == null ? 0 : (int) (cue.seed() & 3L);
            draw.disc("sigil_" + variant, center.plus(Vec3.UP.times(.08)), right, north, radius * expansion, spin, rgb, alpha);
            if (!low) {
                Vec3 axis = mode == 1 ? Vec3.UP : north; draw.disc("sigil_" + ((variant + 2) % 6), center.plus(Vec3.UP.times(ritual ? 10 : 3.8)), right, axis, radius * .65 * expansion, -spin * .7, rgb, alpha * .55);
                if (!ritual && mode >= 2) draw.disc("sigil_" + ((variant + 4) % 6), center.plus(Vec3.UP.times(6.5)), right, north, radius * .42 * expansion, spin * 1.3, rgb, alpha * .45);
            }
            if (!ritual) { if (!low && Set.of("void", "rift", "prism", "descent").contains(d.family())) draw.orb(center.plus(Vec3.UP.times(1.5)), Math.min(2.8, d.scale() * .45), spin * 3, rgb, alpha * .7, false); continue; }
            // charge ramps from 0 to 1 over the first 60 ticks, just before the 64-tick charge
            // phase ends.
            Vec3 core = center.plus(Vec3.UP.times(2.4)); double charge = clamp(age / 60, 0, 1);
            for (int i = 0; i < (low ? 3 : 6); i++) {
                double angle = i * Math.PI * 2 / (low ? 3 : 6) + spin * 2; Vec3 radial = new Vec3(Math.cos(angle), 0, Math.sin(angle)), satellite = center.plus(radial.times((5 + charge * 3) * expansion)).plus(Vec3.UP.times(1.4 + charge * 2));
                Vec3 tangent = new Vec3(-Math.sin(angle), 0, Math.cos(angle));
                draw.disc("sigil_" + ((variant + i + 1) % 6), satellite, tangent, Vec3.UP, 1.2 + charge * .7, -spin, rgb, alpha * .7);
                if (age < 64) draw.beam(satellite, core, .035 + charge * .04, rgb, alpha * .3, camera);
            }
            if (age < 64) {
                if (solar) {
                    // Sun direction lies in the X/Y plane, so the beam follows the sky position at
                    // this partial tick.
                    double angle = Minecraft.getInstance().level.getSunAngle((float) partial); Vec3 sun = new Vec3(-Math.sin(angle), Math.cos(angle), 0);
                    draw.beam(core, core.plus(sun.times(180)), .16 + .35 * charge, 0xffd778, alpha * .65, camera);
                    // Each mote runs from 70 blocks out back toward the core, one cycle every 40
                    // ticks, with five staggered by a fifth.
                    if (!prefs.presentation().reduceMotion()) for (int i=0;i<5;i++) { double distance = (1 - (age*.025+i*.2)%1) * 70; Vec3 mote = core.plus(sun.times(distance)); draw.beam(mote, mote.plus(sun.times(2)), .4, 0xfff1bc, alpha, camera); }
                }
                draw.orb(core, .35 + charge * 1.8, spin * 5, rgb, alpha, low);
            } else {
                // Release phase is only drawn once the server has confirmed it for this emitter
                RitualSignalPayload confirmed = RELEASES.get(cue.emitterId());
                // A release stamped before this cue started belongs to an earlier cast and is
                // ignored.
                if (confirmed != null && confirmed.tick() >= cue.serverTick()) {
                    // Ramps up over ticks 64–68 and fades out from 74 to 92, reaching zero at age
                    // 92.
                    double release = clamp((age - 64) / 4, 0, 1) * clamp((92 - age) / 18, 0, 1); Vec3 end = new Vec3(confirmed.to().x, confirmed.to().y, confirmed.to().z);
                    draw.beam(core, end, 1.7 * release * Math.sqrt(confirmed.strength()), rgb, release * .85 * brightness, camera);
                    draw.beam(core, end, .35 * release, 0xeeeaff, release * brightness, camera); draw.orb(end, 2.8 * release, spin * 8, rgb, release * .75 * brightness, low);
                }
            }
        }
        draw.finish();
    }
}

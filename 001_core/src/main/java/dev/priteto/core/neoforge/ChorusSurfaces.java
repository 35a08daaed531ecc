package dev.priteto.core.neoforge;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.priteto.core.ClientPreferences;
import dev.priteto.core.QualityBudget;
import dev.priteto.core.Vec3;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;

final class ChorusSurfaces {
    /**
     * Keyed by owner, holding at most 16; the insertion order sets the draw order.
     */
    private static final Map<Integer, ChorusPayload> LIVE = new LinkedHashMap<>();
    /**
     * Indexed by kind, so kind must fall in 0..5, or the lookup in render throws.
     */
    private static final int[] COLORS = {0xb778ff, 0xffd357, 0x8cdfff, 0x6fffcb, 0xff713d, 0xce48ff};

    static void clear() { LIVE.clear(); ChorusSignals.clear(); }
    static boolean update(ResourceLocation dimension, long tick) {
        // Payloads for other dimensions are dropped here, because drain empties the signal queue.
        for (ChorusPayload p : ChorusSignals.drain()) if (p.dimension().equals(dimension)) {
            // Phase 2 removes the owner's entry outright; other phases replace it, so each owner
            // keeps only its latest payload.
            if (p.phase() == 2) LIVE.remove(p.owner());
            else if (!LIVE.containsKey(p.owner()) && LIVE.size() >= 16) { /* full: new owners are ignored */ }
            else LIVE.put(p.owner(), p);
        }
        // Expires entries outside their window: one stamped more than 4 ticks ahead of the clock,
        // or older than 30 ticks while gathering, 600 for a released kind 4, or 60 for other
        // releases.
        LIVE.values().removeIf(p -> tick < p.tick() - 4 || tick - p.tick() > (p.phase() == 0 ? 30 : p.kind() == 4 ? 600 : 60));
        // Returns whether anything is left to draw, which lets the caller skip render.
        return !LIVE.isEmpty();
    }
    static Vec3 vec(net.minecraft.world.phys.Vec3 p) { return new Vec3(p.x, p.y, p.z); }

    static void render(long tick, double partial, Vec3 camera, MultiBufferSource.BufferSource buffers, PoseStack.Pose pose, ClientPreferences prefs, QualityBudget.Tier tier) {
        boolean low = tier == QualityBudget.Tier.LOW;
        // The low tier gets a fifth of the surface budget, 2400 against 12000.
        RitualSurfaces surfaces = new RitualSurfaces(buffers, pose, low ? 2400 : 12000);
        double brightness = prefs.presentation().effectBrightness();
        for (ChorusPayload p : LIVE.values()) {
            Vec3 c = vec(p.center());
            int color = COLORS[p.kind()];
            double age = tick + partial - p.start();
            double spin = prefs.presentation().reduceMotion() ? 0 : age * 0.012;
            double release = tick + partial - p.tick();
            // While gathering, alpha ramps in over 10 ticks from start; after release it fades
            // linearly over the same 60 or 600 ticks that update uses to expire the entry.
            double alpha = p.phase() == 0 ? Math.min(1, age / 10)
                    : Math.clamp(1 - release / (p.kind() == 4 ? 600 : 60), 0, 1);
            alpha *= brightness;
            surfaces.disc("sigil_" + p.kind(), c.plus(Vec3.UP.times(0.1D)), new Vec3(1, 0, 0), new Vec3(0, 0, 1), 24, spin, color, alpha * 0.85);
            // At least one ring is drawn even with no members. Each extra ring sits 1.4 higher, so
            // the third is at 4 + 2 * 1.4 = 6.8.
            int count = Math.max(1, p.members().size());
            // Sigils cycle through the six kinds modulo 6, and alternate rings spin in opposite
            // directions.
            for (int i = 0; i < count; i++) surfaces.disc("sigil_" + (p.kind() + i) % 6, c.plus(Vec3.UP.times(4 + i * 1.4D)), new Vec3(1, 0, 0), new Vec3(0, 0, 1), 8 + i * 0.25D, spin * (i % 2 == 0 ? 1 : -1), color, alpha * 0.48);
            Vec3 core = c.plus(Vec3.UP.times(6));
            for (net.minecraft.world.phys.Vec3 member : p.members()) {
                Vec3 m = vec(member);
                surfaces.disc("sigil_" + (p.kind() + 2) % 6, m.plus(Vec3.UP.times(0.12D)), new Vec3(1, 0, 0), new Vec3(0, 0, 1), 1.7D, -spin, color, alpha * 0.9D);
                if (p.phase() == 0) surfaces.beam(m.plus(Vec3.UP.times(1.2D)), core, 0.12D, color, alpha * 0.45D, camera);
            }
            if (p.kind() == 0 || p.kind() == 2) for (int i = 0; i < 8; i++) {
                double angle = i * Math.PI / 4;
                Vec3 foot = c.plus(new Vec3(Math.cos(angle) * 8, 0, Math.sin(angle) * 8));
                surfaces.beam(foot, foot.plus(Vec3.UP.times(12)), 0.09D, color, alpha * 0.5D, camera);
            }
            if (p.phase() == 0) {
                if (p.kind() == 1 || p.kind() == 2 || p.kind() == 4 || p.kind() == 5) {
                    // Reads the client level directly; the caller only renders while a level is
                    // loaded.
                    double angle = Minecraft.getInstance().level.getSunAngle((float) partial);
                    // Kinds 2 and 5 aim the beam at the opposite side of the sky from kinds 1 and
                    // 4.
                    double sign = p.kind() == 2 || p.kind() == 5 ? -1 : 1;
                    Vec3 sky = new Vec3(-Math.sin(angle) * sign, Math.cos(angle) * sign, 0);
                    surfaces.beam(core, core.plus(sky.times(180)), 0.35D, color, alpha * 0.5D, camera);
                }
                // Orb radius grows with the square root of energy and is capped at 5; for example,
                // 2,000,000 energy gives 1 + 2 = 3.
                surfaces.orb(core, 1 + Math.min(4, Math.sqrt(p.energy() / 500000.0D)), spin * 4, color, alpha * 0.7D, low);
            } else if (p.kind() == 3) {
                // The kind 3 release rings widen by 0.3 per tick after release.
                for (int i = 0; i < 3; i++) surfaces.disc("sigil_" + i, c.plus(Vec3.UP.times(0.3D + i * 0.4D)), new Vec3(1, 0, 0), new Vec3(0, 0, 1), 8 + release * 0.3D + i * 2, spin, color, alpha * 0.65D);
            } else if (p.kind() == 5) {
                surfaces.disc("sigil_5", c.plus(Vec3.UP.times(9)), new Vec3(1, 0, 0), Vec3.UP, 10, -spin, color, alpha);
                surfaces.orb(c.plus(Vec3.UP.times(8)), 6, spin * 3, color, alpha * 0.7D, low);
            } else {
                // The pillar ramps up over the first few ticks after release: 0.2 at release, then
                // full from tick 4.
                double envelope = Math.min(1, (release + 1) / 5) * alpha;
                surfaces.beam(c, c.plus(Vec3.UP.times(64)), 8, color, envelope * 0.65D, camera);
                surfaces.beam(c, c.plus(Vec3.UP.times(64)), 2, 0xf7edff, envelope * 0.9D, camera);
                if (p.kind() == 4) surfaces.disc("sigil_4", c.plus(Vec3.UP.times(48)), new Vec3(1, 0, 0), new Vec3(0, 0, 1), 48, spin * 0.3D, color, alpha * 0.8D);
            }
        }
        surfaces.finish();
    }
}

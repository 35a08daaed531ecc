/*
 * Renders the grand-art scenes of the scheduled effects that are active, nearest to the camera
 * first, into one shared RitualSurfaces batch. That batch is flushed once at the end. Each art's
 * scene comes from GrandArts.scene as a list of surface descriptions. These are dispatched by kind
 * to disc, orb or beam drawing, with every alpha scaled by the player's brightness preference.
 */
package dev.priteto.core.neoforge;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.priteto.core.ClientPreferences;
import dev.priteto.core.EffectEvent;
import dev.priteto.core.GrandArts;
import dev.priteto.core.QualityBudget;
import dev.priteto.core.Vec3;
import dev.priteto.core.VisualScheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;

final class GrandArtSurfaces {
    static void render(List<VisualScheduler.Active> active, long tick, double partial, Vec3 camera,
            MultiBufferSource.BufferSource buffers, PoseStack.Pose pose, ClientPreferences prefs,
            QualityBudget.Tier tier) {
        boolean low = tier == QualityBudget.Tier.LOW;
        // The surface batch is built with a smaller limit on the LOW tier.
        RitualSurfaces surfaces = new RitualSurfaces(buffers, pose, low ? 6_000 : 20_000);
        var sorted = new ArrayList<>(active);
        sorted.sort(Comparator.comparingDouble(entry -> entry.event().origin().minus(camera).length()));
        int count = 0;
        double sun = Minecraft.getInstance().level.getSunAngle((float) partial);
        // Unit vector toward the sun in the X–Y plane. A sun angle of 0 gives (0,1,0), straight
        // up.
        var sky = new Vec3(-Math.sin(sun), Math.cos(sun), 0);
        for (var entry : sorted) {
            var art = GrandArts.find(entry.definition().id());
            // Entries with no grand art are skipped before the count, so they use none of the
            // slots.
            if (art == null) continue;
            // At most 2 arts are drawn on LOW and 4 otherwise. On LOW the check fails when count
            // is already 2, so the third art stops the loop.
            if (count++ >= (low ? 2 : 4)) break;
            EffectEvent cue = entry.event();
            double age = tick + partial - cue.serverTick();
            for (var surface : GrandArts.scene(art, age, cue.origin(), cue.facing(), sky, low,
                    prefs.presentation().reduceMotion())) {
                double alpha = surface.alpha() * prefs.presentation().effectBrightness();
                switch (surface.kind()) {
                    case DISC -> surfaces.disc(surface.texture(), surface.at(), surface.b(), surface.c(),
                            surface.size(), surface.angle(), surface.rgb(), alpha);
                    case ORB -> surfaces.orb(surface.texture(), surface.at(), surface.size(), surface.angle(),
                            surface.rgb(), alpha, low || art == GrandArts.Art.COMET_CROWN);
                    case BEAM -> {
                        surfaces.beam(surface.at(), surface.b(), surface.size(), surface.rgb(), alpha * 0.65, camera);
                        // Each beam is drawn twice: a coloured outer beam at 65% alpha, then a
                        // white core at 23% of its width.
                        surfaces.beam(surface.at(), surface.b(), surface.size() * 0.23, 0xFFFFFF, alpha * 0.8, camera);
                    }
                    default -> {
                    }
                }
            }
        }
        surfaces.finish();
    }
}

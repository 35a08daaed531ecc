/*
 * Draws the charged nova projectile by converting Minecraft vectors to the core Vec3 type and
 * calling NovaSurfaces.giga. The current preferences supply the quality tier, reduced motion and
 * brightness.
 */
package dev.priteto.core.neoforge;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.priteto.core.QualityBudget;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;

public final class NovaProjectileRenderer {
    public static void render(PoseStack poses, MultiBufferSource buffers,
                              double age, int charge, Vec3 velocity,
                              Vec3 camera) {
        // Drawing only works on a BufferSource. Any other buffer source gets nothing drawn.
        if (!(buffers instanceof MultiBufferSource.BufferSource source)) return;
        var prefs = ClientStrokes.currentPreferences();
        boolean low = prefs.quality() == QualityBudget.Tier.LOW;
        var d = new RitualSurfaces(source, poses.last(), low ? 2_400 : 9_000);
        // The projectile is drawn at the pose origin, pointing along its velocity. A zero velocity
        // falls back to +Z.
        NovaSurfaces.giga(d, dev.priteto.core.Vec3.ZERO,
                new dev.priteto.core.Vec3(velocity.x, velocity.y, velocity.z)
                .normalizedOr(new dev.priteto.core.Vec3(0, 0, 1)), age, charge,
                new dev.priteto.core.Vec3(camera.x, camera.y, camera.z), low, prefs.presentation().reduceMotion(),
                prefs.presentation().effectBrightness());
        // Flushes the batch before returning.
        d.finish();
    }
    private NovaProjectileRenderer(){}
}

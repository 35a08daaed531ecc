/*
 * Overrides the game camera whenever a client sequence supplies a shot. After the camera's own
 * setup finishes, it asks ReidClientSequence for a shot for this camera and partial tick, then
 * replaces position and rotation; with no shot, the camera set by the game stays unchanged.
 */
package dev.priteto.core.neoforge.mixin;

import dev.priteto.core.neoforge.ReidClientSequence;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * After camera setup, overrides position and rotation with the current
 * {@link ReidClientSequence} shot, if one is active.
 */
@Mixin(Camera.class)
public abstract class ReidCameraMixin {

    @Shadow protected abstract void setPosition(Vec3 pos);

    @Shadow protected abstract void setRotation(float yRot, float xRot);

    /**
     * Injecting at TAIL lets the game's own placement run first, so these overrides win.
     */
    @Inject(method = "setup", at = @At("TAIL"))
    private void priteto$frameSlash(
            final BlockGetter level,
            final Entity focusedEntity,
            final boolean detached,
            final boolean mirror,
            final float partialTick,
            final CallbackInfo ci) {
        // The double cast is needed because the mixin class is not a Camera subtype at compile
        // time.
        final ReidClientSequence.Shot shot = ReidClientSequence.frame((Camera) (Object) this, partialTick);
        if (shot == null) return;
        this.setPosition(shot.eye());
        // Yaw maps to yRot and pitch to xRot.
        this.setRotation(shot.yaw(), shot.pitch());
    }
}

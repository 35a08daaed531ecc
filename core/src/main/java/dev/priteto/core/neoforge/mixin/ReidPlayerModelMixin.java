package dev.priteto.core.neoforge.mixin;

import dev.priteto.core.ReidPoseTimeline;
import dev.priteto.core.neoforge.ReidClientSequence;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Maps the sequence {@link ReidPoseTimeline.Pose} onto the player model, but ONLY for the
 * entity the sequence drives ({@link ReidClientSequence#pose}).
 *
 * For any other entity the model is left untouched and the vanilla animation plays as usual.
 */
@Mixin(PlayerModel.class)
public abstract class ReidPlayerModelMixin {

    /** Base angles (12 parts * 3 axes) saved at TAIL, restored at the next HEAD. */
    @Unique
    private float[] priteto$base;

    @Unique
    private ModelPart[] priteto$parts(PlayerModel<?> m) {
        // Order fixes the layout of the saved array: part i occupies slots i*3..i*3+2 as x, y, z,
        // so restore and save must both use this same list.
        return new ModelPart[]{
                m.body, m.head,
                m.rightArm, m.leftArm, m.rightLeg, m.leftLeg,
                m.hat, m.jacket, m.rightSleeve, m.leftSleeve, m.rightPants, m.leftPants
        };
    }

    // ── HEAD: restore the base rotations saved before the previous sequence pose was applied ──
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("HEAD"))
    private void priteto$restore(LivingEntity entity, float limbSwing, float limbSwingAmount,
                                     float ageInTicks, float netHeadYaw, float headPitch,
                                     CallbackInfo ci) {
        // Null means the previous call applied no pose, so there is nothing to undo and vanilla
        // rotations stand as they are.
        if (priteto$base == null) return; // we did not animate this frame → pure pose
        ModelPart[] parts = priteto$parts((PlayerModel<?>) (Object) this);
        for (int i = 0; i < parts.length; i++) {
            parts[i].xRot = priteto$base[i * 3];
            parts[i].yRot = priteto$base[i * 3 + 1];
            parts[i].zRot = priteto$base[i * 3 + 2];
        }
        // Cleared so a later frame for an entity with no pose does not restore angles that were
        // saved for a different entity.
        priteto$base = null; // restore → the model is pure again
    }

    // ── TAIL: apply the sequence pose on top of the vanilla rotations ──
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void priteto$animate(LivingEntity entity, float limbSwing, float limbSwingAmount,
                                     float ageInTicks, float netHeadYaw, float headPitch,
                                     CallbackInfo ci) {
        ReidPoseTimeline.Pose pose = ReidClientSequence.pose(entity,
                Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false));
        if (pose == null) return; // this entity is not the one under sequence → pure model

        PlayerModel<?> m = (PlayerModel<?>) (Object) this;

        // Save the base angles (pure vanilla) before adding anything.
        ModelPart[] parts = priteto$parts(m);
        // Snapshot taken after vanilla setupAnim so the next HEAD can undo only our deltas;
        // without it the offsets would pile up each frame on a shared model instance.
        priteto$base = new float[parts.length * 3];
        for (int i = 0; i < parts.length; i++) {
            priteto$base[i * 3] = parts[i].xRot;
            priteto$base[i * 3 + 1] = parts[i].yRot;
            priteto$base[i * 3 + 2] = parts[i].zRot;
        }

        // Pose joints are relative to the dominant side; for a left-handed player main arm/leg map
        // onto the model's left parts.
        boolean left = entity.getMainArm() == HumanoidArm.LEFT;

        priteto$joint(m.body, pose.torso());           // torso angle
        priteto$joint(m.head, pose.head());            // additive delta on top of the vanilla look
        priteto$joint(left ? m.leftArm : m.rightArm, pose.mainArm());
        priteto$joint(left ? m.rightArm : m.leftArm, pose.otherArm());
        priteto$joint(left ? m.leftLeg : m.rightLeg, pose.mainLeg());
        priteto$joint(left ? m.rightLeg : m.leftLeg, pose.otherLeg());

        // Overlays (hat/jacket/sleeves/pants) inherit the new part transforms.
        m.hat.copyFrom(m.head);
        // Overlays were already copied by vanilla before TAIL, so they must be recopied or they
        // would keep the un-posed angles.
        m.jacket.copyFrom(m.body);
        m.leftSleeve.copyFrom(m.leftArm);
        m.rightSleeve.copyFrom(m.rightArm);
        m.leftPants.copyFrom(m.leftLeg);
        m.rightPants.copyFrom(m.rightLeg);
    }

    @Unique
    private static void priteto$joint(ModelPart part, ReidPoseTimeline.Joint joint) {
        // Additive, not assigned: the pose is a delta over the vanilla rotation, so a zero joint
        // leaves the part exactly as vanilla set it.
        part.xRot += (float) joint.pitch();
        part.yRot += (float) joint.yaw();
        part.zRot += (float) joint.roll();
    }
}

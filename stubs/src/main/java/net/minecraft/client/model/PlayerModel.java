// Stand-in for the Minecraft/NeoForge host (not the real class): only the members the mod calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> {
    public final ModelPart body = new ModelPart();
    public final ModelPart head = new ModelPart();
    public final ModelPart rightArm = new ModelPart();
    public final ModelPart leftArm = new ModelPart();
    public final ModelPart rightLeg = new ModelPart();
    public final ModelPart leftLeg = new ModelPart();
    public final ModelPart hat = new ModelPart();
    public final ModelPart jacket = new ModelPart();
    public final ModelPart rightSleeve = new ModelPart();
    public final ModelPart leftSleeve = new ModelPart();
    public final ModelPart rightPants = new ModelPart();
    public final ModelPart leftPants = new ModelPart();

    /**
     * Empty here, so the parts keep their rotations; Minecraft's version poses the head, arms and
     * legs from these arguments.
     */
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                          float headPitch) {
    }
}

// Stand-in for the Minecraft/NeoForge host (not the real class): only the members the mod calls.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    public LivingEntity(Level level, int id, UUID uuid) {
        super(level, id, uuid);
    }

    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }
}

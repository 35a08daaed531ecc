package dev.priteto.core.neoforge;

import dev.priteto.core.EffectEvent;
import dev.priteto.core.PresentationSettings;
import dev.priteto.core.ReidPoseTimeline;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

@EventBusSubscriber(modid = PritetoCoreMod.MOD_ID, value = Dist.CLIENT)
public final class ReidClientSequence {
    /**
     * Latest cast per emitter entity id, capped at 64 entries; entries older than 46 ticks are
     * pruned on each receive and on lookup.
     */
    private static final Map<Integer, EffectEvent> CASTS = new HashMap<>();
    private static PresentationSettings settings = PresentationSettings.defaults();
    /**
     * Non-null only while a cast has switched the camera; doubles as the "shot active" flag.
     */
    private static CameraType previousCamera;
    private static ClientLevel shotLevel;
    private static long shotEnd;

    private ReidClientSequence() { }

    /**
     * Settings are stored even for cues other than the slash, so later pose and camera code uses
     * the newest values.
     */
    static void receive(EffectEvent cue, PresentationSettings value) {
        settings = value;
        if (!cue.id().equals("reid_slash")) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || !(mc.level.getEntity(cue.emitterId()) instanceof Player)) return;
        CASTS.entrySet().removeIf(entry -> mc.level.getGameTime() - entry.getValue().serverTick() > 46L);
        if (CASTS.size() < 64) CASTS.put(cue.emitterId(), cue);
        // Only the local player's own fresh cast (under 14 ticks old) with shake enabled, no
        // screen open and first-person view starts a shot, and never while one is already running.
        if (mc.player != null && cue.emitterId() == mc.player.getId() && !value.reduceMotion() && value.allowCameraShake()
                && value.cameraShakeStrength() > 0.0D && mc.screen == null && mc.level.getGameTime() - cue.serverTick() < 14L
                && previousCamera == null && mc.options.getCameraType() == CameraType.FIRST_PERSON) {
            previousCamera = mc.options.getCameraType();
            shotLevel = mc.level;
            // The shot lasts until the end of the 46-tick cast window, counted from the server
            // tick of the cue.
            shotEnd = cue.serverTick() + 46L;
            mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        }
    }

    private static void endShot() {
        Minecraft mc = Minecraft.getInstance();
        // Restores the view only if it is still third-person back, so a camera the player changed
        // themselves is left as is.
        if (previousCamera != null && mc.options.getCameraType() == CameraType.THIRD_PERSON_BACK) mc.options.setCameraType(previousCamera);
        previousCamera = null; shotLevel = null;
    }

    public static void reset() { CASTS.clear(); endShot(); }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        if (previousCamera == null) return;
        Minecraft mc = Minecraft.getInstance();
        // Ends the shot on world change, death, any open screen, timeout, or when the camera was
        // changed away.
        if (mc.level != shotLevel || mc.player == null || !mc.player.isAlive() || mc.screen != null
                || mc.level.getGameTime() >= shotEnd || mc.options.getCameraType() != CameraType.THIRD_PERSON_BACK) endShot();
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) { reset(); }

    /**
     * Returns the cast age in ticks including partial tick, or -1 when there is no live cast;
     * expired or dead entries are removed here.
     */
    private static double age(LivingEntity player, double partial) {
        EffectEvent cue = CASTS.get(player.getId());
        if (cue == null) return -1.0D;
        double age = player.level().getGameTime() + partial - cue.serverTick();
        if (age >= 46.0D || !player.isAlive()) { CASTS.remove(player.getId()); return -1.0D; }
        return age;
    }

    public static ReidPoseTimeline.Pose pose(LivingEntity player, double partial) {
        double age = age(player, partial);
        if (age < 0.0D) return null;
        // Maps age to timeline progress: the first 14 ticks cover 0 to 0.45, the last 32 cover
        // 0.45 to 1. Example: age 30 gives 0.45 + 16/32 * 0.55 = 0.725.
        double t = age <= 14.0D ? age / 14.0D * 0.45D : 0.45D + (age - 14.0D) / 32.0D * 0.55D;
        return ReidPoseTimeline.sample(t, player.getMainArm() == HumanoidArm.LEFT, settings);
    }

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || event.getCamera().getEntity() != mc.player || settings.reduceMotion()) return;
        double age = age(mc.player, event.getPartialTick());
        // Shake only between ticks 14 and 20, decaying by exp(-0.6 per tick); at age 17 the
        // amplitude is about 0.17 of full.
        if (age < 14.0D || age > 20.0D) return;
        double amount = settings.shake(1.0D) * Math.exp(-(age - 14.0D) * 0.6D);
        event.setRoll(event.getRoll() + (float) (Math.sin((age - 14.0D) * 2.0D) * amount));
        event.setPitch(event.getPitch() + (float) (Math.sin((age - 14.0D) * 1.5D) * amount));
    }

    @SubscribeEvent
    public static void fov(ViewportEvent.ComputeFov event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || event.getCamera().getEntity() != mc.player || !event.usedConfiguredFov()
                || settings.reduceMotion() || !settings.allowCameraShake()) return;
        double age = age(mc.player, event.getPartialTick());
        if (age < 0.0D) return;
        // FOV envelope rises as a quarter sine to 1 at tick 14, then falls linearly to 0 at tick
        // 26; at peak with strength 1 the FOV is narrowed by 8%.
        double envelope = age < 14.0D ? Math.sin(age / 14.0D * Math.PI * 0.5D) : Math.max(0.0D, 1.0D - (age - 14.0D) / 12.0D);
        event.setFOV(event.getFOV() * (1.0D - 0.08D * envelope * settings.cameraShakeStrength()));
    }
}

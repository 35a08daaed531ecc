/*
 * Handles Reid slash cues on the client. receive stores each player's cue by entity id. For the
 * local player in first person it also switches to a third-person back camera and saves the old
 * mode. A non-null previousCamera marks a running shot: frame then supplies a scripted eye and
 * rotation each frame, and the camera and fov handlers add a tremor and a zoom. tick ends the shot
 * on a level change, death, an open screen, the end tick or a camera switch, and logout clears
 * everything. pose maps any player's cue age onto the pose timeline, and the shared age helper
 * evicts expired cues.
 */
package dev.priteto.core.neoforge;

import dev.priteto.core.EffectEvent;
import dev.priteto.core.PresentationSettings;
import dev.priteto.core.ReidPoseTimeline;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/** Client-side camera shot, pose and viewport effects for the Reid slash cast. */
@EventBusSubscriber(value = Dist.CLIENT, modid = "pandenomiumcore")
public final class ReidClientSequence {

    /**
     * Latest slash cue for each emitting player's entity id; read by frame, pose and the viewport
     * handlers.
     */
    private static final Map<Integer, EffectEvent> CASTS = new HashMap<>();
    /**
     * Settings from the most recent cue of any id, read later by pose and the viewport handlers.
     */
    private static PresentationSettings settings = PresentationSettings.defaults();
    /**
     * Camera mode from before the shot; non-null exactly while a shot runs, so every handler uses
     * it as the active flag.
     */
    private static CameraType previousCamera;
    /**
     * Level the shot began in; any other level ends the shot in tick and blocks frame.
     */
    private static net.minecraft.client.multiplayer.ClientLevel shotLevel;
    /**
     * Game tick at which tick ends the shot: the cue's server tick plus 46.
     */
    private static long shotEnd;

    private ReidClientSequence() {
    }

    /**
     * Settings are stored before the id check, so cues of every id update them.
     */
    static void receive(EffectEvent cue, PresentationSettings value) {
        settings = value;
        if (!cue.id().equals("reid_slash")) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || !(mc.level.getEntity(cue.emitterId()) instanceof Player)) {
            return;
        }
        // Drop casts older than the 46-tick sequence.
        CASTS.entrySet().removeIf(entry -> mc.level.getGameTime() - entry.getValue().serverTick() > 46L);
        // Once 64 entries remain, the cue is not stored, even one that would replace an existing
        // emitter's entry.
        if (CASTS.size() < 64) {
            CASTS.put(cue.emitterId(), cue);
        }
        // A shot starts only for the local player's own cue arriving under 14 ticks after its
        // server tick. Camera motion must be enabled with positive strength, no screen open, no
        // shot already running and the camera in first person.
        if (mc.player == null || cue.emitterId() != mc.player.getId()
                || value.reduceMotion() || !value.allowCameraShake()
                || value.cameraShakeStrength() <= 0.0
                || mc.screen != null || mc.level.getGameTime() - cue.serverTick() >= 14L
                || previousCamera != null || mc.options.getCameraType() != CameraType.FIRST_PERSON) {
            return;
        }
        previousCamera = mc.options.getCameraType();
        shotLevel = mc.level;
        shotEnd = cue.serverTick() + 46L;
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
    }

    private static void endShot() {
        Minecraft mc = Minecraft.getInstance();
        // The saved mode is restored only while the camera is still third-person back, so a mode
        // the player picked during the shot is kept.
        if (previousCamera != null && mc.options.getCameraType() == CameraType.THIRD_PERSON_BACK) {
            mc.options.setCameraType(previousCamera);
        }
        previousCamera = null;
        shotLevel = null;
    }

    /** Camera position and rotation for one frame of the third-person shot. */
    public record Shot(Vec3 eye, float yaw, float pitch) {
    }

    /**
     * Returns null whenever no override applies, leaving the normal camera; otherwise blends from
     * the vanilla camera toward a scripted orbit around the chest.
     */
    public static Shot frame(net.minecraft.client.Camera camera, float partial) {
        Minecraft mc = Minecraft.getInstance();
        if (previousCamera == null || mc.level != shotLevel || mc.player == null
                || mc.screen != null || !mc.player.isAlive()) {
            return null;
        }
        if (camera.getEntity() != mc.player
                || mc.options.getCameraType() != CameraType.THIRD_PERSON_BACK) {
            return null;
        }
        EffectEvent cue = CASTS.get(mc.player.getId());
        if (cue == null) {
            return null;
        }
        double age = mc.level.getGameTime() + partial - cue.serverTick();
        if (age < 0.0 || age >= 46.0) {
            return null;
        }
        // Forward uses the facing's x and z unnormalized, and right is its horizontal
        // perpendicular. right is mirrored for left-handed players so the camera sits on the
        // main-arm side.
        Vec3 forward = new Vec3(cue.facing().x(), 0.0, cue.facing().z());
        Vec3 right = new Vec3(-forward.z(), 0.0, forward.x());
        if (mc.player.getMainArm() == net.minecraft.world.entity.HumanoidArm.LEFT) {
            right = right.scale(-1.0);
        }
        Vec3 chest = mc.player.getPosition(partial).add(0.0, 1.28, 0.0);
        // release eases over ticks 12 to 22 and travel over 19 to 37. At age 0 the eye sits 2.7
        // right, 1.25 ahead and 0.05 above the chest; from age 37 it is 1.8 right, 5.55 behind and
        // 1.0 above. Over the same span the focus moves from 0.2 to 3.3 ahead.
        double release = ease((age - 12.0) / 10.0);
        double travel = ease((age - 19.0) / 18.0);
        Vec3 desired = chest.add(right.scale(2.7 - 0.9 * release))
                .add(forward.scale(1.25 - 5.8 * release - travel))
                .add(0.0, 0.05 + 0.95 * release, 0.0);
        Vec3 focus = chest.add(forward.scale(0.2 + release * 0.6 + 2.5 * travel));
        // Blend ramps up over the first 6 ticks, holds 1 until tick 36 and returns to 0 at 46, so
        // the shot starts and ends on the vanilla camera.
        double blend = ease(age / 6.0) * ease((46.0 - age) / 10.0);
        Vec3 vanillaEye = camera.getPosition();
        Vec3 eye = vanillaEye.lerp(desired, blend);
        // Keep the eye in front of blocks between it and the player's eyes.
        Vec3 anchor = mc.player.getEyePosition(partial);
        net.minecraft.world.phys.BlockHitResult ray = mc.level.clip(new net.minecraft.world.level.ClipContext(
                anchor, eye, net.minecraft.world.level.ClipContext.Block.VISUAL,
                net.minecraft.world.level.ClipContext.Fluid.NONE, mc.player));
        if (ray.getType() != net.minecraft.world.phys.HitResult.Type.MISS) {
            Vec3 delta = eye.subtract(anchor);
            // Pulls the eye back along the anchor-to-eye line to 0.35 short of the hit, or onto
            // the anchor when the hit is nearer than that.
            eye = anchor.add(delta.normalize().scale(Math.max(0.0, anchor.distanceTo(ray.getLocation()) - 0.35)));
        }
        Vec3 aim = focus.subtract(eye);
        // Angles follow Minecraft's convention: yaw 0 looks toward +z and positive pitch looks
        // down.
        float yaw = (float) Math.toDegrees(Math.atan2(-aim.x, aim.z));
        float pitch = (float) -Math.toDegrees(Math.atan2(aim.y, aim.horizontalDistance()));
        // rotLerp takes the short way across the 360-degree wrap when blending yaw.
        return new Shot(eye, net.minecraft.util.Mth.rotLerp((float) blend, camera.getYRot(), yaw),
                net.minecraft.util.Mth.lerp((float) blend, camera.getXRot(), pitch));
    }

    /**
     * Smoothstep on t clamped to 0..1, so ages outside a window hold at 0 or 1; t 0.25 gives
     * 0.15625 and t 0.5 gives 0.5.
     */
    private static double ease(double t) {
        t = Math.clamp(t, 0.0, 1.0);
        return t * t * (3.0 - 2.0 * t);
    }

    public static void reset() {
        CASTS.clear();
        endShot();
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        if (previousCamera == null) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != shotLevel || mc.player == null || !mc.player.isAlive()
                || mc.screen != null || mc.level.getGameTime() >= shotEnd
                || mc.options.getCameraType() != CameraType.THIRD_PERSON_BACK) {
            endShot();
        }
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        reset();
    }

    /**
     * Age in ticks of the entity's stored cue, or -1 when none. As a side effect, a cue 46 or more
     * ticks old, or one whose entity is dead, is removed.
     */
    private static double age(net.minecraft.world.entity.LivingEntity player, double partial) {
        EffectEvent cue = CASTS.get(player.getId());
        if (cue == null) {
            return -1.0;
        }
        double age = player.level().getGameTime() + partial - cue.serverTick();
        if (age >= 46.0 || !player.isAlive()) {
            CASTS.remove(player.getId());
            return -1.0;
        }
        return age;
    }

    public static ReidPoseTimeline.Pose pose(net.minecraft.world.entity.LivingEntity player, double partial) {
        double age = age(player, partial);
        if (age < 0.0) {
            return null;
        }
        // Ticks 0..14 cover timeline 0..0.45 and ticks 14..46 cover 0.45..1; age 30 gives 0.45 +
        // 16/32 × 0.55 = 0.725.
        double t = age <= 14.0 ? age / 14.0 * 0.45 : 0.45 + (age - 14.0) / 32.0 * 0.55;
        return ReidPoseTimeline.sample(t, player.getMainArm() == net.minecraft.world.entity.HumanoidArm.LEFT,
                settings);
    }

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.getInstance();
        // The tremor applies only while the third-person shot runs.
        if (previousCamera == null || mc.player == null
                || event.getCamera().getEntity() != mc.player
                || settings.reduceMotion()) {
            return;
        }
        double age = age(mc.player, event.getPartialTick());
        // Short decaying tremor between ticks 14 and 20 of the cast.
        if (age < 0.0 || age > 40.0 || !settings.allowCameraShake() || age < 14.0 || age > 20.0) {
            return;
        }
        // Amplitude decays by a factor of e^-0.6 per tick from tick 14, leaving about 0.027 of it
        // by tick 20; roll and pitch use different frequencies.
        double amount = settings.shake(1.0) * Math.exp(-(age - 14.0) * 0.6);
        event.setRoll(event.getRoll() + (float) (Math.sin((age - 14.0) * 2.0) * amount));
        event.setPitch(event.getPitch() + (float) (Math.sin((age - 14.0) * 1.5) * amount));
    }

    @SubscribeEvent
    public static void fov(ViewportEvent.ComputeFov event) {
        Minecraft mc = Minecraft.getInstance();
        // FOV narrows only during the third-person shot.
        if (previousCamera == null || mc.player == null
                || event.getCamera().getEntity() != mc.player
                || !event.usedConfiguredFov() || settings.reduceMotion()
                || !settings.allowCameraShake()) {
            return;
        }
        double age = age(mc.player, event.getPartialTick());
        if (age < 0.0) {
            return;
        }
        // The envelope rises along a quarter sine to 1 at tick 14, then falls linearly to 0 at
        // tick 26; at shake strength 1 the peak narrows FOV by 8%.
        double envelope = age < 14.0 ? Math.sin(age / 14.0 * Math.PI * 0.5)
                : Math.max(0.0, 1.0 - (age - 14.0) / 12.0);
        event.setFOV(event.getFOV() * (1.0 - 0.08 * envelope * settings.cameraShakeStrength()));
    }
}

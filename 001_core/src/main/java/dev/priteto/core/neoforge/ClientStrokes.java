package dev.priteto.core.neoforge;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.priteto.core.ClientPreferences;
import dev.priteto.core.EffectCatalog;
import dev.priteto.core.EmberField;
import dev.priteto.core.PresentationDirector;
import dev.priteto.core.RibbonMesher;
import dev.priteto.core.SignatureGeometry;
import dev.priteto.core.SpatialAudioDirector;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@EventBusSubscriber(value = Dist.CLIENT, modid = "pandenomiumcore")
public final class ClientStrokes {
    private static PresentationDirector director;
    private static ResourceLocation dimension;
    private static ClientPreferences preferences;
    private static long previousFrameNs;

    private ClientStrokes() {}

    /**
     * Runs once, on the first rendered frame; a non-null director means setup already completed.
     */
    private static void initialize() {
        if (director != null) return;
        EffectCatalog catalog = ClientCueInbox.catalog();
        SignatureGeometry geometry;
        try {
            geometry = SignatureGeometry.loadExtended(catalog,
                    ClientStrokes.class.getResourceAsStream("/geometry.psv"),
                    ClientStrokes.class.getResourceAsStream("/geometry-expansion7.psv"),
                    ClientStrokes.class.getResourceAsStream("/geometry-rituals.psv"));
        } catch (IOException e) { throw new IllegalStateException("Missing original geometry", e); }
        preferences = ClientPreferences.defaults();
        try {
            Path cfg = Minecraft.getInstance().gameDirectory.toPath().resolve("config/pandenomiumcore-client.properties");
            // Creates a defaults file only when none exists; if loading fails, the defaults
            // assigned above stay in effect.
            preferences = ClientPreferences.load(cfg);
            if (!Files.exists(cfg)) preferences.write(cfg);
        } catch (IOException e) {
            System.err.println("[Priteto Core] Client config unavailable; using safe defaults: " + e);
        }
        director = new PresentationDirector(catalog, geometry, preferences.quality(), preferences.presentation());
        // Geometry failure is fatal, but a config failure is not.
        director.adaptive().setEnabled(preferences.dynamicQuality());
    }

    /**
     * Clears every client effect store when the world is left, so nothing leaks into the next
     * world.
     */
    private static void reset() {
        if (director != null) director.reset();
        ClientCueInbox.clear();
        ReidClientSequence.reset();
        RitualSignals.clear();
        RitualSurfaces.clear();
        ChorusSurfaces.clear();
        dimension = null;
        previousFrameNs = 0L;
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || event.getPoseStack() == null) { reset(); return; }
        initialize();

        ResourceLocation current = mc.level.dimension().location();
        // Per-dimension state is dropped on a dimension change. The cue and ritual queues are not
        // cleared; their entries are filtered by dimension below.
        if (!current.equals(dimension)) {
            director.reset();
            ReidClientSequence.reset();
            RitualSurfaces.clear();
            ChorusSurfaces.clear();
            dimension = current;
        }

        long clock = System.nanoTime();
        // The first frame after a reset has no earlier timestamp, so it is not sampled.
        if (previousFrameNs != 0L) director.adaptive().sampleFrame((clock - previousFrameNs) / 1_000_000.0D);
        previousFrameNs = clock;

        Vec3 eye = event.getCamera().getPosition();
        dev.priteto.core.Vec3 camera = new dev.priteto.core.Vec3(eye.x, eye.y, eye.z);
        long tick = mc.level.getGameTime();
        // Chorus is updated before cues are drained, so its draw decision uses this frame's
        // signals.
        boolean chorus = ChorusSurfaces.update(current, tick);
        for (ClientCueInbox.Pending cue : ClientCueInbox.drain()) {
            if (current.equals(cue.dimension())) {
                // The reid sequence only sees cues the director accepted.
                if (director.receive(cue.event(), tick, camera)) {
                    ReidClientSequence.receive(cue.event(), preferences.presentation());
                }
            }
        }
        double partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        for (RitualSignalPayload signal : RitualSignals.drain()) {
            if (!current.equals(signal.dimension())) continue;
            // A cancel signal stops the director's ritual and is still forwarded to the surfaces.
            if (signal.cancel()) director.cancelRitual(signal.owner());
            RitualSurfaces.accept(signal);
        }
        PresentationDirector.VisualFrame frame = director.frame(tick, partial, camera);

        for (SpatialAudioDirector.Cue sound : frame.soundCues()) {
            float volume = (float) (sound.volume() * preferences.effectsVolume());
            // Very quiet cues are skipped rather than played.
            if (volume > 0.015f) {
                mc.level.playLocalSound(sound.origin().x(), sound.origin().y(), sound.origin().z(),
                        CoreSounds.get(sound.resourceId()), SoundSource.PLAYERS, volume, (float) sound.pitch(), false);
            }
        }

        // Skips the pose push and buffer work when nothing is visible.
        if (!chorus && frame.ribbon().triangles().isEmpty() && frame.motes().isEmpty()
                && director.activeEffects().isEmpty() && !RitualSurfaces.hasLinks(tick)) return;
        PoseStack poses = event.getPoseStack();
        poses.pushPose();
        // Geometry is in world coordinates, so the pose is shifted to make it camera-relative.
        poses.translate(-eye.x, -eye.y, -eye.z);
        PoseStack.Pose pose = poses.last();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        try {
            net.minecraft.client.renderer.RenderType renderType = RitualSurfaces.WHITE;
            VertexConsumer consumer = buffers.getBuffer(renderType);
            List<RibbonMesher.Vertex> triangles = frame.ribbon().triangles();
            // Each triangle is emitted as a quad with its last vertex repeated.
            for (int i = 0; i + 2 < triangles.size(); i += 3) {
                draw(consumer, pose, triangles.get(i));
                draw(consumer, pose, triangles.get(i + 1));
                draw(consumer, pose, triangles.get(i + 2));
                // The repeated vertex turns each triangle into a degenerate quad.
                draw(consumer, pose, triangles.get(i + 2));
            }
            dev.priteto.core.Vec3 right = new dev.priteto.core.Vec3(1, 0, 0), up = dev.priteto.core.Vec3.UP;
            // Mote quads use the camera axes so they always face the viewer.
            Quaternionf rotation = event.getCamera().rotation();
            Vector3f rightVector = new Vector3f(1, 0, 0).rotate(rotation);
            Vector3f upVector = new Vector3f(0, 1, 0).rotate(rotation);
            right = new dev.priteto.core.Vec3(rightVector.x, rightVector.y, rightVector.z);
            up = new dev.priteto.core.Vec3(upVector.x, upVector.y, upVector.z);
            for (EmberField.Ember mote : frame.motes()) {
                dev.priteto.core.Vec3 center = mote.point();
                dev.priteto.core.Vec3 dx = right.times(mote.size()), dy = up.times(mote.size());
                dev.priteto.core.Vec3[] corners = {center.minus(dx).minus(dy), center.plus(dx).minus(dy),
                        center.plus(dx).plus(dy), center.minus(dx).plus(dy)};
                // Each mote is drawn as four fan quads: an opaque centre fading to transparent
                // corners.
                for (int i = 0; i < 4; i++) {
                    draw(consumer, pose, new RibbonMesher.Vertex(center, mote.rgb(), mote.alpha()));
                    draw(consumer, pose, new RibbonMesher.Vertex(corners[i], mote.rgb(), 0.0D));
                    draw(consumer, pose, new RibbonMesher.Vertex(corners[(i + 1) % 4], mote.rgb(), 0.0D));
                    draw(consumer, pose, new RibbonMesher.Vertex(corners[(i + 1) % 4], mote.rgb(), 0.0D));
                }
            }
            // The ribbon and mote batch is flushed before the ritual and chorus surfaces draw into
            // the same buffers.
            buffers.endBatch(renderType);
            RitualSurfaces.render(director.activeEffects(), tick, partial, camera, buffers, pose,
                    preferences, director.adaptive().effectiveTier());
            if (chorus) ChorusSurfaces.render(tick, partial, camera, buffers, pose, preferences,
                    director.adaptive().effectiveTier());
        } finally {
            // The pose is always popped, even if rendering throws.
            poses.popPose();
        }
    }

    private static void draw(VertexConsumer consumer, PoseStack.Pose pose, RibbonMesher.Vertex vertex) {
        // Alpha in 0..1 is scaled to 0..255 and truncated.
        point(consumer, pose, vertex.point().x(), vertex.point().y(), vertex.point().z(), vertex.color(), (int) (vertex.alpha() * 255));
    }

    private static void point(VertexConsumer consumer, PoseStack.Pose pose,
                              double x, double y, double z, int rgb, int a) {
        RitualSurfaces.vertex(consumer, pose, new dev.priteto.core.Vec3(x, y, z), rgb, a / 255.0F, 0.0F, 0.0F);
    }
}

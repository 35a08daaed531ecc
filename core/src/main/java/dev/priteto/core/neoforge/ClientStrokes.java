/*
 * Drives client-side presentation from two NeoForge events: camera-angle computation, which is
 * forwarded to ChorusSurfaces, and the after-particles render stage. Each render lazily builds the
 * director and preferences and resets per-dimension state when the dimension changes. It then
 * samples frame time and drains chorus, cue, ritual and grand-cancel inputs before asking the
 * director for a frame. The frame's sounds are played, then ribbon triangles and mote billboards
 * are drawn camera-relative, followed by ritual, grand and chorus surfaces that share the same
 * buffers and pose. All state is static, and reset wipes it whenever no level or player exists.
 */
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
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Client rendering bus: presents visual and audible effects. */
@EventBusSubscriber(value = Dist.CLIENT, modid = "pandenomiumcore")
public final class ClientStrokes {
  private static PresentationDirector director;
  private static ResourceLocation dimension;
  private static ClientPreferences preferences;
  private static long previousFrameNs;

  private ClientStrokes() {}

  @SubscribeEvent
  public static void cosmicCamera(ViewportEvent.ComputeCameraAngles event) {
    // Does nothing until the first render has run initialize and loaded preferences.
    if (preferences != null) ChorusSurfaces.cinematic(event, preferences.presentation());
  }

  private static void initialize() {
    // Builds everything once; later calls return at once.
    if (director != null) return;
    EffectCatalog catalog = ClientCueInbox.catalog();
    SignatureGeometry geometry;
    try {
      geometry =
          SignatureGeometry.loadExtended(
          catalog,
          ClientStrokes.class.getResourceAsStream("/geometry.psv"),
          ClientStrokes.class.getResourceAsStream("/geometry-expansion7.psv"),
          ClientStrokes.class.getResourceAsStream("/geometry-rituals.psv"),
          ClientStrokes.class.getResourceAsStream("/geometry-grand.psv"),
          ClientStrokes.class.getResourceAsStream("/geometry-roster.psv"));
    } catch (IOException e) {
      throw new IllegalStateException("Missing original geometry", e);
    }
    // Defaults are assigned first, so a failed read still leaves usable preferences. A config that
    // loaded successfully survives a later write failure, and a missing file is written from the
    // loaded values.
    preferences = ClientPreferences.defaults();
    try {
      Path cfg = Minecraft.getInstance().gameDirectory.toPath().resolve("config/pandenomiumcore-client.properties");
      preferences = ClientPreferences.load(cfg);
      if (!Files.exists(cfg)) preferences.write(cfg);
    } catch (IOException e) {
      System.err.println("[Priteto Core] Client config unavailable; using safe defaults: " + e);
    }
    director =
        new PresentationDirector(
            catalog, geometry, preferences.quality(), preferences.presentation());
    director.adaptive().setEnabled(preferences.dynamicQuality());
  }

  static ClientPreferences currentPreferences() {
    initialize();
    return preferences;
  }

  /**
   * Clears every static input channel and forgets the dimension and the frame clock, so the next
   * frame starts fresh. The director object is kept and only reset.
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
    if (mc.level == null || mc.player == null || event.getPoseStack() == null) {
      reset();
      return;
    }
    initialize();
    ResourceLocation current = mc.level.dimension().location();
    // A dimension switch clears visual state but keeps the inbox, since queued cues for other
    // dimensions are filtered out below.
    if (!current.equals(dimension)) {
      director.reset();
      ReidClientSequence.reset();
      RitualSurfaces.clear();
      ChorusSurfaces.clear();
      dimension = current;
    }
    long clock = System.nanoTime();
    // The first frame after a reset has no previous timestamp. Only later frames feed their
    // duration, in milliseconds, to adaptive quality.
    if (previousFrameNs != 0L) director.adaptive().sampleFrame((clock - previousFrameNs) / 1_000_000.0);
    previousFrameNs = clock;
    Vec3 eye = event.getCamera().getPosition();
    dev.priteto.core.Vec3 camera = new dev.priteto.core.Vec3(eye.x, eye.y, eye.z);
    long tick = mc.level.getGameTime();
    // The chorus update runs every frame, and its result later decides both the early return and
    // whether chorus surfaces are drawn.
    boolean chorus = ChorusSurfaces.update(current, tick);
    for (ClientCueInbox.Pending cue : ClientCueInbox.drain()) {
      // A cue reaches ReidClientSequence only if it belongs to this dimension and the director
      // accepts it.
      if (current.equals(cue.dimension()) && director.receive(cue.event(), tick, camera))
        ReidClientSequence.receive(cue.event(), preferences.presentation());
    }
    double partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
    for (RitualSignalPayload signal : RitualSignals.drain())
      if (current.equals(signal.dimension())) {
        // A cancel signal stops the director's ritual and is still passed on to RitualSurfaces.
        if (signal.cancel()) director.cancelRitual(signal.owner());
        RitualSurfaces.accept(signal);
      }
    for (GrandCancelPayload cancel : GrandCancelPayload.drain())
      if (current.equals(cancel.dimension())) director.cancelGrand(cancel.owner(), cancel.start());
    PresentationDirector.VisualFrame frame = director.frame(tick, partial, camera);
    for (SpatialAudioDirector.Cue sound : frame.soundCues()) {
      float volume = (float) (sound.volume() * preferences.effectsVolume());
      // Sounds quieter than 0.015 after scaling by the effects volume are skipped. The rest play
      // even when the check below returns early with nothing to draw.
      if (volume > 0.015F) {
        mc.level.playLocalSound(
            sound.origin().x(),
            sound.origin().y(),
            sound.origin().z(),
            CoreSounds.get(sound.resourceId()),
            SoundSource.PLAYERS,
            volume,
            (float) sound.pitch(),
            false);
      }
    }
    // Skips pose and buffer setup when there is no chorus, ribbon, mote, active effect or ritual
    // link.
    if (!chorus
        && frame.ribbon().triangles().isEmpty()
        && frame.motes().isEmpty()
        && director.activeEffects().isEmpty()
        && !RitualSurfaces.hasLinks(tick)) return;

    PoseStack poses = event.getPoseStack();
    poses.pushPose();
    // Shifting by the eye lets every surface below supply plain world coordinates.
    poses.translate(-eye.x, -eye.y, -eye.z);
    PoseStack.Pose pose = poses.last();
    MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
    try {
      VertexConsumer consumer = buffers.getBuffer(RitualSurfaces.WHITE);
      List<RibbonMesher.Vertex> triangles = frame.ribbon().triangles();
      // Vertices are taken in threes, and a trailing one or two are ignored.
      for (int i = 0; i + 2 < triangles.size(); i += 3) {
        draw(consumer, pose, triangles.get(i));
        draw(consumer, pose, triangles.get(i + 1));
        draw(consumer, pose, triangles.get(i + 2));
        draw(consumer, pose, triangles.get(i + 2)); // degenerate separator
      }
      dev.priteto.core.Vec3 right = new dev.priteto.core.Vec3(1, 0, 0);
      dev.priteto.core.Vec3 up = dev.priteto.core.Vec3.UP;
      Quaternionf q = event.getCamera().rotation();
      // Rotating unit axes by the camera rotation gives the screen's right and up directions, so
      // each mote faces the viewer.
      Vector3f r = new Vector3f(1, 0, 0).rotate(q);
      Vector3f u = new Vector3f(0, 1, 0).rotate(q);
      right = new dev.priteto.core.Vec3(r.x, r.y, r.z);
      up = new dev.priteto.core.Vec3(u.x, u.y, u.z);
      for (EmberField.Ember mote : frame.motes()) {
        dev.priteto.core.Vec3 center = mote.point();
        dev.priteto.core.Vec3 dx = right.times(mote.size());
        dev.priteto.core.Vec3 dy = up.times(mote.size());
        dev.priteto.core.Vec3[] corners =
            {
              center.minus(dx).minus(dy),
              center.plus(dx).minus(dy),
              center.plus(dx).plus(dy),
              center.minus(dx).plus(dy)
            };
        // Each mote is drawn as four wedges from its center at full alpha to two corners at zero
        // alpha, so it fades outward. As with the ribbon, the last vertex of each wedge is
        // repeated.
        for (int i = 0; i < 4; i++) {
          draw(
              consumer,
              pose,
              new RibbonMesher.Vertex(center, mote.rgb(), mote.alpha()));
          draw(
              consumer,
              pose,
              new RibbonMesher.Vertex(corners[i], mote.rgb(), 0));
          draw(
              consumer,
              pose,
              new RibbonMesher.Vertex(
                  corners[(i + 1) % 4], mote.rgb(), 0));
          draw(
              consumer,
              pose,
              new RibbonMesher.Vertex(
                  corners[(i + 1) % 4], mote.rgb(), 0));
        }
      }
      // Flushed here so the ribbon and motes are submitted before the other surfaces draw.
      buffers.endBatch(RitualSurfaces.WHITE);
      RitualSurfaces.render(
          director.activeEffects(),
          tick,
          partial,
          camera,
          buffers,
          pose,
          preferences,
          director.adaptive().effectiveTier());
      GrandArtSurfaces.render(
          director.activeEffects(),
          tick,
          partial,
          camera,
          buffers,
          pose,
          preferences,
          director.adaptive().effectiveTier());
      if (chorus)
        ChorusSurfaces.render(
            tick,
            partial,
            camera,
            buffers,
            pose,
            preferences,
            director.adaptive().effectiveTier());
    } finally {
      // Popping in finally keeps the shared pose stack balanced even if a renderer throws.
      poses.popPose();
    }
  }

  /**
   * Alpha is truncated to 0..255 here and divided back in point, so 0.5 arrives as 127/255, about
   * 0.498.
   */
  private static void draw(
      VertexConsumer consumer,
      PoseStack.Pose pose,
      RibbonMesher.Vertex vertex) {
    point(
        consumer,
        pose,
        vertex.point().x(),
        vertex.point().y(),
        vertex.point().z(),
        vertex.color(),
        (int) (vertex.alpha() * 255));
  }

  private static void point(
      VertexConsumer consumer, PoseStack.Pose pose, double x, double y, double z, int rgb, int a) {
    RitualSurfaces.vertex(
        consumer, pose, new dev.priteto.core.Vec3(x, y, z), rgb, a / 255.0f, 0, 0);
  }
}

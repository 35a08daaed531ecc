package dev.priteto.core.neoforge;

import static dev.priteto.core.neoforge.Game.HOST;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import dev.priteto.core.CinematicCueService;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.StandInHost;

/**
 * Cues, signals and the nova on the running stand-in game, drawn into its frames.
 */
class CueJobsTest {
    /**
     * Close to the local player, so cues placed here are drawn; one placed at x = 200 is not.
     */
    static final Vec3 NEAR = new Vec3(4, 64, 4);
    static final Vec3 NORTH = new Vec3(0, 0, 1);

    static int vertices(StandInHost.Frame frame) {
        // Sums the vertex counts over every render type in the frame; zero means nothing was
        // drawn.
        return frame.vertices().values().stream().mapToInt(Integer::intValue).sum();
    }

    /**
     * The textures drawn in the frames, by file name.
     */
    static Set<String> textures(List<StandInHost.Frame> frames) {
        Set<String> names = new TreeSet<>();
        for (StandInHost.Frame frame : frames)
            for (RenderType type : frame.vertices().keySet())
                names.add(type.toString().replaceAll(".*textures/vfx/([a-z0-9_]+)\\.png.*", "$1"));
        return names;
    }

    /**
     * Lets everything earlier tests left in the world run out.
     */
    @BeforeEach
    void quiet() {
        // Ticks at most 800 frames, stopping at the first frame that draws nothing; the empty loop
        // body is intended, since the condition does the work.
        for (int i = 0; i < 800 && vertices(HOST.tick(1).get(0)) > 0; i++) { }
        // Fails here if effects from earlier tests still draw after the cap.
        assertEquals(0, vertices(HOST.tick(1).get(0)));
    }

    @Test
    void confirmedCastIsDrawnAndSoundedNearTheCasterOnly() {
        var level = HOST.serverLevel();
        assertTrue(ApprovedSkillBridge.emitAfterConfirmedCast(level, HOST.serverPlayer(), "storm_judgment",
                new Vec3(200, 64, 4), NORTH, 1));
        List<StandInHost.Frame> far = HOST.tick(5);
        // The cast at x = 200 is reported sent, yet the player draws and hears nothing of it.
        assertEquals(0, far.stream().mapToInt(CueJobsTest::vertices).sum());
        assertTrue(far.stream().allMatch(f -> f.sounds().isEmpty()));
        assertTrue(ApprovedSkillBridge.emitAfterConfirmedCast(level, HOST.serverPlayer(), "storm_judgment", NEAR, NORTH, 1));
        List<StandInHost.Frame> near = HOST.tick(5);
        assertTrue(near.stream().allMatch(f -> vertices(f) > 0));
        assertEquals(ResourceLocation.parse("pandenomiumcore:storm_judgment"), near.get(0).sounds().get(0).sound().location());
        // The sound is placed at the cue's own x of 4, not at the listener.
        assertEquals(4.0, near.get(0).sounds().get(0).x());
        assertTrue(textures(near).contains("celestial_corona"), textures(near).toString());
    }

    @Test
    void trustedEffectsAreThrottledPerEmitterAndUnknownIdsRefused() {
        var level = HOST.serverLevel();
        assertEquals(CinematicCueService.Dispatch.SENT,
                ApprovedSkillBridge.emitTrustedServerEffectStatus(level, "frostglass_bloom", NEAR, NORTH, 2));
        // Sends 19 more of the same effect from emitter 2, after which the next call is throttled.
        for (int i = 1; i < 20; i++) ApprovedSkillBridge.emitTrustedServerEffectStatus(level, "frostglass_bloom", NEAR, NORTH, 2);
        assertEquals(CinematicCueService.Dispatch.THROTTLED,
                ApprovedSkillBridge.emitTrustedServerEffectStatus(level, "frostglass_bloom", NEAR, NORTH, 2));
        assertTrue(ApprovedSkillBridge.emitTrustedServerEffect(level, "gravity_well", NEAR, NORTH, 2));
        // An id missing from the catalogue throws instead of returning false.
        assertThrows(IllegalArgumentException.class,
                () -> ApprovedSkillBridge.emitTrustedServerEffect(level, "not_an_art", NEAR, NORTH, 2));
        assertTrue(vertices(HOST.tick(1).get(0)) > 0);
    }

    @Test
    void reidSlashFramesTheCasterInThirdPersonForTheShot() {
        ApprovedSkillBridge.emitAfterConfirmedCast(HOST.serverLevel(), HOST.serverPlayer(), "reid_slash", NEAR, NORTH, 3);
        List<StandInHost.Frame> shot = HOST.tick(20);
        // Every frame of the shot uses the third-person back camera.
        assertTrue(shot.stream().allMatch(f -> f.cameraType() == CameraType.THIRD_PERSON_BACK));
        assertTrue(shot.stream().anyMatch(f -> f.roll() != 0 && f.fov() < StandInHost.FOV));
        // What the two mixins apply in the real game: the pose and the camera shot.
        assertNotNull(ReidClientSequence.pose(HOST.client().player, 0));
        Camera camera = new Camera();
        camera.setup(HOST.client().level, HOST.client().player, true, false, 0);
        assertNotNull(ReidClientSequence.frame(camera, 0));
        // Thirty more ticks let the sequence end, giving the camera back as first person and
        // clearing the pose.
        List<StandInHost.Frame> after = HOST.tick(30);
        assertEquals(CameraType.FIRST_PERSON, after.get(after.size() - 1).cameraType());
        assertNull(ReidClientSequence.pose(HOST.client().player, 0));
    }

    @Test
    void ritualLinkIsDrawnAndACancelRemovesTheRitual() {
        var player = HOST.serverPlayer();
        RitualSignals.send(player, new Vec3(0.5, 65, 0.5), new Vec3(12, 66, 4), false, 0x88CCFF);
        // A link that is sent shows the beam texture on the next frame.
        assertTrue(textures(HOST.tick(1)).contains("beam"));
        ApprovedSkillBridge.emitAfterConfirmedCast(HOST.serverLevel(), player, "ritual_solar", NEAR, NORTH, 4);
        RitualSignals.release(player, new Vec3(0.5, 65, 0.5), new Vec3(12, 66, 4), 1.2);
        // The release after the solar ritual cast brings in the sigil_0 texture.
        assertTrue(textures(HOST.tick(2)).contains("sigil_0"));
        RitualSignals.cancel(HOST.serverLevel(), player.getId(), NEAR);
        // One tick is allowed before the cancel takes effect; the frame after it must be empty.
        HOST.tick(1);
        assertEquals(0, vertices(HOST.tick(1).get(0)));
    }

    @Test
    void chorusTurnsTheCastersCameraUntilItsReleaseEnds() {
        var level = HOST.serverLevel();
        ResourceLocation dimension = level.dimension().location();
        int owner = HOST.serverPlayer().getId();
        long start = level.getGameTime();
        ChorusSignals.send(level, new ChorusPayload(dimension, owner, 7, 1, new Vec3(20, 64, 20), start, start, 900,
                List.of(new Vec3(22, 64, 20), new Vec3(18, 64, 21))));
        List<StandInHost.Frame> chant = HOST.tick(10);
        assertTrue(chant.stream().allMatch(f -> vertices(f) > 0));
        // Ten ticks into the chant the camera has turned more than 5 degrees to negative yaw.
        assertTrue(chant.get(9).yaw() < -5, "the view turns toward the star: " + chant.get(9).yaw());
        // Phase 2, with the current tick and the original start tick, releases the chorus and
        // carries no points.
        ChorusSignals.send(level, new ChorusPayload(dimension, owner, 7, 2, new Vec3(20, 64, 20), level.getGameTime(),
                start, 900, List.of()));
        // The camera angles of a frame are computed before its level is drawn, so the release
        // shows in the drawing at once and in the camera from the next frame.
        List<StandInHost.Frame> ended = HOST.tick(2);
        assertEquals(0, vertices(ended.get(0)));
        assertEquals(0f, ended.get(1).yaw());
    }

    @Test
    void grandCancelRemovesTheMatchingGrandArt() {
        var level = HOST.serverLevel();
        long start = level.getGameTime();
        ApprovedSkillBridge.emitAfterConfirmedCast(level, HOST.serverPlayer(), "grand_comet_crown", NEAR, NORTH, 5);
        assertTrue(textures(HOST.tick(3)).contains("grand_sigil_8"));
        // The cancel names start + 1, which does not match the cast's start tick, so the art keeps
        // drawing.
        PacketDistributor.sendToPlayer(HOST.serverPlayer(), new GrandCancelPayload(level.dimension().location(),
                HOST.serverPlayer().getId(), start + 1));
        assertTrue(textures(HOST.tick(1)).contains("grand_sigil_8"), "another start tick is another cast");
        // A cancel with the true start tick removes the art on the next frame.
        PacketDistributor.sendToPlayer(HOST.serverPlayer(), new GrandCancelPayload(level.dimension().location(),
                HOST.serverPlayer().getId(), start));
        assertFalse(textures(HOST.tick(1)).contains("grand_sigil_8"));
    }

    @Test
    void novaProjectileDrawsItsChargeThenItsRelease() {
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        // The first call uses the arguments 4 and 6, which draw the charge; the second uses 20 and
        // 0, which draw the release.
        NovaProjectileRenderer.render(new PoseStack(), buffers, 4, 6, new Vec3(0, 0, 2), new Vec3(0, 1, -6));
        buffers.endBatch();
        // takeDrawn is read after each endBatch, so the two renders are counted apart.
        var charging = buffers.takeDrawn();
        NovaProjectileRenderer.render(new PoseStack(), buffers, 20, 0, new Vec3(0, 0, 2), new Vec3(0, 1, -6));
        buffers.endBatch();
        var released = buffers.takeDrawn();
        assertTrue(textures(List.of(frame(charging))).containsAll(Set.of("celestial_seal", "nova_plasma")));
        assertFalse(textures(List.of(frame(released))).contains("celestial_seal"));
        assertTrue(charging.keySet().stream().anyMatch(t -> t.toString().startsWith("pandenomiumcore_nova_light")));
        assertTrue(released.values().stream().mapToInt(Integer::intValue).sum() > 0);
    }

    private static StandInHost.Frame frame(java.util.Map<RenderType, Integer> drawn) {
        // Wraps the drawn map as a frame so that textures can read it; the other fields are fixed
        // filler.
        return new StandInHost.Frame(0, drawn, List.of(), CameraType.FIRST_PERSON, 0, 0, 0, 70, "none");
    }
}

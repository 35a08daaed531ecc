/*
 * Turns server-side skill casts and server effects into cinematic cues sent to clients. Each
 * dimension gets one lazily created CinematicCueService, whose sender encodes each event with
 * EffectPacketCodec and sends it to players tracking the chunk that contains the event origin.
 * Casts use the caster's entity id as the emitter, while server effects use an id derived from the
 * block position and the effect. Services are dropped when their level unloads and all are cleared
 * when the server stops.
 */
package dev.priteto.core.neoforge;

import dev.priteto.core.CinematicCueService;
import dev.priteto.core.EffectCatalog;
import dev.priteto.core.EffectPacketCodec;
import dev.priteto.core.ServerCueLimiter;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "pandenomiumcore")
public final class ApprovedSkillBridge {
    /**
     * One service per dimension key; it is removed on level unload, so a reloaded level gets a
     * fresh service.
     */
    private static final Map<ResourceKey<Level>, CinematicCueService> SERVICES = new HashMap<>();
    private static final EffectCatalog CATALOG = ClientCueInbox.catalog();
    private static final EffectPacketCodec CODEC = new EffectPacketCodec(CATALOG);

    private ApprovedSkillBridge() {}

    public static boolean emitAfterConfirmedCast(ServerLevel level, ServerPlayer caster,
            String effectId, Vec3 origin, Vec3 forward, long seed) {
        Objects.requireNonNull(level);
        Objects.requireNonNull(caster);
        Objects.requireNonNull(origin);
        Objects.requireNonNull(forward);
        // A caster in another level is refused before any service is created for this dimension.
        if (caster.level() != level) return false;
        // The sender lambda captures the level passed on the call that first creates the service,
        // and later calls for that dimension reuse it.
        var service = SERVICES.computeIfAbsent(level.dimension(), ignored -> new CinematicCueService(
                CATALOG,
                new ServerCueLimiter(20, 256),
                event -> {
                    // The payload carries the dimension's location together with the encoded
                    // event.
                    var packet = new CuePayload(level.dimension().location(), CODEC.encode(event));
                    var pos = BlockPos.containing(event.origin().x(), event.origin().y(), event.origin().z());
                    PacketDistributor.sendToPlayersTrackingChunk(level, new ChunkPos(pos), packet);
                }));
        // The caster's entity id identifies the emitter.
        return service.confirmed(caster.getId(), effectId,
                new dev.priteto.core.Vec3(origin.x, origin.y, origin.z),
                new dev.priteto.core.Vec3(forward.x, forward.y, forward.z),
                level.getGameTime(), seed);
    }


    public static boolean emitTrustedServerEffect(ServerLevel level, String effectId,
            Vec3 origin, Vec3 forward, long seed) {
        // Collapses the dispatch status so that only SENT counts as true.
        return emitTrustedServerEffectStatus(level, effectId, origin, forward, seed)
                == CinematicCueService.Dispatch.SENT;
    }

    public static CinematicCueService.Dispatch emitTrustedServerEffectStatus(ServerLevel level, String effectId,
            Vec3 origin, Vec3 forward, long seed) {
        Objects.requireNonNull(level); Objects.requireNonNull(origin); Objects.requireNonNull(forward);
        CATALOG.require(effectId);
        // A client-side level returns FAILED before the shared service map is touched.
        if (level.isClientSide())
            return CinematicCueService.Dispatch.FAILED;
        int blockX = (int) Math.floor(origin.x), blockY = (int) Math.floor(origin.y), blockZ = (int) Math.floor(origin.z);
        // Stable non-negative emitter id derived from the block position and the effect
        int visualEmitter = Objects.hash(blockX, blockY, blockZ, effectId) & Integer.MAX_VALUE;
        var service = SERVICES.computeIfAbsent(level.dimension(), ignored -> new CinematicCueService(
                CATALOG, new ServerCueLimiter(20, 256), event -> {
                    var packet = new CuePayload(level.dimension().location(), CODEC.encode(event));
                    var pos = BlockPos.containing(event.origin().x(), event.origin().y(), event.origin().z());
                    PacketDistributor.sendToPlayersTrackingChunk(level, new ChunkPos(pos), packet);
                }));
        // confirmedResult is used instead of confirmed so the caller gets the full Dispatch
        // status.
        return service.confirmedResult(visualEmitter, effectId,
                new dev.priteto.core.Vec3(origin.x, origin.y, origin.z),
                new dev.priteto.core.Vec3(forward.x, forward.y, forward.z), level.getGameTime(), seed);
    }

    @SubscribeEvent
    public static void onLevelUnloaded(LevelEvent.Unload event) {
        // Only server levels have entries, so other unloads are ignored.
        if (event.getLevel() instanceof ServerLevel level) SERVICES.remove(level.dimension());
    }


    @SubscribeEvent
    public static void onStopped(net.neoforged.neoforge.event.server.ServerStoppedEvent ignored) { SERVICES.clear(); }
}

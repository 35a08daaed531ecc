// Stand-in for the Minecraft/NeoForge host (not the real class): only the members the mod calls.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Delivers payloads as the network would: encoded with the codec registered for their type,
 * decoded on the other side and handed to the registered handler. The one client of the
 * stand-in is connected as one server player.
 */
public final class PacketDistributor {
    /**
     * Chunks a player tracks around its own, as the default view distance.
     */
    public static final int VIEW_DISTANCE = 10;
    private static ServerPlayer connected;

    private PacketDistributor() {
    }

    /**
     * Host hook: the server player whose client is this process's Minecraft client.
     */
    public static void connect(ServerPlayer player) {
        connected = player;
    }

    public static void sendToServer(CustomPacketPayload payload) {
        if (connected == null) throw new IllegalStateException("Not connected to a server");
        deliver(payload, false, connected);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        if (player == connected) deliver(payload, true, Minecraft.getInstance().player);
    }

    public static void sendToPlayersNear(ServerLevel level, ServerPlayer excluded, double x, double y, double z,
                                         double radius, CustomPacketPayload payload) {
        for (ServerPlayer player : level.players()) {
            double dx = player.getX() - x, dy = player.getY() - y, dz = player.getZ() - z;
            if (player != excluded && dx * dx + dy * dy + dz * dz < radius * radius) sendToPlayer(player, payload);
        }
    }

    public static void sendToPlayersTrackingChunk(ServerLevel level, ChunkPos chunk, CustomPacketPayload payload) {
        for (ServerPlayer player : level.players()) {
            int px = (int) Math.floor(player.getX()) >> 4, pz = (int) Math.floor(player.getZ()) >> 4;
            if (Math.abs(px - chunk.x) <= VIEW_DISTANCE && Math.abs(pz - chunk.z) <= VIEW_DISTANCE)
                sendToPlayer(player, payload);
        }
    }

    @SuppressWarnings("unchecked")
    private static void deliver(CustomPacketPayload payload, boolean toClient, Player receiver) {
        PayloadRegistrar.Channel channel = PayloadRegistrar.channels().get(payload.type().id());
        if (channel == null || channel.toClient() != toClient)
            throw new IllegalStateException("Payload type not registered for this direction: " + payload.type().id());
        var codec = (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) channel.codec();
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buffer, payload);
        CustomPacketPayload received = codec.decode(buffer);
        if (buffer.readableBytes() != 0)
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buffer.readableBytes() + " bytes unread");
        ((IPayloadHandler<CustomPacketPayload>) channel.handler()).handle(received, () -> receiver);
    }
}

// Stand-in for the Minecraft/NeoForge host (not the real class): only the members the mod calls.
package net.neoforged.neoforge.network.registration;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    /**
     * One registered payload type: its channel version, direction, codec and handler.
     */
    public record Channel(String version, boolean toClient,
                          StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload> codec,
                          IPayloadHandler<? extends CustomPacketPayload> handler) {
    }

    private static final Map<ResourceLocation, Channel> CHANNELS = new LinkedHashMap<>();
    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(type, new Channel(version, true, codec, handler));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(type, new Channel(version, false, codec, handler));
    }

    private PayloadRegistrar add(CustomPacketPayload.Type<?> type, Channel channel) {
        if (CHANNELS.putIfAbsent(type.id(), channel) != null)
            throw new IllegalStateException("Payload type registered twice: " + type.id());
        return this;
    }

    /**
     * Host hook: the registered payload types.
     */
    public static Map<ResourceLocation, Channel> channels() {
        return Collections.unmodifiableMap(CHANNELS);
    }

    /**
     * Host hook: forgets every registration, as a new game does.
     */
    public static void reset() {
        CHANNELS.clear();
    }
}

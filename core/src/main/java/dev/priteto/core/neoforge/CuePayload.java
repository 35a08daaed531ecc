/*
 * Carries a dimension ID and exactly 74 bytes of cue data to the client under the
 * "pandenomiumcore:visual_cue" type.
 */
package dev.priteto.core.neoforge;

import java.util.Arrays;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CuePayload(ResourceLocation dimension, byte[] data) implements CustomPacketPayload {
    public static final Type<CuePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("pandenomiumcore", "visual_cue"));
    public static final StreamCodec<RegistryFriendlyByteBuf, CuePayload> STREAM_CODEC =
            StreamCodec.of(
                    (buffer, payload) -> {
                        // The dimension string is limited to 100 characters, the same limit used
                        // when reading.
                        buffer.writeUtf(payload.dimension().toString(), 100);
                        buffer.writeByteArray(payload.data());
                    },
                    buffer -> new CuePayload(ResourceLocation.parse(buffer.readUtf(100)),
                            buffer.readByteArray(74)));
    public CuePayload {
        if (dimension == null || data == null || data.length != 74)
            throw new IllegalArgumentException("Invalid cinematic cue payload");
        // Copying here and in data() keeps the record's array from being shared with callers.
        data = Arrays.copyOf(data, data.length);
    }
    @Override public byte[] data() { return Arrays.copyOf(data, data.length); }
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}

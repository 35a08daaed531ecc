/*
 * Carries a 32-character string and two byte arrays as a custom packet, each array at most 32768
 * bytes. The codec writes and reads the fields in the order they are declared, and the constructor
 * rejects any instance outside these limits, whether it was built locally or decoded.
 */
package dev.priteto.core.neoforge;

import java.util.Arrays;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record GuiOpenPayload(String token, byte[] spec, byte[] snapshot) implements CustomPacketPayload {
    public static final Type<GuiOpenPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(PritetoCoreMod.MOD_ID, "gui_open"));
    public static final StreamCodec<RegistryFriendlyByteBuf, GuiOpenPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeUtf(payload.token(), 64);
                buffer.writeByteArray(payload.spec());
                buffer.writeByteArray(payload.snapshot());
            },
            buffer -> new GuiOpenPayload(buffer.readUtf(64), buffer.readByteArray(32768),
                    buffer.readByteArray(32768)));
    public GuiOpenPayload {
        if (token == null || token.length() != 32 || spec == null || snapshot == null
                || spec.length > 32768 || snapshot.length > 32768) {
            throw new IllegalArgumentException("Invalid authorized GUI packet");
        }
        // The copies made here and in the accessors stop outside code from changing the arrays
        // after they pass validation.
        spec = Arrays.copyOf(spec, spec.length);
        snapshot = Arrays.copyOf(snapshot, snapshot.length);
    }
    @Override public byte[] spec() { return Arrays.copyOf(spec, spec.length); }
    @Override public byte[] snapshot() { return Arrays.copyOf(snapshot, snapshot.length); }
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}

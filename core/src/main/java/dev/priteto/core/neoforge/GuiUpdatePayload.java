/*
 * Carries a 32-character string, a closed flag and one snapshot byte array of at most 32768 bytes
 * as a custom packet. It uses the same length checks and array copying as the GUI open payload.
 */
package dev.priteto.core.neoforge;

import java.util.Arrays;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record GuiUpdatePayload(String token, boolean closed, byte[] snapshot) implements CustomPacketPayload {
    public static final Type<GuiUpdatePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(PritetoCoreMod.MOD_ID, "gui_update"));
    public static final StreamCodec<RegistryFriendlyByteBuf, GuiUpdatePayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> { buffer.writeUtf(payload.token(), 64); buffer.writeBoolean(payload.closed()); buffer.writeByteArray(payload.snapshot()); },
            buffer -> new GuiUpdatePayload(buffer.readUtf(64), buffer.readBoolean(), buffer.readByteArray(32768)));
    public GuiUpdatePayload {
        if (token == null || token.length() != 32 || snapshot == null || snapshot.length > 32768) throw new IllegalArgumentException("Invalid GUI update");
        // Copying here and in the accessor keeps the validated array from being changed through
        // references held by outside code.
        snapshot = Arrays.copyOf(snapshot, snapshot.length);
    }
    @Override public byte[] snapshot() { return Arrays.copyOf(snapshot, snapshot.length); }
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}

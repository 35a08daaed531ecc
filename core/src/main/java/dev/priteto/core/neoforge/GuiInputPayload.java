/*
 * Carries one client GUI intent to the server: the session token, the revision the client saw, a
 * widget ID, an action-kind index and a value.
 */
package dev.priteto.core.neoforge;

import dev.priteto.core.gui.GuiActionType;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client intents; carries no authority to mutate player state directly. */
public record GuiInputPayload(String token, long revision, String widget, int kind, String value) implements CustomPacketPayload {
    public static final Type<GuiInputPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("pandenomiumcore", "gui_input"));
    /**
     * Kind goes over the wire as one byte and is read back unsigned, giving 0 to 255. The string
     * caps match the constructor's length checks, except the token, which must be exactly 32
     * characters.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GuiInputPayload> STREAM_CODEC = StreamCodec.of((b, p) -> { b.writeUtf(p.token(), 64); b.writeLong(p.revision()); b.writeUtf(p.widget(), 96); b.writeByte(p.kind()); b.writeUtf(p.value(), 512); }, b -> new GuiInputPayload(b.readUtf(64), b.readLong(), b.readUtf(96), b.readUnsignedByte(), b.readUtf(512)));
    public GuiInputPayload {
        // Decoding runs through here, so malformed input throws before reaching the server host.
        // Examples are a 31-character token, a negative revision or a kind beyond GuiActionType's
        // constants.
        if (token == null || token.length() != 32 || revision < 0 || widget == null || widget.length() > 96 || kind < 0 || kind >= GuiActionType.values().length || value == null || value.length() > 512) throw new IllegalArgumentException("Invalid GUI intent");
    }
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}

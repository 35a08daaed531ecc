/*
 * Registers the GUI payloads under protocol version "1". Open and update messages go to the client
 * inbox, and input from a server player goes to CoreGuiServerHost.accept.
 */
package dev.priteto.core.neoforge;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/** Declarative GUI protocol endpoints. */
public final class GuiNetworking {
    private GuiNetworking() { }
    public static void register(RegisterPayloadHandlersEvent event) {
        var r = event.registrar("1");
        r.playToClient(GuiOpenPayload.TYPE, GuiOpenPayload.STREAM_CODEC, (p, c) -> ClientGuiInbox.offer(new ClientGuiInbox.Open(p)));
        r.playToClient(GuiUpdatePayload.TYPE, GuiUpdatePayload.STREAM_CODEC, (p, c) -> ClientGuiInbox.offer(new ClientGuiInbox.Update(p)));
        // Input whose context holds no server player is dropped.
        r.playToServer(GuiInputPayload.TYPE, GuiInputPayload.STREAM_CODEC, (p, c) -> { if (c.player() instanceof ServerPlayer player) CoreGuiServerHost.accept(player, p); });
    }
}

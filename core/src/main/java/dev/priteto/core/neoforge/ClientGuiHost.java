/*
 * Applies queued GUI events on the main thread at the end of each client tick. Open events decode
 * the spec and snapshot and replace the current screen. Update events refresh or close the open
 * screen. If there is no player or level, the queue is emptied instead. A RuntimeException from
 * one event is printed and the loop continues with the next.
 */
package dev.priteto.core.neoforge;

import dev.priteto.core.gui.GuiPacketCodec;
import dev.priteto.core.gui.GuiSpec;
import dev.priteto.core.gui.GuiSpecCodec;
import dev.priteto.core.gui.GuiStateSnapshot;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** Main-thread GUI orchestration for queued GUI packets. */
@EventBusSubscriber(value = Dist.CLIENT, modid = "pandenomiumcore")
public final class ClientGuiHost {
    private ClientGuiHost() {}

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Without both a player and a level, pending events are discarded rather than kept for
        // later.
        if (mc.player == null || mc.level == null) { ClientGuiInbox.clear(); return; }
        for (ClientGuiInbox.Event item : ClientGuiInbox.drain()) {
            try {
                if (item instanceof ClientGuiInbox.Open open) {
                    GuiOpenPayload p = open.payload();
                    GuiSpec spec = GuiSpecCodec.decode(p.spec());
                    GuiStateSnapshot snapshot = GuiPacketCodec.decode(p.snapshot());
                    // An open whose spec id differs from the snapshot's gui id is skipped, leaving
                    // the current screen unchanged.
                    if (!spec.id().equals(snapshot.guiId())) continue;
                    mc.setScreen(new CoreGuiScreen(p.token(), spec, snapshot));
                } else if (item instanceof ClientGuiInbox.Update update) {
                    GuiUpdatePayload p = update.payload();
                    // Updates are ignored unless the current screen is a CoreGuiScreen with the
                    // same session token.
                    if (mc.screen instanceof CoreGuiScreen screen && screen.sessionToken().equals(p.token())) {
                        if (p.closed()) screen.serverClose();
                        else screen.update(GuiPacketCodec.decode(p.snapshot()));
                    }
                }
            } catch (RuntimeException malformed) {
                // A malformed description is logged and skipped.
                System.err.println("[Priteto Core] Rejected invalid GUI description: " + malformed.getMessage());
            }
        }
    }
}

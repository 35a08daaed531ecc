/*
 * Runs server-side GUI sessions keyed by each player's UUID string, with behaviour supplied by
 * controllers in a shared registry. Opening a session sends the client the spec and the initial
 * state. accept then turns each client intent into an action, passes it through the sessions and
 * replies with the new state or a closing update. Logout, a dimension change and server stop drop
 * sessions.
 */
package dev.priteto.core.neoforge;

import dev.priteto.core.gui.CoreGuiPresets;
import dev.priteto.core.gui.GuiAction;
import dev.priteto.core.gui.GuiActionType;
import dev.priteto.core.gui.GuiController;
import dev.priteto.core.gui.GuiPacketCodec;
import dev.priteto.core.gui.GuiRegistry;
import dev.priteto.core.gui.GuiRole;
import dev.priteto.core.gui.GuiSessions;
import dev.priteto.core.gui.GuiSpec;
import dev.priteto.core.gui.GuiSpecCodec;
import dev.priteto.core.gui.GuiStateSnapshot;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Server-owned policy host; GUI behaviour comes from registered {@link GuiController}s. */
@EventBusSubscriber(modid = "pandenomiumcore")
public final class CoreGuiServerHost {
    private static final GuiRegistry REGISTRY = new GuiRegistry();
    private static final GuiSessions SESSIONS = new GuiSessions(REGISTRY, 1024, 20L * 60L);
    static { REGISTRY.register(new PreviewController(CoreGuiPresets.evolution())); REGISTRY.register(new PreviewController(CoreGuiPresets.modes())); }

    private record PreviewController(GuiSpec spec) implements GuiController {
        /**
         * Starts at revision 0 with "paths" for the evolution role or "stance" otherwise, plus
         * "power" at "0.65".
         */
        @Override public GuiStateSnapshot initialState(String player) { return new GuiStateSnapshot(spec.id(), 0L, Map.of(spec.role() == GuiRole.EVOLUTION ? "paths" : "stance", spec.role() == GuiRole.EVOLUTION ? "Arcane Ascension" : "Regent's Crown", "power", "0.65")); }
        /**
         * Works on a copy of the values. SELECT, ADJUST and TOGGLE store the value under the
         * widget ID, and other kinds change nothing. The revision rises by one either way, e.g. 3
         * to 4.
         */
        @Override public GuiStateSnapshot apply(String player, GuiStateSnapshot state, GuiAction action) { Map<String, String> values = new HashMap<>(state.values()); if (action.type() == GuiActionType.SELECT || action.type() == GuiActionType.ADJUST || action.type() == GuiActionType.TOGGLE) values.put(action.widgetId(), action.value()); return new GuiStateSnapshot(state.guiId(), state.revision() + 1L, values); }
    }
    private CoreGuiServerHost() { }
    public static void registerTrustedController(GuiController controller) { REGISTRY.register(controller); }
    public static boolean openAfterServerApproval(ServerPlayer player, String guiId) {
        Objects.requireNonNull(player);
        var result = SESSIONS.open(player.getUUID().toString(), guiId, clock(player));
        // Any status but OPENED sends nothing and returns false, which the command reports as 0.
        if (result.status() != GuiSessions.Status.OPENED) return false;
        var view = result.view();
        PacketDistributor.sendToPlayer(player, new GuiOpenPayload(view.token(), GuiSpecCodec.encode(view.spec()), GuiPacketCodec.encode(view.state())));
        return true;
    }
    public static void accept(ServerPlayer player, GuiInputPayload input) {
        // The index stays in range because GuiInputPayload's constructor rejects kinds outside
        // GuiActionType.
        GuiAction action = new GuiAction(input.widget(), GuiActionType.values()[input.kind()], input.value(), Map.of());
        var result = SESSIONS.action(player.getUUID().toString(), input.token(), input.revision(), action, clock(player));
        // Applied and stale actions reply with the session's current state and the flag false.
        // Closed, expired and denied ones reply with the flag true and no bytes, and other
        // statuses get no reply.
        if (result.status() == GuiSessions.Status.APPLIED || result.status() == GuiSessions.Status.STALE)
            PacketDistributor.sendToPlayer(player, new GuiUpdatePayload(input.token(), false, GuiPacketCodec.encode(result.view().state())));
        else if (result.status() == GuiSessions.Status.CLOSED || result.status() == GuiSessions.Status.EXPIRED || result.status() == GuiSessions.Status.DENIED)
            PacketDistributor.sendToPlayer(player, new GuiUpdatePayload(input.token(), true, new byte[0]));
    }
    /**
     * Overworld game time gives every dimension one clock; this throws if the player has no
     * server.
     */
    private static long clock(ServerPlayer player) { return Objects.requireNonNull(player.getServer()).overworld().getGameTime(); }
    @SubscribeEvent public static void commands(RegisterCommandsEvent event) {
        // Requires permission level 2 and a player source; each subcommand opens one preset GUI
        // and reports 1 or 0.
        event.getDispatcher().register(Commands.literal("pandenomiumcore").requires(source -> source.hasPermission(2))
                .then(Commands.literal("gui")
                .then(Commands.literal("evolution").executes(c -> openAfterServerApproval(c.getSource().getPlayerOrException(), "core/evolution") ? 1 : 0))
                .then(Commands.literal("modes").executes(c -> openAfterServerApproval(c.getSource().getPlayerOrException(), "core/skill_modes") ? 1 : 0))));
    }
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) { if (event.getEntity() instanceof ServerPlayer player) SESSIONS.closePlayer(player.getUUID().toString()); }
    @SubscribeEvent public static void dimensionChanged(PlayerEvent.PlayerChangedDimensionEvent event) { if (event.getEntity() instanceof ServerPlayer player) SESSIONS.closePlayer(player.getUUID().toString()); }
    /**
     * Without this, the static table would keep sessions across server runs in the same JVM.
     */
    @SubscribeEvent public static void stop(ServerStoppedEvent event) { SESSIONS.clear(); }
}

/*
 * Covers the GUI session rules, the wire codecs and the layout on the core evolution preset. A
 * test Evolution controller records each action's value under its widget id and bumps the
 * revision; its allowed field decides mayOpen. GuiSessions sits on top of a registry holding that
 * controller. It hands out a token on open and checks each action against the token, the expected
 * revision, the spec's widgets, its expiry and fresh permission, and reports the outcome as a
 * Status. The clock is the tick each call passes, and the tests advance it in order.
 */
package dev.priteto.core.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class GuiRulesTest {
    /**
     * Counts evolutions: each applied action stores the selected value under the widget id.
     */
    static final class Evolution implements GuiController {
        /**
         * Left mutable so a test can withdraw permission from a session that is already open.
         */
        boolean allowed = true;

        @Override public GuiSpec spec() { return CoreGuiPresets.evolution(); }
        @Override public GuiStateSnapshot initialState(String player) {
            return new GuiStateSnapshot("core/evolution", 0, Map.of("paths", "Arcane Ascension"));
        }
        @Override public GuiStateSnapshot apply(String player, GuiStateSnapshot current, GuiAction action) {
            // Copies the values before writing to them, since the current snapshot's map may be
            // immutable, as the Map.of in initialState is.
            Map<String, String> values = new HashMap<>(current.values());
            values.put(action.widgetId(), action.value());
            return new GuiStateSnapshot(current.guiId(), current.revision() + 1, values);
        }
        @Override public boolean mayOpen(String player) { return allowed; }
    }

    private static GuiSessions sessions(Evolution controller) {
        GuiRegistry registry = new GuiRegistry();
        registry.register(controller);
        // With the arguments 8 and 100 here, a session opened at tick 0 is expired by tick 100, as
        // the next test shows.
        return new GuiSessions(registry, 8, 100);
    }

    @Test
    void sessionOpensAppliesResyncsAndCloses() {
        GuiSessions sessions = sessions(new Evolution());
        GuiSessions.Result open = sessions.open("alex", "core/evolution", 10);
        assertEquals(GuiSessions.Status.OPENED, open.status());
        // The token proves which session an action belongs to; it is 32 characters long.
        String token = open.view().token();
        assertEquals(32, token.length());
        // The client claims revision 0, which matches the fresh session, so the action applies and
        // the revision becomes 1.
        GuiSessions.Result applied = sessions.action("alex", token, 0,
                new GuiAction("paths", GuiActionType.SELECT, "Storm Regent", Map.of()), 11);
        assertEquals(GuiSessions.Status.APPLIED, applied.status());
        assertEquals(1, applied.view().state().revision());
        assertEquals("Storm Regent", applied.view().state().values().get("paths"));
        // A second action that still claims revision 0 is stale; it is refused, and the current
        // state at revision 1 is sent back for resync.
        GuiSessions.Result stale = sessions.action("alex", token, 0,
                new GuiAction("paths", GuiActionType.SELECT, "Celestial Throne", Map.of()), 12);
        assertEquals(GuiSessions.Status.STALE, stale.status());
        assertEquals(1, stale.view().state().revision());
        // A well-formed but unissued token is refused as BAD_TOKEN.
        assertEquals(GuiSessions.Status.BAD_TOKEN, sessions.action("alex", "x".repeat(32), 1,
                new GuiAction("confirm", GuiActionType.CONFIRM, "", Map.of()), 12).status());
        // Refused as BAD_ACTION even with the correct token and revision.
        assertEquals(GuiSessions.Status.BAD_ACTION, sessions.action("alex", token, 1,
                new GuiAction("power", GuiActionType.ADJUST, "5", Map.of()), 12).status());
        // A CLOSE action ends the session, and the active count drops to zero.
        assertEquals(GuiSessions.Status.CLOSED, sessions.action("alex", token, 1,
                new GuiAction("exit", GuiActionType.CLOSE, "", Map.of()), 13).status());
        assertEquals(0, sessions.activeCount());
        // Once closed, the token reads as EXPIRED rather than as BAD_TOKEN.
        assertEquals(GuiSessions.Status.EXPIRED, sessions.action("alex", token, 1,
                new GuiAction("confirm", GuiActionType.CONFIRM, "", Map.of()), 14).status());
    }

    @Test
    void sessionExpiresDeniesAndRefusesUnknownGuis() {
        Evolution controller = new Evolution();
        GuiSessions sessions = sessions(controller);
        String token = sessions.open("alex", "core/evolution", 0).view().token();
        GuiAction confirm = new GuiAction("confirm", GuiActionType.CONFIRM, "", Map.of());
        // Opened at tick 0, the session is expired by tick 100.
        assertEquals(GuiSessions.Status.EXPIRED, sessions.action("alex", token, 0, confirm, 100).status());
        assertEquals(GuiSessions.Status.UNKNOWN_GUI, sessions.open("alex", "core/none", 100).status());
        token = sessions.open("alex", "core/evolution", 100).view().token();
        controller.allowed = false;
        // mayOpen is asked again on every action, so permission withdrawn after open denies the
        // action.
        assertEquals(GuiSessions.Status.DENIED, sessions.action("alex", token, 0, confirm, 101).status());
        assertEquals(GuiSessions.Status.DENIED, sessions.open("sam", "core/evolution", 101).status());
        // Time may not go backwards: a call at tick 50 after tick 101 throws instead of returning
        // a status.
        assertThrows(IllegalArgumentException.class, () -> sessions.open("sam", "core/evolution", 50));
    }

    @Test
    void specAndStateSurviveTheWireAndDamagedPacketsAreRefused() {
        GuiSpec spec = CoreGuiPresets.evolution();
        byte[] encodedSpec = GuiSpecCodec.encode(spec);
        assertEquals(spec, GuiSpecCodec.decode(encodedSpec));
        GuiStateSnapshot state = new GuiStateSnapshot("core/evolution", 7,
                Map.of("paths", "Storm Regent", "power", "0.8"));
        byte[] packet = GuiPacketCodec.encode(state);
        assertEquals(state, GuiPacketCodec.decode(packet));
        // Dropping the last byte must be refused, not decoded into a partial state.
        assertThrows(IllegalArgumentException.class,
                () -> GuiPacketCodec.decode(Arrays.copyOf(packet, packet.length - 1)));
        assertThrows(IllegalArgumentException.class,
                () -> GuiSpecCodec.decode(Arrays.copyOf(encodedSpec, encodedSpec.length - 3)));
        byte[] tampered = packet.clone();
        // Flipping one bit of the first byte is detected.
        tampered[0] ^= 1;
        assertThrows(IllegalArgumentException.class, () -> GuiPacketCodec.decode(tampered));
        byte[] trailing = Arrays.copyOf(packet, packet.length + 1);
        // A single trailing byte after a valid packet is also refused.
        assertThrows(IllegalArgumentException.class, () -> GuiPacketCodec.decode(trailing));
        // Re-encoding a decoded packet gives the same bytes, so the encoding is canonical.
        assertArrayEquals(packet, GuiPacketCodec.encode(GuiPacketCodec.decode(packet)));
    }

    @Test
    void layoutPlacesWidgetsInsideThePanelAndRefusesOnesThatEscape() {
        // Widgets are placed inside a 12-pixel margin, which leaves 444 - 24 = 420 by 290 - 24 =
        // 266. Confirm sits at 0.65 across, so its x is 12 + 0.65 * 420 = 285.
        Map<String, GuiRect> layout = GuiLayout.resolve(CoreGuiPresets.evolution(), 444, 290, 1.0);
        assertEquals(new GuiRect(12 + .65 * 420, 12 + .57 * 266, .29 * 420, .13 * 266).x(),
                layout.get("confirm").x(), 1e-9);
        GuiSpec escaping = new GuiSpec("core/wide", GuiRole.SKILL_MODE, "", 100, 100, false, true,
                List.of(new GuiWidgetSpec("far", GuiWidgetType.BUTTON, new GuiRect(.5, .1, .6, .1), "", true, null)),
                null);
        assertThrows(IllegalArgumentException.class, () -> GuiLayout.resolve(escaping, 300, 300, 1.0));
        assertNull(layout.get("missing"));
    }
}

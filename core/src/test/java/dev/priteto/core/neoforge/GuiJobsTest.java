/*
 * Drives the shared game HOST end to end: each test issues commands, clicks or slides, then ticks
 * so the other side's answer arrives. It checks what bootstrap registers, the preferences read on
 * the first frame, the two gui commands and their permission check, and an outside controller
 * whose apply decides every state. A screen appears only after a tick. A click made before the
 * server's answer has arrived carries a stale revision. Since HOST outlives each test, closeScreen
 * resets the screen and permission after every one.
 */
package dev.priteto.core.neoforge;

import static dev.priteto.core.neoforge.Game.HOST;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import dev.priteto.core.QualityBudget;
import dev.priteto.core.gui.GuiAction;
import dev.priteto.core.gui.GuiActionType;
import dev.priteto.core.gui.GuiController;
import dev.priteto.core.gui.GuiRect;
import dev.priteto.core.gui.GuiRole;
import dev.priteto.core.gui.GuiSpec;
import dev.priteto.core.gui.GuiStateSnapshot;
import dev.priteto.core.gui.GuiWidgetSpec;
import dev.priteto.core.gui.GuiWidgetType;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GuiJobsTest {
    /**
     * Title of the open client screen, or null when none is open, which the tests use to check
     * that a screen has closed.
     */
    private static String screen() {
        return HOST.client().screen == null ? null : HOST.client().screen.getTitle().getString();
    }

    /**
     * Message of the widget at that position among the open screen's children, in the order the
     * screen added them; throws when no screen is open.
     */
    private static String label(int index) {
        List<AbstractWidget> widgets = HOST.client().screen.children();
        return widgets.get(index).getMessage().getString();
    }

    /**
     * HOST is shared by every test, so this closes any screen, restores level 2 after
     * playerWithoutPermissionGetsNoScreen drops it to 0, and ticks once before the next test.
     */
    @AfterEach
    void closeScreen() {
        HOST.esc();
        HOST.serverPlayer().setPermissionLevel(2);
        HOST.tick(1);
    }

    @Test
    void bootstrapRegistersSoundsAndPayloads() {
        assertEquals(197, BuiltInRegistries.SOUND_EVENT.keySet().size());
        assertTrue(BuiltInRegistries.SOUND_EVENT.keySet().contains(ResourceLocation.parse("pandenomiumcore:reid_slash")));
        Map<ResourceLocation, PayloadRegistrar.Channel> channels = PayloadRegistrar.channels();
        // Seven channels in all; the three checked here carry their own version strings, and gui
        // input is not sent to the client.
        assertEquals(7, channels.size());
        assertEquals("6", channels.get(CuePayload.TYPE.id()).version());
        assertEquals("6", channels.get(GrandCancelPayload.TYPE.id()).version());
        assertEquals("1", channels.get(GuiInputPayload.TYPE.id()).version());
        assertEquals(false, channels.get(GuiInputPayload.TYPE.id()).toClient());
    }

    @Test
    void firstFrameReadsTheClientPreferencesFile() throws Exception {
        // One tick runs the first client frame, which loads the preferences; the file must then
        // hold exactly the single quality line.
        HOST.tick(1);
        assertEquals(QualityBudget.Tier.HIGH, ClientStrokes.currentPreferences().quality());
        assertEquals("graphics.quality=HIGH\n",
                Files.readString(Game.DIRECTORY.resolve("config/pandenomiumcore-client.properties")));
    }

    @Test
    void evolutionCommandOpensTheScreenAndTheServerAnswersEachClick() throws Exception {
        // The command returns 1 on success, but the screen is there only after the next tick.
        assertEquals(1, HOST.command("pandenomiumcore gui evolution"));
        HOST.tick(1);
        assertEquals("ASCENSION | PATH OF THE SOVEREIGN", screen());
        // The label already reads the first pick before any tick; the tick after it lets the
        // server's new state reach the screen.
        HOST.click("Potential Evolutions");
        assertEquals("Potential Evolutions: Storm Regent", label(0));
        HOST.tick(1);
        // The next pick follows the state the server sent back, not the one the screen opened with.
        HOST.click("Potential Evolutions");
        assertEquals("Potential Evolutions: Celestial Throne", label(0));
        HOST.tick(1);
        HOST.click("RETURN");
        assertNull(screen());
    }

    @Test
    void modesCommandOpensTheStormScreen() throws Exception {
        assertEquals(1, HOST.command("pandenomiumcore gui modes"));
        HOST.tick(1);
        assertEquals("THE ART OF DOMINION", screen());
        HOST.slide("Effect Intensity", 0.8);
        assertEquals("Effect Intensity: 80%", label(1));
    }

    @Test
    void playerWithoutPermissionGetsNoScreen() {
        // Level 0 fails the command's permission requirement, so a CommandSyntaxException is
        // thrown instead of a screen opening; two ticks give any stray open time to arrive.
        HOST.serverPlayer().setPermissionLevel(0);
        assertThrows(CommandSyntaxException.class, () -> HOST.command("pandenomiumcore gui evolution"));
        HOST.tick(2);
        assertNull(screen());
    }

    /**
     * A trusted controller from another mod: it records what it was asked to apply.
     */
    static final class Forge implements GuiController {
        final List<GuiAction> applied = new ArrayList<>();

        @Override public GuiSpec spec() {
            // Widgets are listed heat, quench, leave, so the heat slider is the screen's first
            // child.
            return new GuiSpec("othermod/forge", GuiRole.SHOP, "THE FORGE", 300, 200, false, true, List.of(
                    new GuiWidgetSpec("heat", GuiWidgetType.SLIDER, new GuiRect(.1, .3, .5, .1), "Heat", true, null),
                    new GuiWidgetSpec("quench", GuiWidgetType.TOGGLE, new GuiRect(.1, .5, .5, .1), "Quench", true, null),
                    new GuiWidgetSpec("leave", GuiWidgetType.BUTTON, new GuiRect(.1, .7, .5, .1), "LEAVE", true, null)),
                    Map.of("theme", "storm"));
        }

        @Override public GuiStateSnapshot initialState(String player) {
            return new GuiStateSnapshot("othermod/forge", 0, Map.of("quench", "false", "heat", "20"));
        }

        /**
         * Each accepted action raises the revision by one, 0 to 1 to 2 here, and the new state
         * holds only the widget just changed.
         */
        @Override public GuiStateSnapshot apply(String player, GuiStateSnapshot current, GuiAction action) {
            applied.add(action);
            return new GuiStateSnapshot(current.guiId(), current.revision() + 1, Map.of(action.widgetId(), action.value()));
        }
    }

    @Test
    void trustedControllerDecidesEachStateUntilTheScreenCloses(@TempDir Path dir) throws IOException {
        Forge forge = new Forge();
        CoreGuiServerHost.registerTrustedController(forge);
        assertTrue(CoreGuiServerHost.openAfterServerApproval(HOST.serverPlayer(), "othermod/forge"));
        HOST.tick(1);
        CoreGuiScreen open = assertInstanceOf(CoreGuiScreen.class, HOST.client().screen);
        // The slider's handle starts where the controller's state holds it, at 20 percent.
        AbstractWidget heat = HOST.client().screen.children().get(0);
        HOST.screenshot(dir.resolve("forge.png").toFile());
        BufferedImage shot = ImageIO.read(dir.resolve("forge.png").toFile());
        // Worked for a 158-wide slider: 0.2 × (158 − 8) = 30, so the probe is at getX() + 33,
        // three pixels above the slider's bottom edge, where the handle colour is expected.
        assertEquals(0xFFFFD58A, shot.getRGB(heat.getX() + 3 + (int) (0.2 * (heat.getWidth() - 8)), heat.getY() + heat.getHeight() - 3));
        HOST.slide("Heat", 0.8);
        // The slide moved the server to revision 1, but the screen still holds revision 0 until a
        // tick, so this toggle is dropped and applied keeps one entry.
        HOST.click("Quench");
        assertEquals(1, forge.applied.size(), "the toggle carried a stale revision");
        HOST.tick(1);
        HOST.click("Quench");
        assertEquals(List.of(GuiActionType.ADJUST, GuiActionType.TOGGLE), forge.applied.stream().map(GuiAction::type).toList());
        assertEquals(List.of("80", "true"), forge.applied.stream().map(GuiAction::value).toList());
        HOST.tick(1);
        HOST.esc();
        assertNull(screen());
        // The session ended on the server: a late input with its token reaches no controller.
        PacketDistributor.sendToServer(new GuiInputPayload(open.sessionToken(), 2, "quench", GuiActionType.TOGGLE.ordinal(), "false"));
        assertEquals(2, forge.applied.size());
        assertEquals(false, CoreGuiServerHost.openAfterServerApproval(HOST.serverPlayer(), "othermod/none"));
    }
}

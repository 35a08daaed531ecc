/*
 * Exercises the library's public calls on the shipped data. Combat cues, combat feedback, ambient
 * motes and diagnostics are driven tick by tick: each call passes the current tick, and later
 * calls see the state that earlier ones left. The diagnostics test routes the director's receive
 * and frame results into a PresentationDiagnostics object and then reads its totals. The last test
 * builds a skill mode screen from a catalogue row, checks that it survives encoding and layout,
 * and opens it through a registry-backed bridge that asks the controller's mayOpen.
 */
package dev.priteto.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.priteto.core.gui.GuiAction;
import dev.priteto.core.gui.GuiActionType;
import dev.priteto.core.gui.GuiController;
import dev.priteto.core.gui.GuiLayout;
import dev.priteto.core.gui.GuiRegistry;
import dev.priteto.core.gui.GuiSpec;
import dev.priteto.core.gui.GuiSpecCodec;
import dev.priteto.core.gui.GuiStateSnapshot;
import dev.priteto.core.gui.SkillGuiBridge;
import dev.priteto.core.gui.SkillModePresentation;
import dev.priteto.core.neoforge.ClientCueInbox;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import org.junit.jupiter.api.Test;

/**
 * The library calls other mods make, on the shipped data.
 */
class LibraryTest {
    @Test
    void combatReadabilityKeepsTheLongerOrGraverCue() {
        CombatReadability ui = new CombatReadability();
        var warn = new CombatReadability.Signal(CombatReadability.CueKind.INCOMING_ATTACK,
                CombatReadability.Severity.DANGER, "Meteor", 40, 0.9);
        // Both signals arrive on tick 10 with the same kind, and only the graver DANGER cue is
        // expected to remain.
        ui.receive(warn, 10);
        ui.receive(new CombatReadability.Signal(CombatReadability.CueKind.INCOMING_ATTACK,
                CombatReadability.Severity.NOTICE, "Spark", 30, 0.2), 10);
        assertEquals(List.of(warn), ui.snapshot(20, false));
        // Passing true to snapshot halves the kept signal's strength here, from 0.9 to 0.45.
        assertEquals(0.45, ui.snapshot(20, true).get(0).strength());
        // By tick 40 the kept cue has run out.
        assertTrue(ui.snapshot(40, false).isEmpty());
        ui.noteCooldown("storm_judgment", 100, 200);
        // The cooldown was noted at tick 100 with length 200, so at tick 260 the expected progress
        // is (260 - 100) / 200 = 0.8.
        assertEquals(0.8, ui.cooldownProgress("storm_judgment", 260, 200), 1e-9);
        // A skill with no noted cooldown reports 1.0, as if fully ready.
        assertEquals(1.0, ui.cooldownProgress("unknown", 260, 200));
    }

    @Test
    void combatFeedbackIgnoresRepeatsFadesAndEvictsTheOldest() {
        // The constructor argument 2 caps the entries kept; the last assertion shows the oldest
        // being evicted to make room.
        CombatFeedbackDirector feedback = new CombatFeedbackDirector(2);
        var hit = new CombatFeedbackDirector.Feedback(CombatFeedbackDirector.Kind.HIT, "Hit!", 0xFF5555, 100, 20, 7, 1);
        assertTrue(feedback.add(hit, 100, true));
        // The identical feedback added again one tick later is ignored as a repeat, and add
        // reports false.
        assertEquals(false, feedback.add(hit, 101, true));
        // Passing false as the last argument makes add refuse this feedback, so it never shows.
        assertEquals(false, feedback.add(new CombatFeedbackDirector.Feedback(CombatFeedbackDirector.Kind.HEALED,
                "Healed", 0x55FF55, 100, 20, 7, 2), 100, false));
        // On tick 117, near the end of its 20-tick span from tick 100, the hit is drawn at half
        // opacity.
        assertEquals(0.5, feedback.display(117, 0, false).get(0).opacity(), 1e-9);
        feedback.add(new CombatFeedbackDirector.Feedback(CombatFeedbackDirector.Kind.BLOCKED, "Blocked", 1, 117, 20, 7, 3), 117, true);
        feedback.add(new CombatFeedbackDirector.Feedback(CombatFeedbackDirector.Kind.EVOLVED, "Evolved", 1, 117, 20, 7, 4), 117, true);
        // Two more entries fill the cap of two, and the hit, as the oldest, is evicted.
        assertEquals(List.of("Blocked", "Evolved"), feedback.display(117, 0, true).stream()
                .map(CombatFeedbackDirector.Display::text).toList());
    }

    @Test
    void ambientMotesFollowTheTierAndStillForASecond() {
        var settings = PresentationSettings.defaults();
        Vec3 viewer = new Vec3(0, 70, 0);
        var calm = AmbientDirector.around(viewer, 40, 9, AmbientDirector.Mood.CALM, QualityBudget.Tier.HIGH, settings);
        assertEquals(9, calm.size());
        // Ticks 40 and 59 lie within the same second at 20 ticks per second, so the motes are
        // expected to be unchanged.
        assertEquals(calm, AmbientDirector.around(viewer, 59, 9, AmbientDirector.Mood.CALM, QualityBudget.Tier.HIGH, settings));
        // The storm mood at LOW tier asks for 9 motes and receives 2.
        assertEquals(2, AmbientDirector.around(viewer, 40, 9, AmbientDirector.Mood.STORM, QualityBudget.Tier.LOW, settings).size());
        assertTrue(AmbientDirector.around(viewer, 40, 9, AmbientDirector.Mood.DISABLED, QualityBudget.Tier.HIGH, settings).isEmpty());
        // The viewer sits at x = 0, z = 0, so each mote's horizontal distance from the viewer must
        // be at most 12 blocks.
        for (var mote : calm) assertTrue(Math.hypot(mote.point().x(), mote.point().z()) <= 12.0);
    }

    @Test
    void diagnosticsCountWhatTheDirectorDrewFromTheShippedCatalogue() throws IOException {
        EffectCatalog catalog = ClientCueInbox.catalog();
        SignatureGeometry geometry = SignatureGeometry.loadExtended(catalog,
                DataFilesTest.resource("geometry.psv"), DataFilesTest.resource("geometry-expansion7.psv"),
                DataFilesTest.resource("geometry-rituals.psv"), DataFilesTest.resource("geometry-grand.psv"),
                DataFilesTest.resource("geometry-roster.psv"));
        PresentationDirector director = new PresentationDirector(catalog, geometry, QualityBudget.Tier.HIGH,
                PresentationSettings.defaults());
        PresentationDiagnostics diagnostics = new PresentationDiagnostics();
        Vec3 camera = new Vec3(0, 65, -6);
        // The same event is sent twice on tick 10; the first is admitted and the repeat is counted
        // as rejected.
        diagnostics.admitted(director.receive(new EffectEvent("ultimate_solstice_archon", new Vec3(0, 64, 0), new Vec3(0, 0, 1), 3, 10, 1, 0), 10, camera));
        diagnostics.admitted(director.receive(new EffectEvent("ultimate_solstice_archon", new Vec3(0, 64, 0), new Vec3(0, 0, 1), 3, 10, 1, 0), 10, camera));
        // Ticks 10 through 49 give 40 frames, each recorded with partial tick 0.5.
        for (long tick = 10; tick < 50; tick++) diagnostics.record(director.frame(tick, 0.5, camera));
        var snapshot = diagnostics.snapshot();
        // Expected: 40 frames, one admitted, one rejected, and at most one effect active at once.
        assertEquals(List.of(40L, 1L, 1L, 1), List.of(snapshot.frames(), snapshot.admitted(), snapshot.rejected(), snapshot.peakActive()));
        assertTrue(snapshot.triangles() > 0 && snapshot.audioCues() > 0, snapshot.toString());
    }

    @Test
    void skillModeScreensComeFromTheCatalogueAndOpenThroughTheBridge() throws IOException {
        SkillPresentationCatalog skills = SkillPresentationCatalog.load(DataFilesTest.resource("skill-presentations.psv"),
                EffectCatalog.load(DataFilesTest.resource("effects.psv")));
        GuiSpec spec = SkillModePresentation.describe(skills.require("skill_storm_regent"));
        assertEquals("STORM REGENT | ART SELECTION", spec.title());
        assertEquals(spec, GuiSpecCodec.decode(GuiSpecCodec.encode(spec)));
        // Resolves the layout only to show that no widget falls outside a 480 by 300 panel, since
        // resolve throws when one does.
        GuiLayout.resolve(spec, 480, 300, 1.0);
        // The plain storm entry is refused by describe, unlike skill_storm_regent.
        assertThrows(IllegalArgumentException.class, () -> SkillModePresentation.describe(skills.require("storm")));
        GuiRegistry registry = new GuiRegistry();
        registry.register(new GuiController() {
            @Override public GuiSpec spec() { return spec; }
            @Override public GuiStateSnapshot initialState(String player) { return new GuiStateSnapshot(spec.id(), 0, Map.of("form", "Primary")); }
            @Override public GuiStateSnapshot apply(String player, GuiStateSnapshot state, GuiAction action) {
                return new GuiStateSnapshot(spec.id(), state.revision() + 1, Map.of("form", action.value()));
            }
            // Only the player alex may open this screen, so the bridge turns sam away.
            @Override public boolean mayOpen(String player) { return player.equals("alex"); }
        });
        // The bridge constructor is marked for removal, so the warning is silenced on this
        // declaration only.
        @SuppressWarnings("removal")
        SkillGuiBridge bridge = new SkillGuiBridge(registry);
        assertEquals(Optional.empty(), bridge.requestOpen("sam", spec.id()));
        GuiStateSnapshot opened = bridge.requestOpen("alex", spec.id()).orElseThrow();
        // apply returns a new snapshot whose form value is the value of the SELECT action.
        assertEquals("Secondary", bridge.apply("alex", opened, new GuiAction("form", GuiActionType.SELECT, "Secondary", null))
                .orElseThrow().values().get("form"));
    }
}

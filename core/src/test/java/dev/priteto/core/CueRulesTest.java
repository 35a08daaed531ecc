/*
 * Tests four cue rules: the server-side cue limiter, timeline cue crossing, the effect packet
 * codec, and visual scheduler admission. The helpers build a small catalog from pipe-separated
 * rows and events with a fixed origin, facing and seed. Each test then drives one component
 * through boundary cases.
 */
package dev.priteto.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class CueRulesTest {
    /**
     * Rows are joined with newlines and loaded from their UTF-8 bytes, so each test defines only
     * the effects it needs.
     */
    static EffectCatalog catalog(String... rows) throws IOException {
        return EffectCatalog.load(new ByteArrayInputStream(String.join("\n", rows).getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Only the id, duration, component count and importance vary; importance is the last field.
     */
    static String row(String id, int duration, int components, int importance) {
        return id + "|thunder|bolt|" + duration + "|" + components + "|1.5|12|8FB8FF|0.2|0.5|" + importance;
    }

    static EffectEvent event(String id, long tick, int emitter, long sequence) {
        return new EffectEvent(id, new Vec3(1, 64, 2), new Vec3(0, 0, 1), 42, tick, emitter, sequence);
    }

    @Test
    void limiterCapsEachEmitterAndTheWholeWindow() {
        // Emitter 1 gets two permits, so its third at tick 19 is refused. Emitters 1 and 2 then
        // hold three permits at tick 19, so emitter 3 is refused. At tick 20 the test expects the
        // tick-0 permit to no longer count.
        ServerCueLimiter limiter = new ServerCueLimiter(2, 3);
        assertTrue(limiter.permit(1, 0));
        assertTrue(limiter.permit(1, 5));
        assertFalse(limiter.permit(1, 19));
        assertTrue(limiter.permit(2, 19));
        assertFalse(limiter.permit(3, 19));
        assertTrue(limiter.permit(1, 20));
        assertFalse(limiter.permit(4, 19));
        assertThrows(IllegalArgumentException.class, () -> new ServerCueLimiter(4, 3));
    }

    @Test
    void timelineBeatsFireOnceAcrossBackToBackIntervals() throws IOException {
        EffectDefinition def = catalog(row("storm_judgment", 60, 4, 3)).require("storm_judgment");
        List<TimelineDirector.Kind> fired = new ArrayList<>();
        // Starting just below 0 lets a cue at time 0 fire, matching PresentationDirector. Because
        // 0.75 is exact in binary, the loop reaches 60 exactly.
        double from = -0.01;
        for (double to = 0; to <= 60; to += 0.75) {
            TimelineDirector.crossed(def, from, to).forEach(cue -> fired.add(cue.kind()));
            from = to;
        }
        // Every kind must fire exactly once, in declaration order, across the back-to-back
        // windows.
        assertEquals(Arrays.asList(TimelineDirector.Kind.values()), fired);
        assertTrue(TimelineDirector.crossed(def, 12, 12).isEmpty());
        assertThrows(IllegalArgumentException.class, () -> TimelineDirector.crossed(def, 5, 4));
    }

    @Test
    void packetRoundTripsAndRefusesOtherCataloguesAndLengths() throws IOException {
        EffectCatalog catalog = catalog(row("storm_judgment", 60, 4, 3), row("reid_slash", 64, 4, 5));
        EffectPacketCodec codec = new EffectPacketCodec(catalog);
        EffectEvent sent = new EffectEvent("reid_slash", new Vec3(10.5, 70, -3), new Vec3(3, 0, 4), 99, 400, 7, 12);
        byte[] packet = codec.encode(sent);
        assertEquals(74, packet.length);
        EffectEvent received = codec.decode(packet);
        assertEquals(sent.id(), received.id());
        assertEquals(sent.origin(), received.origin());
        // Facing (3, 0, 4) has length 5, so it decodes as a unit vector with x = 0.6.
        assertEquals(0.6, received.facing().x(), 1e-6);
        assertEquals(List.of(99L, 400L, 7L, 12L),
                List.of(received.seed(), received.serverTick(), (long) received.emitterId(), received.sequence()));
        // A catalog differing in one row must refuse the packet, as must a packet one byte short.
        EffectPacketCodec other = new EffectPacketCodec(catalog(row("storm_judgment", 60, 4, 3), row("reid_impact", 24, 4, 5)));
        assertThrows(IOException.class, () -> other.decode(packet));
        assertThrows(IOException.class, () -> codec.decode(Arrays.copyOf(packet, 73)));
        assertThrows(IllegalArgumentException.class, () -> codec.encode(event("gravity_well", 0, 1, 1)));
    }

    @Test
    void schedulerRefusesDuplicatesAndEvictsLessImportantEffects() throws IOException {
        EffectCatalog catalog = catalog(row("gravity_well", 80, 2, 1), row("storm_judgment", 60, 2, 5));
        VisualScheduler scheduler = new VisualScheduler(catalog, QualityBudget.Tier.LOW);
        Vec3 viewer = new Vec3(0, 64, 0);
        assertTrue(scheduler.accept(event("gravity_well", 100, 1, 0), 100, viewer));
        assertFalse(scheduler.accept(event("gravity_well", 100, 1, 0), 100, viewer));
        for (int i = 1; i < 12; i++) assertTrue(scheduler.accept(event("gravity_well", 100, 1, i), 100, viewer));
        // Twelve two-component effects fill 24 components, and the next equal-importance event is
        // refused because equal importance never evicts.
        assertEquals(24, scheduler.componentCount());
        assertFalse(scheduler.accept(event("gravity_well", 100, 2, 0), 100, viewer));
        // Higher importance evicts the oldest effect, emitter 1 sequence 0, so the count stays at
        // 12.
        assertTrue(scheduler.accept(event("storm_judgment", 100, 3, 0), 100, viewer));
        assertEquals(12, scheduler.snapshot().size());
        assertEquals(0L, scheduler.snapshot().stream().filter(a -> a.event().sequence() == 0
                && a.event().emitterId() == 1).count());
        // The origin is 200 blocks from the viewer, beyond the 72 allowed at LOW.
        assertFalse(scheduler.accept(new EffectEvent("storm_judgment", new Vec3(200, 64, 0),
                new Vec3(0, 0, 1), 1, 100, 4, 0), 100, viewer));
        // Tick 180 is 80 ticks after every start, and the test expects all budget freed by then.
        scheduler.expire(180);
        assertEquals(0, scheduler.componentCount());
    }
}

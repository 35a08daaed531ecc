/*
 * Turns the scheduler's active effects into one render frame. Before accepting an event or
 * building a frame it retunes the scheduler whenever the adaptive controller's tier has changed.
 * frame visits effects from most to least important, emits timeline sound cues crossed since the
 * previous frame, chooses authored or generic strokes, spends a shared vertex budget on them,
 * samples motes and sums camera impulses. The strokes then go to RadianceComposer. lastAges is the
 * state carried between frames and is pruned to the effects seen in each frame.
 */
package dev.priteto.core;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/** Builds per-frame geometry, motes, sound cues and camera feedback from scheduled effects. */
public final class PresentationDirector {
    private final EffectCatalog catalog;

    private final SignatureGeometry geometry;

    private final AdaptiveQualityController adaptive;

    private VisualScheduler scheduler;

    private QualityBudget.Tier scheduledTier;

    private PresentationSettings settings;

    public record VisualFrame(
            RibbonMesher.Mesh ribbon,
            List<EmberField.Ember> motes,
            List<SpatialAudioDirector.Cue> soundCues,
            CameraFeedback.Impulse camera,
            int activeEffects,
            int vertices
    ) {
    }

    /**
     * Last rendered age per effect instance, keyed "emitterId:sequence", used to find cues crossed
     * between frames.
     */
    private final Map<String, Double> lastAges = new HashMap<>();

    public PresentationDirector(
            EffectCatalog catalog,
            SignatureGeometry geometry,
            QualityBudget.Tier tier,
            PresentationSettings settings
    ) {
        this.catalog = Objects.requireNonNull(catalog);
        this.geometry = Objects.requireNonNull(geometry);
        adaptive = new AdaptiveQualityController(tier);
        scheduledTier = tier;
        scheduler = new VisualScheduler(catalog, tier);
        this.settings = Objects.requireNonNull(settings);
    }

    public List<VisualScheduler.Active> activeEffects() {
        return scheduler.snapshot();
    }

    public void cancelGrand(int owner, long start) {
        scheduler.cancelGrand(owner, start);
    }

    public void cancelRitual(int emitter) {
        scheduler.cancelRitual(emitter);
    }

    public void setSettings(PresentationSettings value) {
        settings = Objects.requireNonNull(value);
    }

    public AdaptiveQualityController adaptive() {
        return adaptive;
    }

    public boolean receive(EffectEvent effect, long serverTick, Vec3 camera) {
        ensureTier();
        return scheduler.accept(effect, serverTick, camera);
    }

    /**
     * Retunes only when the adaptive tier differs from the one last given to the scheduler;
     * receive and frame both call this first, so admission and drawing use the same tier.
     */
    private void ensureTier() {
        QualityBudget.Tier tier = adaptive.effectiveTier();
        if (tier != scheduledTier) {
            scheduler.retune(tier);
            scheduledTier = tier;
        }
    }

    public VisualFrame frame(long serverTick, double partialTick, Vec3 camera) {
        if (!Double.isFinite(partialTick) || partialTick < 0 || partialTick > 1 || serverTick < 0) {
            throw new IllegalArgumentException("Invalid render time");
        }
        ensureTier();
        scheduler.expire(serverTick);
        List<SignatureGeometry.Stroke> strokes = new ArrayList<>();
        List<EmberField.Ember> motes = new ArrayList<>();
        List<SpatialAudioDirector.Cue> sounds = new ArrayList<>();
        double yaw = 0;
        double pitch = 0;
        double roll = 0;
        int remaining = adaptive.vertexBudget();
        Set<String> activeIds = new HashSet<>();
        List<VisualScheduler.Active> priority = new ArrayList<>(scheduler.snapshot());
        // Highest importance first, and the sort is stable, so ties keep snapshot order; more
        // important effects claim the vertex budget and the sound and mote caps first.
        priority.sort(Comparator.comparingInt(
                (VisualScheduler.Active entry) -> entry.definition().importance()).reversed());
        for (VisualScheduler.Active active : priority) {
            EffectEvent event = active.event();
            EffectDefinition def = active.definition();
            // Age in ticks including the partial tick: server tick 100, partial 0.25 and event
            // tick 90 give 10.25.
            double age = serverTick + partialTick - event.serverTick();
            // Skipped events are not added to activeIds, so their stored ages are dropped below,
            // yet they still count in activeEffects.
            if (event.id().equals("solar_lance_charge") || RosterVisuals.shortCue(event)) continue;
            String identity = event.emitterId() + ":" + event.sequence();
            activeIds.add(identity);
            // The −0.01 default opens the first window just before zero so a cue at time 0 fires
            // on the first frame; min(last, age) keeps the window ordered if age goes backwards.
            double last = lastAges.getOrDefault(identity, -0.01);
            for (TimelineDirector.Cue cue : TimelineDirector.crossed(def, Math.min(last, age), age)) {
                double cueAge = cue.normalizedTime() * def.durationTicks();
                // At most 12 cues per frame, and a cue more than 2.5 ticks in the past is skipped
                // rather than played late, as when an effect first appears midway.
                if (sounds.size() < 12 && age - cueAge <= 2.5) {
                    sounds.add(SpatialAudioDirector.forBeat(event, def, cue.kind(), camera, 1.0));
                }
            }
            lastAges.put(identity, age);
            MotionEngine.Instance instance = new MotionEngine.Instance(def, event.origin(),
                    event.facing(), event.seed());
            // Reduced motion draws one component, freezes geometry at 54% of the duration and,
            // below, skips motes.
            int parts = settings.reduceMotion() ? Math.min(1, active.components()) : active.components();
            double geometryAge = settings.reduceMotion() ? def.durationTicks() * 0.54 : age;
            List<SignatureGeometry.Stroke> authored;
            // The first matching branch decides; ids in this first group get no strokes here.
            if (def.id().equals("giga_flare_impact")
                    || (RosterVisuals.owns(def.id()) && !SovereignCinematics.supports(def.id()))
                    || TenArtsTimeline.owns(def.id()) || ElementalTimeline.owns(def.id())
                    || def.id().equals("solar_lance") || GrandArts.find(def.id()) != null
                    || def.id().startsWith("ritual_") || def.id().equals("magicule_link")) {
                authored = List.of();
            } else if (AnimeSequences.supports(def.id())) {
                authored = AnimeSequences.create(instance, geometryAge);
            } else if (SovereignCinematics.supports(def.id())) {
                authored = SovereignCinematics.create(instance, geometryAge);
            } else if (HeroSignatures.supports(def.id())) {
                authored = HeroSignatures.create(instance, geometryAge);
            } else if (MajesticSequences.ids().contains(def.id())
                    || Expansion7MajesticProfiles.find(def.id()) != null) {
                authored = MajesticSequences.create(instance, geometryAge);
            } else {
                authored = new ArrayList<>();
                for (int i = 0; i < Math.min(2, parts); i++) {
                    authored.addAll(geometry.create(instance, geometryAge, i));
                }
            }
            for (SignatureGeometry.Stroke stroke : authored) {
                // Each segment between consecutive points costs 6 vertices, so a 5-point stroke
                // costs 24; a stroke that does not fit is dropped, but later cheaper ones may
                // still fit.
                int cost = (stroke.points().size() - 1) * 6;
                if (remaining >= cost) {
                    strokes.add(stroke);
                    remaining -= cost;
                }
            }
            if (!settings.reduceMotion() && motes.size() < 384) {
                // Each effect adds up to min(12, 2 × components) motes, never more than the room
                // left under 384 per frame.
                int count = Math.min(Math.min(12, def.components() * 2), 384 - motes.size());
                motes.addAll(EmberField.sample(instance, age, count));
            }
            CameraFeedback.Impulse impulse = CameraFeedback.sample(event, def, settings, camera, age);
            yaw += impulse.yawDegrees();
            pitch += impulse.pitchDegrees();
            roll += impulse.rollDegrees();
        }
        // Drops ages for effects not visited this frame so the map does not keep finished effects.
        lastAges.keySet().retainAll(activeIds);
        RibbonMesher.Mesh mesh = RadianceComposer.build(strokes, camera, adaptive.vertexBudget(),
                adaptive.effectiveTier(), settings.effectBrightness());
        // Summed camera angles are each clamped to ±0.65.
        return new VisualFrame(mesh, List.copyOf(motes), List.copyOf(sounds),
                new CameraFeedback.Impulse(clamp(yaw), clamp(pitch), clamp(roll), 0), priority.size(),
                mesh.triangles().size());
    }

    private static double clamp(double x) {
        return Math.max(-0.65, Math.min(0.65, x));
    }

    /**
     * Clearing lastAges along with the scheduler means effects received afterwards start their cue
     * windows fresh.
     */
    public void reset() {
        scheduler.clear();
        lastAges.clear();
    }
}

/*
 * Admits effect events into a live set under a per-tier component budget. accept filters by age,
 * viewer distance and an (emitter, sequence) history, then grants components, evicting older, less
 * important effects when short. The used count tracks the sum of live grants, and expire, retune,
 * clear and the cancel methods release or reassign components to keep it so. The history is pruned
 * in insertion order, so it expects callers to pass non-decreasing ticks.
 */
package dev.priteto.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class VisualScheduler {
    private final EffectCatalog catalog;
    private QualityBudget.Tier tier;

    /**
     * components holds the granted count, which can be lower than the definition's own component
     * count.
     */
    public record Active(EffectEvent event, EffectDefinition definition, int components) {
    }

    private record Key(int emitterId, long sequence) {
    }

    /**
     * Insertion order matters: eviction scans oldest first, and trimHistory stops at the first
     * entry it keeps.
     */
    private final LinkedHashMap<Key, Active> live = new LinkedHashMap<>();
    private final LinkedHashMap<Key, Long> seen = new LinkedHashMap<>();
    private final int maxSeen = 2048;
    private int used;

    public VisualScheduler(EffectCatalog catalog, QualityBudget.Tier tier) {
        this.catalog = Objects.requireNonNull(catalog);
        this.tier = Objects.requireNonNull(tier);
    }

    public boolean accept(EffectEvent event, long currentServerTick, Vec3 viewer) {
        Objects.requireNonNull(event);
        Objects.requireNonNull(viewer);
        EffectDefinition def = catalog.require(event.id());
        // Expiring first frees components held by finished effects before the budget is checked.
        expire(currentServerTick);
        long age = currentServerTick - event.serverTick();
        // Events up to four ticks in the future are allowed; anything at or past its lifetime is
        // dropped, matching the cutoff in expire.
        if (age >= RosterVisuals.lifetime(event, def) || age < -4) {
            return false;
        }
        double dx = event.origin().x() - viewer.x();
        double dy = event.origin().y() - viewer.y();
        double dz = event.origin().z() - viewer.z();
        double maxDistance = tier == QualityBudget.Tier.LOW ? 72.0 : 160.0;
        // Compares squared distances, avoiding a square root; the LOW tier uses 72 units and every
        // other tier 160.
        if (dx * dx + dy * dy + dz * dz > maxDistance * maxDistance) {
            return false;
        }
        Key key = new Key(event.emitterId(), event.sequence());
        // Only accepted events enter the history, so an event rejected for budget or distance can
        // still be accepted on a later call.
        if (seen.containsKey(key)) {
            return false;
        }
        int desired = Math.min(tier.effectCap, def.components());
        // Evicts the oldest-inserted live effect of strictly lower importance, one at a time,
        // until the desired count fits; effects of equal or higher importance are never displaced.
        while (tier.activeCap - used < desired && !live.isEmpty()) {
            Map.Entry<Key, Active> victim = null;
            for (Map.Entry<Key, Active> entry : live.entrySet()) {
                if (entry.getValue().definition().importance() < def.importance()) {
                    victim = entry;
                    break;
                }
            }
            if (victim == null) {
                break;
            }
            used -= victim.getValue().components();
            live.remove(victim.getKey());
        }
        // The grant can be partial: with activeCap 20, used 18 and desired 4, the event gets 2
        // components.
        int granted = Math.min(desired, tier.activeCap - used);
        if (granted == 0) {
            return false;
        }
        seen.put(key, currentServerTick);
        trimHistory(currentServerTick);
        live.put(key, new Active(event, def, granted));
        used += granted;
        return true;
    }

    public void retune(QualityBudget.Tier next) {
        Objects.requireNonNull(next);
        if (next == tier) {
            return;
        }
        // A stable sort by descending importance keeps ties in insertion order. Each entry gets
        // min(effectCap, components, what is left), and entries left with zero are dropped. With
        // activeCap 10 and effectCap 4, importance 5 with 3 components gets 3, importance 3 with 6
        // gets 4, and importance 1 with 5 gets 3.
        List<Map.Entry<Key, Active>> priority = new ArrayList<>(live.entrySet());
        priority.sort((a, b) -> Integer.compare(b.getValue().definition().importance(), a.getValue().definition().importance()));
        Map<Key, Integer> grants = new HashMap<>();
        int remaining = next.activeCap;
        for (Map.Entry<Key, Active> entry : priority) {
            Active active = entry.getValue();
            int count = Math.min(Math.min(next.effectCap, active.definition().components()), remaining);
            if (count > 0) {
                grants.put(entry.getKey(), count);
                remaining -= count;
            }
        }
        // Rebuilt by iterating live rather than priority, so the original insertion order survives
        // for later eviction.
        LinkedHashMap<Key, Active> rescaled = new LinkedHashMap<>();
        for (Map.Entry<Key, Active> entry : live.entrySet()) {
            Integer count = grants.get(entry.getKey());
            if (count != null) {
                Active old = entry.getValue();
                rescaled.put(entry.getKey(), new Active(old.event(), old.definition(), count));
            }
        }
        live.clear();
        live.putAll(rescaled);
        used = next.activeCap - remaining;
        tier = next;
    }

    public void expire(long currentServerTick) {
        Iterator<Map.Entry<Key, Active>> iterator = live.entrySet().iterator();
        while (iterator.hasNext()) {
            Active active = iterator.next().getValue();
            // Same cutoff as accept: an effect ends at serverTick + lifetime.
            if (currentServerTick >= active.event().serverTick() + RosterVisuals.lifetime(active.event(), active.definition())) {
                used -= active.components();
                iterator.remove();
            }
        }
        trimHistory(currentServerTick);
    }

    /**
     * Stops at the first entry that is both recent and within capacity, so it relies on insertion
     * order matching tick order.
     */
    private void trimHistory(long now) {
        Iterator<Map.Entry<Key, Long>> iterator = seen.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Key, Long> entry = iterator.next();
            // Drop the oldest entries while over capacity or older than 240 ticks.
            if (seen.size() > maxSeen || entry.getValue() < now - 240L) {
                iterator.remove();
            } else {
                break;
            }
        }
    }

    public List<Active> snapshot() {
        return List.copyOf(live.values());
    }

    /**
     * Removes this emitter's live effects whose ids start with "ritual_" and returns their
     * components to the budget; the history is untouched, so the same keys stay rejected.
     */
    public void cancelRitual(int emitter) {
        Iterator<Active> it = live.values().iterator();
        while (it.hasNext()) {
            Active a = it.next();
            if (a.event().emitterId() == emitter && a.definition().id().startsWith("ritual_")) {
                used -= a.components();
                it.remove();
            }
        }
    }

    /**
     * Matches on emitter, start tick and any id for which GrandArts.find returns non-null.
     */
    public void cancelGrand(int owner, long start) {
        Iterator<Active> it = live.values().iterator();
        while (it.hasNext()) {
            Active a = it.next();
            if (a.event().emitterId() == owner && a.event().serverTick() == start
                    && GrandArts.find(a.definition().id()) != null) {
                used -= a.components();
                it.remove();
            }
        }
    }

    public int componentCount() {
        return used;
    }

    /**
     * Clearing the history as well lets previously seen (emitter, sequence) pairs be accepted
     * again.
     */
    public void clear() {
        live.clear();
        seen.clear();
        used = 0;
    }
}

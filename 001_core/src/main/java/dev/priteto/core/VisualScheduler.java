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
    public record Active(EffectEvent event, EffectDefinition definition, int components) {}
    private record Key(int emitterId, long sequence) {}

    private final LinkedHashMap<Key, Active> live = new LinkedHashMap<>();
    private final LinkedHashMap<Key, Long> seen = new LinkedHashMap<>();
    private final int maxSeen = 2048;
    private int used;

    public VisualScheduler(EffectCatalog catalog, QualityBudget.Tier tier) {
        this.catalog = Objects.requireNonNull(catalog);
        this.tier = Objects.requireNonNull(tier);
    }

    public boolean accept(EffectEvent event, long currentServerTick, Vec3 viewer) {
        Objects.requireNonNull(event); Objects.requireNonNull(viewer);
        EffectDefinition def = catalog.require(event.id());
        // Expiring first frees the budget before this event competes for it.
        expire(currentServerTick);
        long age = currentServerTick - event.serverTick();
        // Events up to 4 ticks in the future are tolerated, since the server clock may run ahead
        // of the local one.
        if (age > def.durationTicks() || age < -4) return false;
        double dx = event.origin().x() - viewer.x();
        double dy = event.origin().y() - viewer.y();
        double dz = event.origin().z() - viewer.z();
        double maxDistance = tier == QualityBudget.Tier.LOW ? 72 : 160;
        if (dx * dx + dy * dy + dz * dz > maxDistance * maxDistance) return false;
        Key key = new Key(event.emitterId(), event.sequence());
        // Deduplicates by emitter and sequence, so a resent event never plays twice while its key
        // is still in history.
        if (seen.containsKey(key)) return false;
        int desired = Math.min(tier.effectCap, def.components());
        // Frees room by evicting only strictly lower-importance effects. Eviction stops when none
        // remain, and equal importance is never evicted.
        while (tier.activeCap - used < desired && !live.isEmpty()) {
            // Evict the oldest lower-priority effect. LinkedHashMap preserves insertion order.
            Map.Entry<Key, Active> victim = null;
            for (var entry : live.entrySet()) if (entry.getValue().definition().importance() < def.importance()) {
                victim = entry; break;
            }
            if (victim == null) break;
            used -= victim.getValue().components(); live.remove(victim.getKey());
        }
        // May grant fewer components than desired. It is zero only when the budget is already
        // full.
        int granted = Math.min(desired, tier.activeCap - used);
        if (granted == 0) return false;
        // The key is recorded only on acceptance, so a rejected event can be retried later.
        seen.put(key, currentServerTick); trimHistory(currentServerTick);
        live.put(key, new Active(event, def, granted)); used += granted;
        return true;
    }

    public void retune(QualityBudget.Tier next) {
        Objects.requireNonNull(next);
        if (next == tier) return;
        // Budget goes to the most important effects first. The sort is stable, so ties keep their
        // insertion order.
        List<Map.Entry<Key, Active>> priority = new ArrayList<>(live.entrySet());
        priority.sort((a, b) -> Integer.compare(b.getValue().definition().importance(), a.getValue().definition().importance()));
        Map<Key, Integer> grants = new HashMap<>();
        int remaining = next.activeCap;
        for (var entry : priority) {
            Active active = entry.getValue();
            int count = Math.min(Math.min(next.effectCap, active.definition().components()), remaining);
            if (count > 0) { grants.put(entry.getKey(), count); remaining -= count; }
        }
        // Rebuilt in the original order, so eviction in accept still finds the oldest effects
        // first. Effects that got no budget are dropped.
        LinkedHashMap<Key, Active> rescaled = new LinkedHashMap<>();
        for (var entry : live.entrySet()) {
            Integer count = grants.get(entry.getKey());
            if (count != null) {
                Active old = entry.getValue();
                rescaled.put(entry.getKey(), new Active(old.event(), old.definition(), count));
            }
        }
        live.clear(); live.putAll(rescaled); used = next.activeCap - remaining; tier = next;
    }

    public void expire(long currentServerTick) {
        Iterator<Map.Entry<Key, Active>> it = live.entrySet().iterator();
        while (it.hasNext()) {
            Active active = it.next().getValue();
            // An effect ends exactly at serverTick + duration, which matches accept's age >
            // duration rejection.
            if (currentServerTick >= active.event().serverTick() + active.definition().durationTicks()) {
                used -= active.components(); it.remove();
            }
        }
        trimHistory(currentServerTick);
    }

    private void trimHistory(long now) {
        var it = seen.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            // Trims from the front only. The loop stops at the first entry that is both recent
            // (within 240 ticks) and within the 2048 cap, so it relies on insertion order roughly
            // tracking tick order.
            if (seen.size() > maxSeen || entry.getValue() < now - 240) it.remove(); else break;
        }
    }

    public List<Active> snapshot() { return List.copyOf(live.values()); }
    public void cancelRitual(int emitter) {
        var it = live.values().iterator();
        while (it.hasNext()) { Active a = it.next();
            if (a.event().emitterId() == emitter && a.definition().id().startsWith("ritual_")) {
                used -= a.components(); it.remove(); }
        }
    }
    public int componentCount() { return used; }
    public void clear() { live.clear(); seen.clear(); used = 0; }
}

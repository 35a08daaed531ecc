/*
 * Creates one sound event per effect ID in the cue catalog when the class loads, each named in the
 * "pandenomiumcore" namespace with the ID as its path. Callers then look each event up by its
 * effect ID.
 */
package dev.priteto.core.neoforge;

import dev.priteto.core.EffectCatalog;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registers one sound event per effect ID in the cue catalog. */
public final class CoreSounds {
    private CoreSounds() { }
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, "pandenomiumcore");

    private static final Map<String, DeferredHolder<SoundEvent, SoundEvent>> ENTRIES;
    static {
        EffectCatalog catalog = ClientCueInbox.catalog();
        Map<String, DeferredHolder<SoundEvent, SoundEvent>> entries = new LinkedHashMap<>();
        for (String id : catalog.all().keySet()) {
            ResourceLocation location = ResourceLocation.fromNamespaceAndPath("pandenomiumcore", id);
            // The supplier puts off creating the event until the deferred register fires, and the
            // holder is kept so get can resolve it later.
            entries.put(id, SOUND_EVENTS.register(id, () -> SoundEvent.createVariableRangeEvent(location)));
        }
        ENTRIES = Map.copyOf(entries);
    }

    public static SoundEvent get(String effectId) {
        DeferredHolder<SoundEvent, SoundEvent> holder = ENTRIES.get(effectId);
        // IDs absent from the catalog fail at once with an exception instead of returning null.
        if (holder == null) throw new IllegalArgumentException("Unknown original sound ID: " + effectId);
        return holder.get();
    }
}

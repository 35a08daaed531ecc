/*
 * Mod entry point that registers CoreSounds' sound events with the mod event bus and adds the cue
 * and GUI networking registration methods as bus listeners.
 */
package dev.priteto.core.neoforge;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod(PritetoCoreMod.MOD_ID)
public final class PritetoCoreMod {
    public static final String MOD_ID = "pandenomiumcore";

    public PritetoCoreMod(IEventBus modEventBus) {
        CoreSounds.SOUND_EVENTS.register(modEventBus);
        modEventBus.addListener(CueNetworking::register);
        modEventBus.addListener(GuiNetworking::register);
    }
}

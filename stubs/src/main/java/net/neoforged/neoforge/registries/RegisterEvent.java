// Stand-in for the Minecraft/NeoForge host (not the real class): only the members the mod calls.
package net.neoforged.neoforge.registries;

import net.neoforged.bus.api.Event;

/**
 * Fired on the mod bus when the registries take their entries.
 */
public class RegisterEvent extends Event {
}

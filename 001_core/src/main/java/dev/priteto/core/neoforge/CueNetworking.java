package dev.priteto.core.neoforge;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class CueNetworking {
    private CueNetworking() { }
    public static void register(RegisterPayloadHandlersEvent event) {
        // The registrar version "4" must match on both sides, so any change to these cue payloads
        // needs a version bump.
        PayloadRegistrar registrar = event.registrar("4");
        // All three cue payloads go from server to client only; the handlers take no action on the
        // context.
        registrar.playToClient(ChorusPayload.TYPE, ChorusPayload.CODEC,
                (payload, context) -> ChorusSignals.receive(payload));
        registrar.playToClient(CuePayload.TYPE, CuePayload.STREAM_CODEC,
                (payload, context) -> ClientCueInbox.receive(payload));
        registrar.playToClient(RitualSignalPayload.TYPE, RitualSignalPayload.STREAM_CODEC,
                (payload, context) -> RitualSignals.receive(payload));
    }
}

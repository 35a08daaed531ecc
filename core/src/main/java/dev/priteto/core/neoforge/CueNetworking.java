/*
 * Registers four server-to-client payload types on the event's registrar, created with version
 * string "6". Each handler ignores the context and passes the decoded payload to that type's
 * static receive method. Two of the types use a codec field named CODEC and two use one named
 * STREAM_CODEC.
 */
package dev.priteto.core.neoforge;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class CueNetworking {
    private CueNetworking() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("6");
        registrar.playToClient(GrandCancelPayload.TYPE, GrandCancelPayload.CODEC,
                (payload, context) -> GrandCancelPayload.receive(payload));
        registrar.playToClient(ChorusPayload.TYPE, ChorusPayload.CODEC,
                (payload, context) -> ChorusSignals.receive(payload));
        registrar.playToClient(CuePayload.TYPE, CuePayload.STREAM_CODEC,
                (payload, context) -> ClientCueInbox.receive(payload));
        registrar.playToClient(RitualSignalPayload.TYPE, RitualSignalPayload.STREAM_CODEC,
                (payload, context) -> RitualSignals.receive(payload));
    }
}

/*
 * Round-trips each payload through its stream codec and checks that the constructors and one
 * decoder refuse values out of range. roundTrip encodes into a fresh buffer and decodes from it,
 * so every field must be written and read in the same order and count.
 */
package dev.priteto.core.neoforge;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.netty.buffer.Unpooled;
import java.util.List;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class PayloadCodecTest {
    static final ResourceLocation OVERWORLD = ResourceLocation.parse("minecraft:overworld");
    static final String TOKEN = "abcdefghijklmnopqrstuvwxyz012345";

    /**
     * A leftover readable byte means the decoder read less than the encoder wrote, which fails
     * here even when the decoded fields look equal.
     */
    static <T> T roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T value) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buffer, value);
        T decoded = codec.decode(buffer);
        assertEquals(0, buffer.readableBytes());
        return decoded;
    }

    @Test
    void cuePayloadCarriesExactlyOnePacket() {
        // Only the last byte is set, so a codec that dropped or shifted the final byte would fail;
        // 74 bytes are accepted and 73 refused.
        byte[] data = new byte[74];
        data[73] = 9;
        CuePayload decoded = roundTrip(CuePayload.STREAM_CODEC, new CuePayload(OVERWORLD, data));
        assertEquals(OVERWORLD, decoded.dimension());
        assertArrayEquals(data, decoded.data());
        assertThrows(IllegalArgumentException.class, () -> new CuePayload(OVERWORLD, new byte[73]));
    }

    @Test
    void chorusPayloadKeepsItsChantersAndRefusesACrowd() {
        Vec3 center = new Vec3(10, 70, -4);
        ChorusPayload sent = new ChorusPayload(OVERWORLD, 3, 7, 1, center, 120, 100, 5000,
                List.of(new Vec3(12, 70, -4), new Vec3(8, 71, -2)));
        ChorusPayload decoded = roundTrip(ChorusPayload.CODEC, sent);
        assertEquals(List.of(7, 1, 2), List.of(decoded.kind(), decoded.phase(), decoded.members().size()));
        assertEquals(sent.members(), decoded.members());
        // Two chanters pass while seventeen copies of the center are refused at construction.
        assertThrows(IllegalArgumentException.class, () -> new ChorusPayload(OVERWORLD, 3, 7, 1, center, 120, 100,
                5000, java.util.Collections.nCopies(17, center)));
    }

    @Test
    void ritualAndGrandCancelSignalsRoundTrip() {
        RitualSignalPayload ritual = new RitualSignalPayload(OVERWORLD, 4, false, true, new Vec3(0, 64, 0),
                new Vec3(20, 70, 5), 300, 0xFFAA00, 1.5);
        assertEquals(ritual, roundTrip(RitualSignalPayload.STREAM_CODEC, ritual));
        // A ritual whose second point sits at x 129 is refused at construction.
        assertThrows(IllegalArgumentException.class, () -> new RitualSignalPayload(OVERWORLD, 4, false, false,
                new Vec3(0, 64, 0), new Vec3(129, 64, 0), 300, 0, 1));
        GrandCancelPayload cancel = new GrandCancelPayload(OVERWORLD, 6, 400);
        assertEquals(cancel, roundTrip(GrandCancelPayload.CODEC, cancel));
        // A negative second argument is refused.
        assertThrows(IllegalArgumentException.class, () -> new GrandCancelPayload(OVERWORLD, -1, 400));
    }

    @Test
    void guiPayloadsRoundTripAndRefuseBadTokens() {
        GuiOpenPayload open = roundTrip(GuiOpenPayload.STREAM_CODEC, new GuiOpenPayload(TOKEN, new byte[] {1, 2}, new byte[] {3}));
        assertArrayEquals(new byte[] {1, 2}, open.spec());
        assertArrayEquals(new byte[] {3}, open.snapshot());
        GuiUpdatePayload update = roundTrip(GuiUpdatePayload.STREAM_CODEC, new GuiUpdatePayload(TOKEN, true, new byte[0]));
        assertEquals(true, update.closed());
        GuiInputPayload input = new GuiInputPayload(TOKEN, 3, "paths", 2, "Storm Regent");
        assertEquals(input, roundTrip(GuiInputPayload.STREAM_CODEC, input));
        // A five-character token is refused by both the input and update constructors; the
        // accepted TOKEN has 32 characters.
        assertThrows(IllegalArgumentException.class, () -> new GuiInputPayload("short", 3, "paths", 2, ""));
        assertThrows(IllegalArgumentException.class, () -> new GuiUpdatePayload("short", false, new byte[0]));
        RegistryFriendlyByteBuf tooLong = new RegistryFriendlyByteBuf(Unpooled.buffer());
        // The writer's 100-character bound lets 65 characters through, so only the decoder's own
        // check can refuse them.
        tooLong.writeUtf("x".repeat(65), 100);
        assertThrows(IllegalArgumentException.class, () -> GuiInputPayload.STREAM_CODEC.decode(tooLong));
    }
}

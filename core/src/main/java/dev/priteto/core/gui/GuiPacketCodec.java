/*
 * Turns a GuiStateSnapshot into a compact binary packet and back. The layout is a 4-byte magic
 * int, the gui id, an 8-byte revision, a 2-byte unsigned field count, then the key/value pairs.
 * Each string is written as a 2-byte unsigned length followed by its UTF-8 bytes. Encode sorts
 * fields by key, so equal states give identical bytes. Decode rejects a wrong magic, oversized
 * strings, malformed UTF-8, duplicate keys, trailing bytes and short input, all as
 * IllegalArgumentException.
 */
package dev.priteto.core.gui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

public final class GuiPacketCodec {
    /**
     * Both directions enforce this cap. The per-field caps alone would allow about 275 KB (128 ×
     * (2 + 96 + 2 + 2048) bytes plus the header), so this check is what actually bounds a packet.
     */
    public static final int MAX_BYTES = 32768;
    /**
     * Written first and compared first on decode; any other value fails with "Version mismatch".
     */
    private static final int MAGIC = 1346849589;

    private GuiPacketCodec() {
    }

    public static byte[] encode(GuiStateSnapshot state) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(MAGIC);
            text(out, state.guiId(), 128);
            out.writeLong(state.revision());
            // Checked before writeShort, which would otherwise keep only the low 16 bits of a
            // larger count. 128 matches decode's limit.
            if (state.values().size() > 128) throw new IllegalArgumentException("Too many fields");
            out.writeShort(state.values().size());
            // Iterating a TreeMap gives key order, so the output does not depend on the snapshot's
            // map type.
            for (Map.Entry<String, String> entry : new TreeMap<>(state.values()).entrySet()) {
                text(out, entry.getKey(), 96);
                text(out, entry.getValue(), 2048);
            }
            out.flush();
            // The size is checked after the whole packet is written, because the string lengths
            // are only known once encoded.
            if (bytes.size() > MAX_BYTES) throw new IllegalArgumentException("Packet too large");
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static GuiStateSnapshot decode(byte[] packet) {
        // 17 bytes is the smallest valid packet: 4 magic + 2 id length + 8 revision + 2 count,
        // plus 1 for the shortest nonempty id.
        if (packet == null || packet.length > MAX_BYTES || packet.length < 17)
            throw new IllegalArgumentException("Bad packet size");
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet));
            if (in.readInt() != MAGIC) throw new IllegalArgumentException("Version mismatch");
            String id = text(in, 128);
            long revision = in.readLong();
            // readUnsignedShort yields 0 to 65535, which is then capped at 128 before the loop
            // runs.
            int count = in.readUnsignedShort();
            if (count > 128) throw new IllegalArgumentException("Too many fields");
            Map<String, String> values = new TreeMap<>();
            for (int i = 0; i < count; i++) {
                String key = text(in, 96);
                String value = text(in, 2048);
                // encode writes from a map, so a packet that repeats a key did not come from
                // encode and is refused.
                if (values.putIfAbsent(key, value) != null)
                    throw new IllegalArgumentException("Duplicate key");
            }
            // For a ByteArrayInputStream, available() is exactly the number of unread bytes, so
            // any leftover input is detected.
            if (in.available() != 0) throw new IllegalArgumentException("Trailing bytes");
            return new GuiStateSnapshot(id, revision, values);
        } catch (IOException e) {
            // readInt, readLong and readFully throw EOFException when the packet ends early, and
            // that is reported here.
            throw new IllegalArgumentException("Truncated packet", e);
        }
    }

    /**
     * The limit counts UTF-8 bytes, not chars. For example, 50 two-byte characters make 100 bytes
     * and exceed the 96-byte key limit.
     */
    private static void text(DataOutputStream out, String value, int limit) throws IOException {
        byte[] raw = value.getBytes(StandardCharsets.UTF_8);
        if (raw.length > limit) throw new IllegalArgumentException("Text too long");
        out.writeShort(raw.length);
        out.write(raw);
    }

    private static String text(DataInputStream in, int limit) throws IOException {
        // The length is checked before allocating, so a forged length cannot make this allocate
        // more than the limit.
        int length = in.readUnsignedShort();
        if (length > limit) throw new IllegalArgumentException("Text too long");
        byte[] raw = new byte[length];
        in.readFully(raw);
        // A fresh decoder is made for each call because CharsetDecoder keeps state. REPORT makes
        // malformed bytes throw instead of being replaced.
        CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT);
        try {
            return decoder.decode(ByteBuffer.wrap(raw)).toString();
        } catch (CharacterCodingException e) {
            throw new IllegalArgumentException("Invalid UTF-8", e);
        }
    }
}

/*
 * Converts a GuiSpec to a compact big-endian byte form and back, enforcing fixed limits on every
 * count, text length and total size. encode writes a magic int, the header fields, each widget and
 * then the metadata, using the private text and map helpers. decode reads the same fields in the
 * same order, so any change to one side must be mirrored in the other. A decoded spec is also
 * passed to GuiLayout.resolve before it is returned, and leftover bytes are an error.
 */
package dev.priteto.core.gui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

public final class GuiSpecCodec {
    /**
     * 32 << 10 is 32768 bytes; encode rejects larger output and decode rejects larger input.
     */
    public static final int MAX_BYTES = 32 << 10;
    /**
     * decode checks that the first four bytes equal this value before reading any other field.
     */
    private static final int MAGIC = 0x50475335;
    private GuiSpecCodec() {}

    public static byte[] encode(GuiSpec spec) {
        try {
            var bytes = new ByteArrayOutputStream();
            var out = new DataOutputStream(bytes);
            // The role is written as its enum ordinal in one byte, so reordering GuiRole changes
            // what existing encodings mean.
            out.writeInt(MAGIC); text(out, spec.id(), 128); out.writeByte(spec.role().ordinal());
            text(out, spec.title(), 128); out.writeShort(spec.width()); out.writeShort(spec.height());
            out.writeBoolean(spec.pausesGame()); out.writeBoolean(spec.modal());
            // The count goes out as a single byte and decode rejects anything above 64, so the
            // same cap is enforced here before writing.
            if (spec.widgets().size() > 64) throw new IllegalArgumentException("Too many widgets");
            out.writeByte(spec.widgets().size());
            for (GuiWidgetSpec widget : spec.widgets()) {
                text(out, widget.id(), 96); out.writeByte(widget.type().ordinal());
                var r = widget.rect(); out.writeDouble(r.x()); out.writeDouble(r.y());
                out.writeDouble(r.width()); out.writeDouble(r.height());
                text(out, widget.label(), 160); out.writeBoolean(widget.enabled());
                map(out, widget.props(), 16, 64, 256);
            }
            map(out, spec.metadata(), 16, 64, 256);
            out.flush();
            // The size check runs only after the whole spec has been written, so an oversized spec
            // still costs a full encode before it fails.
            if (bytes.size() > MAX_BYTES) throw new IllegalArgumentException("GUI spec too large");
            return bytes.toByteArray();
        } catch (IOException exception) { throw new IllegalStateException(exception); }
    }

    public static GuiSpec decode(byte[] encoded) {
        // 15 is the smallest possible header: magic 4 + id length 2 + role 1 + title length 2 +
        // width 2 + height 2 + two flags 2, with empty id and title.
        if (encoded == null || encoded.length > MAX_BYTES || encoded.length < 15) throw new IllegalArgumentException("GUI spec invalid size");
        try {
            var in = new DataInputStream(new ByteArrayInputStream(encoded));
            if (in.readInt() != MAGIC) throw new IllegalArgumentException("GUI protocol mismatch");
            String id = text(in, 128); GuiRole role = choice(GuiRole.values(), in.readUnsignedByte());
            String title = text(in, 128); int width = in.readUnsignedShort(), height = in.readUnsignedShort();
            boolean pauses = in.readBoolean(), modal = in.readBoolean();
            // readUnsignedByte yields 0 to 255, so values from 65 to 255 must be rejected
            // explicitly.
            int count = in.readUnsignedByte(); if (count > 64) throw new IllegalArgumentException("Too many widgets");
            var widgets = new ArrayList<GuiWidgetSpec>();
            for (int i = 0; i < count; i++) {
                String wid = text(in, 96); var type = choice(GuiWidgetType.values(), in.readUnsignedByte());
                var rect = new GuiRect(in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble());
                // Java evaluates constructor arguments left to right, so the label, enabled flag
                // and props are read in wire order; moving them into separate statements must keep
                // that order.
                widgets.add(new GuiWidgetSpec(wid, type, rect, text(in, 160), in.readBoolean(), map(in, 16, 64, 256)));
            }
            var metadata = map(in, 16, 64, 256);
            // For a ByteArrayInputStream, available() is the number of unread bytes, so any bytes
            // after the metadata are rejected.
            if (in.available() != 0) throw new IllegalArgumentException("Trailing GUI descriptor data");
            var decoded = new GuiSpec(id, role, title, width, height, pauses, modal, widgets, metadata);
            // The layout bounds are the spec size plus 24, with a floor of 256; for example, 412
            // by 246 gives 436 by 270, and 100 by 100 gives 256 by 256. The return value is not
            // used.
            GuiLayout.resolve(decoded, Math.max(width + 24, 256), Math.max(height + 24, 256), 1);
            return decoded;
        } catch (IOException exception) { throw new IllegalArgumentException("Incomplete GUI descriptor", exception); }
    }

    private static <T> T choice(T[] values, int index) {
        // The index comes from an unsigned byte and is never negative, so only the upper bound
        // needs a check.
        if (index >= values.length) throw new IllegalArgumentException("Unknown GUI variant");
        return values[index];
    }
    /**
     * The limit counts UTF-8 bytes, not characters, and the length is written in a two-byte
     * prefix.
     */
    private static void text(DataOutputStream out, String value, int max) throws IOException {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > max) throw new IllegalArgumentException("Long GUI text");
        out.writeShort(bytes.length); out.write(bytes);
    }
    private static String text(DataInputStream in, int max) throws IOException {
        int length = in.readUnsignedShort(); if (length > max) throw new IllegalArgumentException("Long GUI text");
        byte[] bytes = new byte[length]; in.readFully(bytes);
        try {
            // REPORT makes invalid UTF-8 byte sequences throw instead of being silently replaced.
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException exception) {
            throw new IllegalArgumentException("Malformed GUI UTF-8", exception);
        }
    }
    private static void map(DataOutputStream out, Map<String,String> data, int count, int key, int value) throws IOException {
        if (data.size() > count) throw new IllegalArgumentException("Too many GUI properties");
        out.writeByte(data.size());
        // Copying into a TreeMap writes entries in key order, so equal maps always encode to
        // identical bytes whatever their iteration order.
        for (var item : new java.util.TreeMap<>(data).entrySet()) {
            text(out, item.getKey(), key); text(out, item.getValue(), value);
        }
    }
    private static Map<String,String> map(DataInputStream in, int count, int key, int value) throws IOException {
        int size = in.readUnsignedByte(); if (size > count) throw new IllegalArgumentException("Too many GUI properties");
        Map<String,String> data = new java.util.TreeMap<>();
        for (int i = 0; i < size; i++) {
            String k = text(in, key), v = text(in, value);
            // encode cannot emit the same key twice, so a repeated key can only come from
            // hand-built bytes and is rejected.
            if (data.putIfAbsent(k, v) != null) throw new IllegalArgumentException("Duplicate GUI property");
        }
        return data;
    }
}

/*
 * Encodes an effect event into a fixed 74-byte big-endian packet and decodes it back. The effect
 * id travels as its position in the sorted id list of an EffectCatalog, not as a string. The
 * constructor sorts the catalogue ids once and hashes them into a fingerprint. encode stamps that
 * fingerprint into every packet, and decode rejects a packet whose length, magic, version,
 * fingerprint or index disagrees with this instance. Both ends therefore need codecs built from
 * catalogues with the same id set.
 */
package dev.priteto.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;

/**
 * Stable, versioned binary protocol used to reconstruct an effect event on the client.
 *
 * <p>The wire contains an index into a deterministic catalogue, not a string. The recipient must
 * know the exact catalogue fingerprint, otherwise decoding fails closed instead of silently using a
 * different registry ordering.</p>
 *
 * <p>All fields are big-endian through {@link DataOutputStream}. Packet layout is therefore:</p>
 *
 * <pre>
 * int    magic          = 0x50434F52 ("PCOR")
 * byte   version        = 2
 * long   fingerprint    = first 8 bytes of SHA-256(sorted IDs, each followed by '\n')
 * byte   catalogueIndex
 * double origin.x origin.y origin.z
 * float  facing.x facing.z
 * long   seed
 * long   serverTick
 * int    emitterId
 * long   sequence
 * </pre>
 */
public final class EffectPacketCodec {
    public static final int MAGIC = 0x50434F52;
    public static final int VERSION = 2;
    /**
     * Sum of the field widths in layout order: 4+1+8+1+24+8+8+8+4+8 = 74 bytes. Both encode and
     * decode check packet length against this value.
     */
    public static final int PACKET_BYTES = 4 + 1 + 8 + 1 + 24 + 8 + 8 + 8 + 4 + 8;

    private final EffectCatalog catalog;
    /**
     * Catalogue ids in ascending String order, with duplicates removed by the TreeSet. A packet
     * index is a position in this list, so codecs built over the same id set assign the same
     * indices whatever order catalog.all() returns them in.
     */
    private final List<String> ids;
    private final long fingerprint;

    public EffectPacketCodec(EffectCatalog catalog) {
        this.catalog = Objects.requireNonNull(catalog);
        this.ids = List.copyOf(new TreeSet<>(catalog.all().keySet()));
        // The index travels as one unsigned byte, so at most 255 ids (indices 0..254) fit. An
        // empty catalogue is rejected too.
        if (ids.isEmpty() || ids.size() > 0xff) {
            throw new IllegalArgumentException("Catalogue size");
        }
        this.fingerprint = fingerprint(ids);
    }

    private static long fingerprint(List<String> ids) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            for (String id : ids) {
                sha.update(id.getBytes(StandardCharsets.US_ASCII));
                sha.update((byte) '\n');
            }
            // Reads the first 8 of the 32 digest bytes as one big-endian long. The IOException
            // branch exists only because DataInputStream declares it.
            return new DataInputStream(new ByteArrayInputStream(sha.digest())).readLong();
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public long fingerprint() {
        return fingerprint;
    }

    public byte[] encode(EffectEvent event) {
        Objects.requireNonNull(event);
        catalog.require(event.id());
        // The ids are sorted, so a binary search finds the index that is written below.
        int idx = Collections.binarySearch(ids, event.id());
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(PACKET_BYTES);
            DataOutputStream out = new DataOutputStream(buffer);
            out.writeInt(MAGIC);
            out.writeByte(VERSION);
            out.writeLong(fingerprint);
            // writeByte keeps only the low 8 bits; the constructor's 255-id limit keeps the index
            // within them.
            out.writeByte(idx);
            out.writeDouble(event.origin().x());
            out.writeDouble(event.origin().y());
            out.writeDouble(event.origin().z());
            // Facing is narrowed to float and its y component is not sent, so decode yields (x, 0,
            // z) at float precision.
            out.writeFloat((float) event.facing().x());
            out.writeFloat((float) event.facing().z());
            out.writeLong(event.seed());
            out.writeLong(event.serverTick());
            out.writeInt(event.emitterId());
            out.writeLong(event.sequence());
            out.flush();
            byte[] packet = buffer.toByteArray();
            // Fails if PACKET_BYTES and the sequence of writes above fall out of step.
            if (packet.length != PACKET_BYTES) {
                throw new AssertionError("Packet layout drift");
            }
            return packet;
        } catch (IOException impossible) {
            throw new AssertionError(impossible);
        }
    }

    /**
     * Checks run in wire order: length, magic, version, fingerprint, then index. Every failure is
     * an IOException, so callers handle a single failure type for any bad packet.
     */
    public EffectEvent decode(byte[] bytes) throws IOException {
        if (bytes == null || bytes.length != PACKET_BYTES) {
            throw new IOException("Invalid packet length");
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        if (in.readInt() != MAGIC) {
            throw new IOException("Wrong protocol magic");
        }
        int version = in.readUnsignedByte();
        if (version != VERSION) {
            throw new IOException("Unsupported protocol version");
        }
        if (in.readLong() != fingerprint) {
            throw new IOException("Effect catalogue does not match");
        }
        int idx = in.readUnsignedByte();
        if (idx >= ids.size()) {
            throw new IOException("Unregistered effect index");
        }
        try {
            // Java evaluates constructor arguments left to right, so the reads follow wire order.
            // Reordering these arguments would scramble the fields.
            EffectEvent event = new EffectEvent(
                    ids.get(idx),
                    new Vec3(in.readDouble(), in.readDouble(), in.readDouble()),
                    new Vec3(in.readFloat(), 0, in.readFloat()),
                    in.readLong(),
                    in.readLong(),
                    in.readInt(),
                    in.readLong());
            if (in.available() != 0) {
                throw new IOException("Packet contains trailing data");
            }
            return event;
        } catch (IllegalArgumentException ex) {
            throw new IOException("Invalid event", ex);
        }
    }
}

/*
 * Carries a chant snapshot as a custom payload: dimension, owner id, kind, phase, center, tick
 * range, energy and up to 16 member positions. CODEC writes the fields in a fixed order and reads
 * them back in the same order. Decoding ends in the canonical constructor, so a packet that fails
 * its checks throws IllegalArgumentException instead of producing a record.
 */
package dev.priteto.core.neoforge;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public record ChorusPayload(ResourceLocation dimension, int owner, int kind, int phase, Vec3 center, long tick, long start, double energy, List<Vec3> members) implements CustomPacketPayload {
	public static final Type<ChorusPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("pandenomiumcore", "chorus"));
	public static final StreamCodec<RegistryFriendlyByteBuf, ChorusPayload> CODEC = StreamCodec.of((b, p) -> {
		b.writeResourceLocation(p.dimension);
		b.writeInt(p.owner);
		// A single byte is enough because the constructor limits kind to 0–9 and phase to 0–2;
		// both are read back unsigned.
		b.writeByte(p.kind);
		b.writeByte(p.phase);
		write(b, p.center);
		b.writeLong(p.tick);
		b.writeLong(p.start);
		b.writeDouble(p.energy);
		b.writeByte(p.members.size());
		for (Vec3 m : p.members) write(b, m);
	}, b -> {
		ResourceLocation dim = b.readResourceLocation();
		int owner = b.readInt(), kind = b.readUnsignedByte(), phase = b.readUnsignedByte();
		Vec3 c = read(b);
		long tick = b.readLong(), start = b.readLong();
		double energy = b.readDouble();
		int n = b.readUnsignedByte();
		// This check stops before any positions are read, since a byte count could claim up to
		// 255.
		if (n > 16) throw new IllegalArgumentException("Too many chanters");
		List<Vec3> members = new ArrayList<>();
		for (int i = 0; i < n; i++) members.add(read(b));
		return new ChorusPayload(dim, owner, kind, phase, c, tick, start, energy, members);
	});

	public ChorusPayload(ResourceLocation dimension, int owner, int kind, int phase, Vec3 center, long tick, long start, double energy, List<Vec3> members) {
		// List.copyOf takes an immutable copy, throwing on a null list or element, so later
		// changes to the caller's list do not reach the record.
		members = List.copyOf(members);
		if (dimension == null || owner < 0 || kind < 0 || kind > 9 || phase < 0 || phase > 2
				|| !valid(center) || tick < 0 || start < 0 || start > tick || !Double.isFinite(energy) || energy < 0
				|| energy > 32_000_000 || members.size() > 16) throw new IllegalArgumentException("Invalid chant snapshot");
		// 4096 is a squared distance, so every member must lie within 64 of center.
		for (Vec3 p : members) if (!valid(p) || p.distanceToSqr(center) > 4096) throw new IllegalArgumentException("Invalid chanter position");
		this.dimension = dimension; this.owner = owner; this.kind = kind; this.phase = phase; this.center = center;
		this.tick = tick; this.start = start; this.energy = energy; this.members = members;
	}
	private static Vec3 read(RegistryFriendlyByteBuf b) { return new Vec3(b.readDouble(), b.readDouble(), b.readDouble()); }
	private static void write(RegistryFriendlyByteBuf b, Vec3 p) { b.writeDouble(p.x); b.writeDouble(p.y); b.writeDouble(p.z); }
	/**
	 * A position must be finite, within 30,000,000 horizontally and under 4096 in absolute height.
	 */
	private static boolean valid(Vec3 p) { return p != null && Double.isFinite(p.x) && Double.isFinite(p.y) && Double.isFinite(p.z) && Math.abs(p.x) <= 30_000_000 && Math.abs(p.z) <= 30_000_000 && Math.abs(p.y) < 4096; }
	@Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}

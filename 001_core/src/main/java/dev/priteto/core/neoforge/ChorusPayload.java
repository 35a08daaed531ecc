package dev.priteto.core.neoforge;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public record ChorusPayload(ResourceLocation dimension, int owner, int kind, int phase, Vec3 center, long tick, long start,
        double energy, List<Vec3> members) implements CustomPacketPayload {
    /**
     * Packet type id registered under the pandenomiumcore namespace.
     */
    public static final Type<ChorusPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("pandenomiumcore", "chorus"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ChorusPayload> CODEC = StreamCodec.of((b,p)-> {
        b.writeResourceLocation(p.dimension); b.writeInt(p.owner); b.writeByte(p.kind); b.writeByte(p.phase);
        // Kind, phase and member count are each written as one byte; the constructor bounds keep
        // them within range.
        write(b,p.center); b.writeLong(p.tick); b.writeLong(p.start); b.writeDouble(p.energy); b.writeByte(p.members.size());
        for (Vec3 m : p.members) write(b,m);
    }, b -> {
        ResourceLocation dim = b.readResourceLocation(); int owner=b.readInt(); int kind=b.readUnsignedByte(); int phase=b.readUnsignedByte();
        Vec3 center=read(b); long tick=b.readLong(); long start=b.readLong(); double energy=b.readDouble(); int n=b.readUnsignedByte();
        // Checked before the loop so a large count cannot make the reader allocate or read beyond
        // 16 positions.
        if(n>16) throw new IllegalArgumentException("Too many chanters");
        var ms=new java.util.ArrayList<Vec3>();
        for(int i=0;i<n;i++) ms.add(read(b));
        return new ChorusPayload(dim,owner,kind,phase,center,tick,start,energy,ms);
    });
    public ChorusPayload {
        // Copying first means the checks below see a list that cannot change afterwards, and a
        // null member list fails.
        members=List.copyOf(members);
        // Start may not be after tick, energy must be finite and within 0 to 32,000,000, and kind
        // 0..5, phase 0..2.
        if(dimension==null||owner<0||kind<0||kind>5||phase<0||phase>2||!valid(center)||tick<0||start<0||start>tick||!Double.isFinite(energy)||energy<0||energy>32_000_000||members.size()>16)
            throw new IllegalArgumentException("Invalid chant snapshot");
        // Every chanter must lie within 64 blocks of the center, compared as squared distance
        // 4096.
        for(Vec3 p:members) if(!valid(p)||p.distanceToSqr(center)>64*64) throw new IllegalArgumentException("Invalid chanter position");
    }
    private static Vec3 read(RegistryFriendlyByteBuf b){return new Vec3(b.readDouble(),b.readDouble(),b.readDouble());}
    private static void write(RegistryFriendlyByteBuf b,Vec3 p){b.writeDouble(p.x);b.writeDouble(p.y);b.writeDouble(p.z);}
    /**
     * Horizontal coordinates must stay within 30,000,000 and height within 4096 either way; NaN
     * and infinities fail.
     */
    private static boolean valid(Vec3 p){return p!=null&&Double.isFinite(p.x)&&Double.isFinite(p.y)&&Double.isFinite(p.z)&&Math.abs(p.x)<=30_000_000&&Math.abs(p.z)<=30_000_000&&Math.abs(p.y)<4096;}
    @Override public Type<? extends CustomPacketPayload> type(){return TYPE;}
}

/*
 * Turns an art and an age into a list of flat render surfaces: discs, orbs and beams. Art holds
 * each art's fixed data and string id, and find maps an id back to its Art. scene derives shared
 * fade envelopes from age, then draws a common ground sigil, the chosen art's own layout, and a
 * late base ring. All of it goes through a Painter, which shifts every position by origin and
 * drops pieces too small or too faint to see. scene keeps no state between calls, so any age can
 * be asked for in any order.
 */
package dev.priteto.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/* Grand arts charge until RELEASE, then release their blow and fade out until END.
Renders scale down with the low and reduced flags. */
public final class GrandArts {
/**
 * RELEASE splits the charge phase from the blow; END is exclusive, so scene returns nothing once
 * age reaches it.
 */
public static final int RELEASE=60,END=160;
public enum Art{
/**
 * Constructor order is title, magic flag, RGB colour, cost, cooldown, radius, damage.
 */
ASTRAL_TRIBUNAL("Astral Tribunal",true,0xFFE29A,80000,600,16,900),
SOLSTICE_CRUCIBLE("Solstice Crucible",true,0xFF9438,120000,900,20,1500),
LUNAR_REQUIEM("Lunar Requiem",true,0xA9EAFF,65000,500,14,600),
ABYSSAL_SINGULARITY("Abyssal Singularity",true,0xA46BFF,100000,800,18,1200),
CELESTIAL_SPIRE("Celestial Spire",true,0xFFF1B5,90000,700,12,450),
STARWEAVER("Starweaver",false,0x74DDFF,45000,400,14,250),
ECLIPSE_MANTLE("Eclipse Mantle",false,0xBB65F5,75000,600,16,800),
RUNIC_BASTION("Runic Bastion",false,0x65FFD0,50000,500,18,0),
COMET_CROWN("Comet Crown",false,0xFFB96E,85000,700,20,400),
HORIZON_CLEAVER("Horizon Cleaver",false,0xF58AFF,110000,900,6,1400);
public final String title;public final boolean magic;public final int color;public final int cost,cooldown;public final double radius,damage;
Art(String t,boolean m,int c,int cost,int cd,double r,double d){title=t;magic=m;color=c;this.cost=cost;cooldown=cd;radius=r;damage=d;}
/**
 * id lowercases with Locale.ROOT, so the result does not depend on the default locale;
 * ASTRAL_TRIBUNAL gives "grand_astral_tribunal". centered and pulse each pick a fixed set of three
 * arts.
 */
public String id(){return "grand_"+name().toLowerCase(Locale.ROOT);}public boolean centered(){return this==ECLIPSE_MANTLE||this==RUNIC_BASTION||this==HORIZON_CLEAVER;}public boolean pulse(){return this==CELESTIAL_SPIRE||this==STARWEAVER||this==COMET_CROWN;}}
// Finds an Art by its id, returning null when the id does not exist.
public static Art find(String id){for(Art a:Art.values())if(a.id().equals(id))return a;return null;}
public enum Kind{DISC,ORB,BEAM}
/**
 * For DISC, b and c span the disc plane. For ORB both are zero. For BEAM, at and b are the
 * endpoints and size is the width. Positions already include the painter's origin.
 */
public record Surface(Kind kind,String texture,Vec3 at,Vec3 b,Vec3 c,double size,double angle,int rgb,double alpha){}
private static final Vec3 EAST=new Vec3(1,0,0),NORTH=new Vec3(0,0,1);
private GrandArts(){}
private static double clamp(double x){return Math.max(0,Math.min(1,x));}
/**
 * Smoothstep 3x²−2x³ on the clamped input: 0.5 gives 0.5 and 0.25 gives 0.15625.
 */
private static double smooth(double x){x=clamp(x);return x*x*(3-2*x);}
// Builds the visual surfaces of an art at the given age; empty outside the art's lifetime.
public static List<Surface> scene(Art art,double age,Vec3 origin,Vec3 facing,Vec3 sky,boolean low,boolean reduce){if(!Double.isFinite(age)||age<0||age>=END)return List.of();Painter p=new Painter(art,origin,low);double visible=smooth(age/12)*smooth((END-age)/30),charge=smooth(age/RELEASE),impact=smooth((age-RELEASE)/8),fade=smooth((140-age)/30),spin=reduce?0:age*0.012,release=impact*fade;Vec3 up=Vec3.UP,front=new Vec3(facing.x(),0,facing.z()).normalizedOr(NORTH),right=up.cross(front);double radius=art.radius*(0.25+0.75*smooth(age/26));p.disc("grand_sigil_"+art.ordinal(),v(0,0.15,0),EAST,NORTH,radius,spin,art.color,visible*0.85);switch(art){
case ASTRAL_TRIBUNAL->{p.disc("grand_sigil_0",v(0,34,0),EAST,NORTH,22*charge,-spin,art.color,visible);
// After release each beam drops to the ground, staggered by 2 per index. For i=3 at age 70,
// smooth(4/12)≈0.26 of the way down. Before release, thin beams converge on the orb.
for(int i=0;i<(low?4:8);i++){double a=i*Math.PI*2/(low?4:8);Vec3 o=v(Math.cos(a)*12,24+4*Math.sin(a),Math.sin(a)*12);p.disc("grand_sigil_0",o,EAST,NORTH,4+2*charge,-spin*1.5,art.color,visible);if(age>=RELEASE){double r=reduce?1:smooth((age-RELEASE-i*2)/12);p.beam(o,o.plus(v(0,-o.y()*r,0)),0.5+release*0.7,art.color,release);}else p.beam(o,v(0,30,0),0.08,art.color,charge*0.5);}
p.orb("grand_plasma",v(0,30,0),1+charge*3,spin,art.color,visible*0.8);}
// The core grows from 2 to 11 while charging, then shrinks over 20 units to a floor of 0.2. It
// vanishes entirely at age 85.
case SOLSTICE_CRUCIBLE->{Vec3 core=v(0,14,0);double r=age<RELEASE?2+charge*9:Math.max(0.2,11*(1-smooth((age-RELEASE)/20)));p.disc("grand_hex",v(0,0.23,0),EAST,NORTH,radius,0,art.color,visible*0.55);if(age<85){p.orb("grand_molten",core,r,spin,art.color,visible);p.disc("grand_sigil_1",core,EAST,NORTH,r*1.5,-spin,art.color,visible*0.8);}if(age<RELEASE)p.beam(core,core.plus(sky.times(120)),0.3+charge*0.5,art.color,visible*0.65);if(age>=RELEASE){p.beam(v(0,48,0),v(0,0.3,0),2.5*release,art.color,release);p.disc("grand_sigil_1",v(0,0.4,0),EAST,NORTH,8+30*impact,spin,art.color,release);}}
// The pre-release beam points away from sky. Six pillars stand at 60° steps, radius 14, and rise
// to height 20.
case LUNAR_REQUIEM->{for(int i=0;i<4;i++)p.disc("grand_sigil_2",v(0,2+i*9*charge,0),EAST,NORTH,15-i*2,spin*(i%2==0?1:-1),art.color,visible*0.75);p.orb("grand_plasma",v(0,34,0),4*charge,spin*0.4,0xD9F5FF,visible*0.8);if(age<RELEASE)p.beam(v(0,34,0),v(0,34,0).plus(sky.times(-120)),0.4,art.color,visible*0.5);if(age>=RELEASE)p.beam(v(0,34,0),v(0,0,0),3.0*release,art.color,release*0.8);for(int i=0;i<6;i++){double a=i*Math.PI/3;p.beam(v(Math.cos(a)*14,0,Math.sin(a)*14),v(Math.cos(a)*14,20*charge,Math.sin(a)*14),0.12,art.color,visible*0.6);}}
// Each star's phase t cycles 0 to 1, so its beam start spirals inward from radius 24. reduce
// freezes t at 0.5, which gives radius 12.
case ABYSSAL_SINGULARITY->{Vec3 core=v(0,10,0);double r=age<RELEASE?1+9*charge:Math.max(0.4,10*(1-smooth((age-RELEASE)/20)));p.orb("grand_void",core,r,spin,0x503078,visible);p.disc("grand_sigil_3",core,EAST,up,r*1.4,spin,art.color,visible);p.disc("grand_sigil_3",core,EAST,NORTH,r*1.7,-spin,art.color,visible*0.7);for(int i=0;i<(low?6:12);i++){double a=i*2.39996+spin,t=reduce?0.5:(age*0.025+i*0.13)%1,radiusA=24*(1-t);Vec3 star=v(Math.cos(a)*radiusA,5+Math.sin(a)*8,Math.sin(a)*radiusA);p.beam(star,core,0.15,art.color,visible*0.35);}if(age>=RELEASE)p.disc("grand_sigil_3",v(0,0.5,0),EAST,NORTH,5+30*impact,-spin,art.color,release);}
// After release, a white core beam is laid over a wider coloured one along the same axis.
case CELESTIAL_SPIRE->{for(int i=0;i<5;i++){p.disc("grand_sigil_4",v(0,1+i*12*charge,0),EAST,NORTH,12-i*0.7,spin*(i%2==0?1:-1),art.color,visible*0.8);}int n=low?6:12;for(int i=0;i<n;i++){double a=i*Math.PI*2/n;p.beam(v(Math.cos(a)*10,0,Math.sin(a)*10),v(Math.cos(a)*10,54*charge,Math.sin(a)*10),0.13,art.color,visible*0.7);}if(age>=RELEASE){p.beam(v(0,0,0),v(0,64,0),4*release,art.color,release*0.7);p.beam(v(0,0,0),v(0,64,0),1.2*release,0xFFFFFF,release);}}
// Post-release beams repeat every 20 units, staggered by 4. For i=1 at age 70, r=0.7, so the end
// is 0.3·o raised by 1.4.
case STARWEAVER->{for(int i=0;i<6;i++){double a=i*Math.PI/3+(reduce?0:spin*0.5);Vec3 o=v(Math.cos(a)*16,10+Math.sin(a)*6,Math.sin(a)*16),tan=v(-Math.sin(a),0,Math.cos(a));p.disc("grand_sigil_5",o,tan,up,4*charge,spin,art.color,visible);if(age>=RELEASE){double r=reduce?1:((age-RELEASE+i*4)%20)/20.0;p.beam(o,o.times(1-r).plus(v(0,2*r,0)),0.35,art.color,release);}else p.beam(o,v(0,8,0),0.06,art.color,visible*0.4);}p.orb("grand_plasma",v(0,8,0),2*charge,spin,art.color,visible*0.7);}
// Wings and limbs use right and up, so they follow the caster's facing. s mirrors each side.
case ECLIPSE_MANTLE->{for(int s:new int[]{-1,1})p.disc("grand_wing",right.times(s*9).plus(up.times(7)),right.times(s),up,12*charge,0,art.color,visible*0.85);for(int s:new int[]{-1,1})for(int i=0;i<5;i++){Vec3 a=right.times(s*(3+i*1.8)*charge).plus(up.times(4+Math.sin(i*0.7)*7)),b=right.times(s*(4+i*2)*charge).plus(up.times(2+i*0.5));p.beam(v(0,3,0),a,0.24,art.color,visible);p.beam(a,b,0.35,art.color,visible*0.8);}p.orb("grand_void",v(0,9,0),1+6*charge,spin,0x7344B0,visible*0.8);p.disc("grand_sigil_6",v(0,9,0),right,up,10*charge,-spin,art.color,visible);if(age>=RELEASE)p.disc("grand_sigil_6",v(0,1,0),EAST,NORTH,4+24*impact,spin,art.color,release);}
// Has no release stage and is left out of the late base ring below.
case RUNIC_BASTION->{p.orb("grand_hex",v(0,0,0),18*charge,spin*0.15,art.color,visible*0.3);for(int i=0;i<6;i++){double a=i*Math.PI/3;Vec3 o=v(Math.cos(a)*18,5,Math.sin(a)*18);p.disc("grand_sigil_7",o,v(-Math.sin(a),0,Math.cos(a)),up,4*charge,0,art.color,visible*0.8);p.beam(o,v(0,18*charge,0),0.08,art.color,visible*0.5);}p.disc("grand_sigil_7",v(0,18*charge,0),EAST,NORTH,7,spin,art.color,visible);}
// Each comet falls over 18 units, then rests 4 before repeating. For i=0 at age 69, t=0.5, giving
// height 20 and radius 13.6.
case COMET_CROWN->{p.disc("grand_sigil_8",v(0,36,0),EAST,NORTH,24*charge,-spin,art.color,visible);for(int i=0;i<(low?4:8);i++){double a=i*2.39996,t=age<RELEASE?0:(reduce?1:clamp((age-RELEASE+i*3)%22/18)),radiusA=16*(1-t*0.3);Vec3 o=v(Math.cos(a)*radiusA,36*(1-t)+2,Math.sin(a)*radiusA);p.orb("grand_molten",o,1.4+charge,spin,art.color,visible*0.8);p.beam(o,o.plus(v(-Math.cos(a)*5,12,-Math.sin(a)*5)),0.8,art.color,visible*0.8);}}
// Before release only the orb is drawn, and break skips the arc. The arc then moves out along
// front to 64 over 40 units, or stays at 32 with reduce. Segments join consecutive points for u in
// [−1.2, 1.2], with a thinner trail 3 units behind.
case HORIZON_CLEAVER->{p.disc("grand_sigil_9",v(0,3,0),right,up,8*charge,-spin,art.color,visible);if(age<RELEASE){p.orb("grand_plasma",v(0,3,0),0.5+charge*2,spin,art.color,visible);break;}double d=reduce?32:64*clamp((age-RELEASE)/40);for(int i=0;i<(low?10:24);i++){int n=low?10:24;double u1=-1.2+2.4*i/n,u2=-1.2+2.4*(i+1)/n;Vec3 a=front.times(d).plus(right.times(Math.sin(u1)*18)).plus(up.times(2+Math.cos(u1)*5)),b=front.times(d).plus(right.times(Math.sin(u2)*18)).plus(up.times(2+Math.cos(u2)*5));p.beam(a,b,0.7,art.color,release);p.beam(a.minus(front.times(3)),b.minus(front.times(3)),0.25,0x8D4EE8,release*0.5);}}}
// Strictly after release, a faint ring grows from art.radius to 1.6× between ages 100 and 150.
if(age>RELEASE&&art!=Art.RUNIC_BASTION)p.disc("grand_sigil_"+art.ordinal(),v(0,0.3,0),EAST,NORTH,art.radius*(1+0.6*smooth((age-100)/50)),-spin*0.3,art.color,visible*0.35);return List.copyOf(p.items);}
private static Vec3 v(double x,double y,double z){return new Vec3(x,y,z);}
/**
 * Collects the surfaces for one scene call, tied to one art and one origin.
 */
private static final class Painter{final List<Surface>items=new ArrayList<>();final Vec3 origin;final boolean low;final Art art;Painter(Art art,Vec3 origin,boolean low){this.art=art;this.origin=origin;this.low=low;}
/**
 * Pieces with size ≤0.01 or alpha ≤0.002 are dropped; stored alpha is clamped to [0,1].
 */
void disc(String t,Vec3 o,Vec3 a,Vec3 b,double s,double ang,int c,double al){if(s>0.01&&al>0.002)items.add(new Surface(Kind.DISC,t,origin.plus(o),a,b,s,ang,c,clamp(al)));}
void orb(String t,Vec3 o,double s,double spin,int c,double al){if(s>0.01&&al>0.002)items.add(new Surface(Kind.ORB,t,origin.plus(o),Vec3.ZERO,Vec3.ZERO,s,spin,c,clamp(al)));}
/**
 * Both endpoints are offset by origin, unlike a disc's axis vectors.
 */
void beam(Vec3 a,Vec3 b,double w,int c,double al){if(w>0.001&&al>0.002)items.add(new Surface(Kind.BEAM,"beam",origin.plus(a),origin.plus(b),Vec3.ZERO,w,0,c,clamp(al)));}}
}

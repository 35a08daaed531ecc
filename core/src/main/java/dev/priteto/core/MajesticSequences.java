/*
 * Turns one running effect instance at a given age into an immutable list of colored 3D line
 * strokes. Each effect id maps to a Profile, taken from the built-in table or from
 * Expansion7MajesticProfiles, whose identity picks one of eight drawing helpers. create normalizes
 * age to a fraction t of the effect's duration and derives overlapping stage envelopes (omen,
 * reveal, decree, aftermath, fade) that fade strokes in and out. It then layers an optional roster
 * pattern, the identity helper's strokes and shared omen and aftermath rings. Helpers work in
 * local space (x sideways, y up, z forward), and s maps each point through World into world
 * coordinates.
 */
package dev.priteto.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class MajesticSequences {
  private static final double TAU = Math.PI * 2.0;
  public enum Identity { REGALIA, ASTRAL, FRACTURE, SANCTUARY, RENEWAL, THUNDER, SOLAR, GRAVITY, FROST, ECLIPSE,
      FOREST, PRISM, BLADE, CHOIR, SCRIPT, TIME, VOID, PORTAL, APOCALYPSE, IMPACT }
  /**
   * Every field is range-checked on construction: points 5..32, crest 2..16, height and radius
   * .2..12, finite offset and spin, and spin at most 4 turns per lifetime in either direction.
   */
  public record Profile(Identity identity, int points, int crest, double height, double radius, double offset, double spin) {
    public Profile { Objects.requireNonNull(identity);
      if (points < 5 || points > 32 || crest < 2 || crest > 16 || height < .2 || height > 12
          || radius < .2 || radius > 12 || !Double.isFinite(offset)
          || !Double.isFinite(spin) || Math.abs(spin) > 4) throw new IllegalArgumentException("Invalid art profile"); }
  }
  /**
   * Built during class initialization, so a bad table row fails the class load, not a later
   * lookup.
   */
  private static final Map<String, Profile> PROFILES = profiles();
  private MajesticSequences() { }
  public static Profile profile(String id) {
    // The built-in table is checked first, so an id present in both sources resolves to the
    // built-in profile.
    Profile stock = PROFILES.get(id); if (stock == null) stock = Expansion7MajesticProfiles.find(id);
    if (stock == null) throw new IllegalArgumentException("Missing art profile: " + id); return stock; }
  /**
   * Returns only the built-in table's keys, in table order; ids known only to
   * Expansion7MajesticProfiles are not listed.
   */
  public static Set<String> ids() { return PROFILES.keySet(); }
  /** Builds the complete multi-stage, multi-stroke visual language for one active instance. */
  public static List<SignatureGeometry.Stroke> create(MotionEngine.Instance effect, double age) {
    Objects.requireNonNull(effect); EffectDefinition def = effect.definition(); Profile p = profile(def.id());
    // Ages outside [0, duration), and NaN, yield no strokes; with a zero duration every age is
    // rejected.
    if (!Double.isFinite(age) || age < 0 || age >= def.durationTicks()) return List.of();
    double t = age / def.durationTicks();
    // Each envelope is a smoothstep rise times one minus a later smoothstep fall. For example,
    // omen is full from t=.15 and fades between .44 and .62; at t=.5, ease(.333)=.259, so omen is
    // .741.
    double omen = ease(Math.min(1, t / .15)) * (1 - ease((t - .44) / .18));
    double reveal = ease((t - .12) / .26) * (1 - ease((t - .81) / .18));
    double decree = ease((t - .33) / .23) * (1 - ease((t - .84) / .15));
    double aftermath = ease((t - .60) / .18) * (1 - ease((t - .91) / .09));
    double fade = 1 - ease((t - .89) / .11);
    // Clamped to [.75, 2.3]: a definition scale of 4 gives 1.72, and a scale of 1 gives .43, which
    // is raised to .75.
    double scale = Math.min(2.3, Math.max(.75, def.scale() * .43));
    World w = new World(effect.origin(), effect.direction(), scale);
    boolean expansion7 = Expansion7MajesticProfiles.find(def.id()) != null;
    // Only expansion ids use the seed: its low two bits give modes 0..3, while other effects
    // always use mode 0.
    int mode = expansion7 ? (int)(effect.seed() & 3) : 0;
    // Mode 1 reverses the spin direction, and each mode also adds .27 rad per step to the starting
    // angle.
    double angle = p.offset() + t * TAU * p.spin() * (mode == 1 ? -1 : 1) + mode * .27;
    // pale moves each channel 28% of the way toward 255.
    int c = def.rgb(); int pale = highlight(c, .28);
    List<SignatureGeometry.Stroke> out = new ArrayList<>(18);
    RosterPatterns.Pattern pattern = RosterPatterns.find(def.id());
    // Mode 3 skips the roster pattern. Mode 1 lifts the pattern to .6 of the profile height, and
    // other modes draw it at -.5, just below the origin.
    if (pattern != null && mode < 3) { RosterPatterns.Shape shape = pattern.mode(mode); double r = p.radius();
      double h = mode == 1 ? p.height() * .6 : -.5; double intensity = Math.max(omen, reveal) * .65;
      switch (shape) {
        // A straight line across the radius along the forward axis, with a two-stroke arrowhead at
        // its forward end.
        case LANCE -> out.add(s(out, w, List.of(v(0, h, -r), v(0, h, r), v(-r * .2, h, r * .7), v(0, h, r), v(r * .2, h, r * .7)), intensity, c, 1.2));
        // CAGE adds four vertical posts from -.5 up to the profile height at quarter turns around
        // the cross.
        case CROSS, CAGE -> { out.add(s(out, w, List.of(v(-r, h, 0), v(r, h, 0)), intensity, c, 1.1)); out.add(s(out, w, List.of(v(0, h, -r), v(0, h, r)), intensity, c, 1.1)); if (shape == RosterPatterns.Shape.CAGE) for (int i = 0; i < 4; i++) { double a = i * TAU / 4; out.add(s(out, w, List.of(v(Math.cos(a) * r, -.5, Math.sin(a) * r), v(Math.cos(a) * r, p.height(), Math.sin(a) * r)), intensity, c, .8)); } }
        // Three circles of radius .3r sit .65r out at 120° spacing and orbit with angle, while
        // each circle's start point turns the opposite way.
        case PETALS, VOLLEY -> { for (int i = 0; i < 3; i++) { double a = i * TAU / 3 + angle; List<Vec3> pts = new ArrayList<>(); for (Vec3 point : circle(r * .3, h, -angle, 16)) pts.add(point.plus(v(Math.cos(a) * r * .65, 0, Math.sin(a) * r * .65))); out.add(s(out, w, pts, intensity, c, .85)); } }
        case FAN -> out.add(s(out, w, List.of(v(-r * .8, h, r * .6), v(0, h, -r * .3), v(r * .8, h, r * .6)), intensity, c, 1.2));
        // RING adds a counter-rotating inner circle at .52 of the radius.
        case RING, DISC -> { out.add(s(out, w, circle(r, h, angle, 48), intensity, c, 1.1)); if (shape == RosterPatterns.Shape.RING) out.add(s(out, w, circle(r * .52, h, -angle, 32), intensity, c, .8)); }
      } }
    // All twenty identities are covered across the eight helpers, so every profile draws its main
    // layer.
    switch (p.identity()) {
      case REGALIA, SANCTUARY -> architecture(out, w, p, t, reveal, decree, fade, c, pale);
      case ASTRAL, SOLAR, PRISM -> stars(out, w, p, t, reveal, decree, fade, c, pale);
      case FRACTURE, ECLIPSE, VOID -> singularity(out, w, p, t, reveal, decree, fade, c, pale);
      case RENEWAL, FROST, FOREST -> blossom(out, w, p, t, reveal, decree, fade, c, pale);
      case THUNDER, APOCALYPSE -> thunder(out, w, p, t, reveal, decree, fade, c, pale);
      case GRAVITY, TIME -> time(out, w, p, t, reveal, decree, fade, c, pale);
      case BLADE, IMPACT -> blade(out, w, p, t, reveal, decree, fade, c, pale);
      case CHOIR, SCRIPT, PORTAL -> arcana(out, w, p, t, reveal, decree, fade, c, pale);
    }
    // Near-zero envelopes add no strokes. The points count sets the ring's step count, so these
    // rings are polygons with that many sides.
    if (omen > .015) {
      out.add(s(out, w, circle(p.radius()*.72, -.58, angle, p.points()), .38*omen, pale, .62));
      out.add(s(out, w, circle(p.radius()*.52, p.height()*.67, -angle, p.points()), .18*omen, c, .4)); }
    // The ground ring spreads from .58 to 1.78 times the radius as t goes from .60 to 1.
    if (aftermath > .01) { double spread = .58 + 1.2 * ease((t - .60) / .40); out.add(s(out, w, circle(p.radius()*spread, -.62, angle * .2, 40), .44*aftermath, c, 1.10));
      // At most six spokes are drawn, but they are spaced by crest, so with crest 9 only six of
      // the nine directions appear. Their reach grows from .55 to 1.5 times the radius.
      for (int k = 0; k < Math.min(6, p.crest()); k++) { double a = k * TAU / p.crest() + p.offset(), r = p.radius()*(.55 + .95 * ease((t - .60) / .40));
        // The outer tip bobs by up to ±.10 in height, phase-shifted per spoke by k.
        out.add(s(out, w, List.of(v(r*.73*Math.cos(a), -.30, r*.73*Math.sin(a)), v(r*Math.cos(a), .32+Math.sin(t*12+k)*.10, r*Math.sin(a))), .36*aftermath, pale, .62)); } }
    // Copied so callers get an immutable list.
    return List.copyOf(out);
  }
  /**
   * Two mirrored arches and a lintel grow upward as rise goes from 0 to 1 over t .11..0.49, and a
   * rotating eight-point star crowns them.
   */
  private static void architecture(List<SignatureGeometry.Stroke> out, World w, Profile p, double t, double reveal, double decree, double fade, int c, int bright) {
    double rise = ease((t-.11)/.38), h = p.height()*rise, r = p.radius();
    for (int side : new int[]{-1,1}) { double x = side*r*.64;
      out.add(s(out, w, List.of(v(x,-.64,0), v(x,.42*h,0), v(x*.90,h*.79,.13), v(x*.42,h,.28), v(0,h*1.08,.30)), .83*reveal, bright, 1.55));
      out.add(s(out, w, List.of(v(x*.88,-.53,-.18), v(x*.72,h*.29,-.20), v(x*.80,h*.58,-.16)), .43*reveal, c, .9)); }
    out.add(s(out, w, List.of(v(-r*.64,h*.35,-.40), v(-r*.48,h*.19,-.40), v(r*.48,h*.19,-.40), v(r*.64,h*.35,-.40)), .78*reveal, bright, 1.60));
    out.add(s(out, w, star(8, r*.38, h*1.07, .30, t * 1.4), .83*decree*fade, bright, 1.45));
  }
  private static void thunder(List<SignatureGeometry.Stroke> out, World w, Profile p, double t, double reveal, double decree, double fade, int c, int bright) {
    // The bolt gains points as it descends, from 3 up to 26 at desc=1. The floor of 3 keeps
    // count-1 from being zero in the division below.
    double r=p.radius(), h=p.height()*1.18, desc=ease((t-.15)/.55); int count=Math.max(3,(int)Math.ceil(26*desc));
    // Each bolt runs from y=h down to -.65. The outer branches start ±.31r to the side and
    // converge toward the bottom, where the sine jitter also shrinks to zero.
    for (int branch=0; branch<3; branch++) { List<Vec3> bolt=new ArrayList<>(); for(int i=0;i<count;i++){double u=(double)i/(count-1),x=(branch-1)*r*.31*(1-u)+Math.sin(u*19+branch*4+p.offset())*.16*(1-u); bolt.add(v(x,h-u*(h+.65),.13*Math.sin(u*13+branch*2)));}
      // The middle branch is drawn brightest and widest.
      out.add(s(out, w, bolt, (branch==1?.99:.62)*decree*fade, branch==1?bright:c, branch==1?2.5:1.2)); }
    // A nine-point zigzag whose peaks alternate between .30r and .10r above .8h.
    List<Vec3> crown=new ArrayList<>(); for(int i=0;i<9;i++){double x=(i/8.0-.5)*r*1.6; crown.add(v(x,h*.8+(i%2==0?.30:.10)*r,h*.05));} out.add(s(out, w, crown,.54*reveal, bright,1.1));
    out.add(s(out, w, circle(r*.85,-.55,t*.23,32),.40*decree,c,1.0));
  }
  private static void time(List<SignatureGeometry.Stroke> out, World w, Profile p, double t, double reveal, double decree, double fade, int c, int bright) {
    // Three gears of .96, .72 and .48 times the radius stand in the vertical x-y plane, stepped
    // .18 forward each. Adjacent gears turn in opposite directions, the middle one 1.2 times
    // faster. Inner gears have three fewer teeth, but never fewer than six.
    for(int ring=0;ring<3;ring++){double radius=p.radius()*(.96-ring*.24), spin=p.offset()+t*TAU*(ring%2==0?p.spin():-p.spin()*1.2); out.add(s(out, w, gear(radius,spin,ring==0?p.points():Math.max(6,p.points()-3),ring*.18),(ring==0?.92:.63)*reveal,ring==1?bright:c,ring==0?1.75:1.0));}
    // The last point swings side to side once over the effect's lifetime.
    out.add(s(out, w, List.of(v(0,0,-.1),v(0,p.height()*.63,.17),v(Math.sin(t*TAU)*p.radius()*.31,-.12,.27)),.86*decree,bright,1.5));
  }
  private static void blossom(List<SignatureGeometry.Stroke> out, World w, Profile p, double t, double reveal, double decree, double fade, int c, int bright) {
    // Up to eight petals are drawn, spaced by crest, each opening .015 of t later than the
    // previous one. The sine reach is zero at both ends of a petal, and each petal twists .28 rad
    // around the axis as it rises.
    for(int petal=0;petal<Math.min(p.crest(),8);petal++){double a=p.offset()+petal*TAU/p.crest(), r=p.radius(), h=p.height(), open=ease((t-.12-petal*.015)/.45); List<Vec3> pts=new ArrayList<>(); for(int i=0;i<=16;i++){double u=i/16.0, reach=Math.sin(u*Math.PI)*r*open; pts.add(v(Math.cos(a+u*.28)*reach,-.12+u*h,Math.sin(a+u*.28)*reach));} out.add(s(out, w, pts,.67*reveal,petal%2==0?c:bright,.9));}
    out.add(s(out, w, star(p.crest(),p.radius()*.42,p.height()*.68,.06,t*1.2),.62*decree,bright,1.1));
  }
  private static void singularity(List<SignatureGeometry.Stroke> out, World w, Profile p, double t, double reveal, double decree, double fade, int c, int bright) {
    // collapse falls from 1 to 0 over t .40..0.78, shrinking the ring radius from .98 to .24 of
    // the profile radius.
    double collapse = 1 - ease((t - .40) / .38), r = p.radius()*(.24 + .74*collapse), h = p.height() * .55;
    out.add(s(out, w, circle(r,h,p.offset()+t*TAU*p.spin(),p.points()*2),.90*reveal,c,1.9));
    out.add(s(out, w, circle(r*.70,h,-t*TAU*.4,32),.62*reveal,bright,1.0));
    // Up to five spokes, spaced by crest, run from an elliptical outer point (1.6r sideways, r
    // forward) to an inner one at full height.
    for(int i=0;i<Math.min(5,p.crest());i++){double a=i*TAU/p.crest()+p.offset(); out.add(s(out, w, List.of(v(Math.cos(a)*r*1.6,h*.7,Math.sin(a)*r),v(Math.cos(a)*r*.65,h,Math.sin(a)*r*.40)),.72*decree,bright,1.1));}
  }
  private static void arcana(List<SignatureGeometry.Stroke> out, World w, Profile p, double t, double reveal, double decree, double fade, int c, int bright) {
    double r=p.radius(),h=p.height();
    // Two mirrored pillars rise and curve inward to meet at a point above the height.
    for(int frame=0;frame<2;frame++){double x=(frame==0?-1:1)*r*.70; out.add(s(out, w, List.of(v(x,-.45,0),v(x,h*.8,.04),v(x*.5,h,.16),v(0,h*1.1,.20)),.77*reveal,bright,1.2));}
    // Three star layers shrink by .15r each and step .25 forward. Even layers rotate with t and
    // the odd layer against it.
    for(int orbit=0;orbit<3;orbit++){double depth=orbit*.25; out.add(s(out, w, star(p.crest(),r*(.7-orbit*.15),h*.48,depth,t*(orbit%2==0?1:-1)+p.offset()),(orbit==0?.78:.44)*decree,orbit==1?bright:c,.85));}
  }
  private static void stars(List<SignatureGeometry.Stroke> out, World w, Profile p, double t, double reveal, double decree, double fade, int c, int bright) {
    double h=p.height(),r=p.radius();
    // Capped at 16 arms, which only matters above the Profile limit of 16 for crest.
    out.add(s(out, w, star(Math.min(16,p.crest()),r*.75,h*.72,0,p.offset()),.75*reveal,bright,1.25));
    // Closed diamond spire from 1.35 times the height down to -.52, the first point repeated to
    // close it.
    out.add(s(out, w, List.of(v(0,h*1.35,0),v(-r*.21,h*.28,0),v(0,-.52,.08),v(r*.21,h*.28,0),v(0,h*1.35,0)),.84*decree,c,1.8));
    out.add(s(out, w, circle(r*.35,h*.65,t*.4,40),.45*reveal,bright,.85));
  }
  private static void blade(List<SignatureGeometry.Stroke> out, World w, Profile p, double t, double reveal, double decree, double fade, int c, int bright) {
    // prog sweeps from 0 to 1 over t .30..0.68.
    double prog=ease((t-.30)/.38);
    // Each of three trails lags .12 behind the one before, and the .03 floor keeps a short arc
    // visible before the sweep starts. Theta sweeps up to 2.85 rad from -1.28, while z runs from
    // .9 to 2.15, so the slash sits in front of the origin.
    for(int trail=0;trail<3;trail++){double lag=trail*.12, phase=Math.max(.03,prog-lag); List<Vec3> edge=new ArrayList<>(); for(int i=0;i<=40;i++){double u=i/40.0,theta=-1.28+u*2.85*phase,r=p.radius()*(1+trail*.08); edge.add(v(Math.sin(theta)*r,.42+Math.cos(theta)*r*.68,.90+u*1.25+trail*.07));} out.add(s(out, w, edge,(trail==0?.99:trail==1?.49:.25)*reveal*fade,trail==0?bright:c,trail==0?2.8:1.25));}
    // The inner arc and the three-point glint appear only once decree passes .04.
    if(decree>.04){ List<Vec3> inner=new ArrayList<>(); for(int i=0;i<=32;i++){double u=i/32.0,theta=-1.28+u*2.85*prog; inner.add(v(Math.sin(theta)*(p.radius()*.80),.42+Math.cos(theta)*p.radius()*.50,.91+u*1.30));} out.add(s(out, w, inner,.58*decree,c,1.75)); out.add(s(out, w, List.of(v(-p.radius()*.19,.30,1.0),v(0,.80,1.4),v(p.radius()*.19,1.45,2.0)),.44*decree,bright,.85));}
  }
  /**
   * Forward is flattened to the horizontal, with (0,0,1) passed as the fallback direction. side is
   * (f.z, 0, -f.x), so forward (0,0,1) gives side (1,0,0). Every local offset is multiplied by
   * scale before being added to center.
   */
  private record World(Vec3 center, Vec3 forward, double scale) { Vec3 place(Vec3 local){
      Vec3 f=new Vec3(forward.x(),0,forward.z()).normalizedOr(new Vec3(0,0,1)), side=new Vec3(f.z(),0,-f.x());
      return center.plus(side.times(local.x()*scale)).plus(Vec3.UP.times(local.y()*scale)).plus(f.times(local.z()*scale)); } }
  /**
   * Maps points in order through w, and clamps alpha to [0, 1] so envelope products above 1 or
   * below 0 stay valid.
   */
  private static SignatureGeometry.Stroke s(List<SignatureGeometry.Stroke> ignored, World w, List<Vec3> local, double alpha, int rgb, double width) {
    List<Vec3> transformed = new ArrayList<>(local.size()); for (Vec3 v : local) transformed.add(w.place(v));
    return new SignatureGeometry.Stroke(transformed, width, Math.max(0, Math.min(1, alpha)), rgb); }
  private static Vec3 v(double x, double y, double z) { return new Vec3(x, y, z); }
  /**
   * Returns steps+1 points, with the last landing on the first angle plus a full turn, which
   * closes the loop.
   */
  private static List<Vec3> circle(double r, double y, double phase, int steps) {List<Vec3> pts=new ArrayList<>(); for(int i=0;i<=steps;i++){double a=phase+i*TAU/steps; pts.add(v(Math.cos(a)*r,y,Math.sin(a)*r));} return pts; }
  /**
   * Returns 2*sides+1 points in the vertical plane at depth z, alternating between full radius and
   * .48 of it.
   */
  private static List<Vec3> star(int sides,double r,double y,double z,double phase){List<Vec3> pts=new ArrayList<>(); for(int i=0;i<=sides*2;i++){double a=phase+i*Math.PI/sides, k=i%2==0?1.0:.48; pts.add(v(Math.cos(a)*r*k,y+Math.sin(a)*r*k,z));} return pts; }
  /**
   * Four samples per tooth, with every fourth pushed out to 1.15 times the radius to form a spike.
   */
  private static List<Vec3> gear(double r,double phase,int teeth,double z){List<Vec3> pts=new ArrayList<>(); for(int i=0;i<=teeth*4;i++){double a=phase+i*TAU/(teeth*4), f=i%4==0?1.15:1.0; pts.add(v(Math.cos(a)*r*f,Math.sin(a)*r*f,z));} return pts; }
  /**
   * Smoothstep on input clamped to [0, 1]: ease(.25)=.15625 and ease(.5)=.5.
   */
  private static double ease(double x){x=Math.max(0,Math.min(1,x)); return x*x*(3-2*x); }
  /**
   * Only the low 24 bits are used. For example, a channel of 100 with mix .28 becomes
   * 100+155*.28=143.4, which truncates to 143.
   */
  private static int highlight(int rgb,double mix){ int r=rgb>>>16&255,g=rgb>>>8&255,b=rgb&255; return ((int)(r+(255-r)*mix)<<16)|((int)(g+(255-g)*mix)<<8)|(int)(b+(255-b)*mix);}
  /**
   * Rows are id|identity|points|crest|height|radius|offset|spin. An unknown identity name or a bad
   * number throws, and Profile rejects out-of-range values.
   */
  private static Map<String, Profile> profiles() {
    String[] lines = {"abyssal_chains|FRACTURE|12|6|3.1|2.3|.13|.17","astral_starfall|ASTRAL|12|7|6.2|2.2|.37|.19","crimson_rift|FRACTURE|13|6|4.1|2.7|.16|-.21","crystal_sanctuary|SANCTUARY|10|8|3.8|3.1|.26|.09","renewal_rain|RENEWAL|12|7|4.2|2.8|.12|.11","storm_judgment|THUNDER|12|5|6.3|2.6|.24|.31","solar_lance|SOLAR|12|8|5.5|2.4|.26|.10","gravity_well|GRAVITY|13|9|3.1|2.9|.14|.36","frostglass_bloom|FROST|10|7|3.7|2.4|.61|.12","eclipse_mantle|ECLIPSE|12|6|4.4|3.4|.10|-.22","verdant_bloom|FOREST|11|8|4.5|3.3|.30|.10","prism_cascade|PRISM|11|10|3.5|3.0|.21|.28","skill_sunbreak|BLADE|13|7|4.4|3.4|.16|.22","skill_gravity_loom|GRAVITY|14|10|5.4|3.1|.70|-.23","skill_echo_blade|BLADE|12|7|3.1|3.3|.23|.28","skill_iron_choir|CHOIR|10|9|6.2|3.0|.15|.09","skill_verdant_oath|FOREST|9|5|5.0|3.2|.50|.09","skill_mirror_step|PORTAL|8|7|4.1|2.7|.20|.30","ultimate_ares|BLADE|14|7|5.3|4.3|.22|.40","ultimate_artemis|PRISM|13|9|6.0|4.0|.36|-.22","ultimate_ragnarok|APOCALYPSE|14|7|8.1|4.4|.14|.12","ultimate_kusanagi|BLADE|13|9|5.2|4.7|.24|.33","abyss_halo|VOID|12|7|3.4|3.2|.41|.23","astral_lexicon|SCRIPT|13|8|5.4|3.2|.52|.20","chrono_brand|TIME|12|12|4.2|3.0|.43|.36","seraph_verdict|SOLAR|11|9|6.5|3.9|.22|.25","tempest_dominion|THUNDER|14|8|6.6|3.8|.17|.40","aether_bloom|RENEWAL|12|8|4.2|3.3|.22|.15","solar_scripture|SCRIPT|12|9|5.6|3.3|.32|.26","nether_choir|CHOIR|11|8|5.7|3.3|.24|.21","starfall_manuscript|ASTRAL|10|9|6.5|3.6|.28|.35","void_tempo|TIME|11|9|3.6|3.1|.47|-.40","skill_void_sovereign|VOID|15|10|6.5|4.7|.15|-.32","skill_heavens_archive|SCRIPT|14|10|6.8|4.7|.61|.18","skill_clockwork_fate|TIME|13|12|5.1|4.0|.20|.54","skill_crown_of_ruin|APOCALYPSE|13|5|6.2|4.3|.16|-.29","skill_celestial_throne|REGALIA|14|9|7.6|4.9|.34|.11","skill_storm_regent|THUNDER|14|7|8.1|4.7|.19|.29","skill_abyssal_formula|SCRIPT|13|8|5.8|4.4|.42|-.31","skill_scarlet_dominion|FRACTURE|12|6|6.0|4.4|.28|.30","skill_runic_genesis|SCRIPT|14|12|6.1|4.0|.24|.22","skill_astral_monarch|REGALIA|14|10|7.1|4.8|.18|.20","player_summoning|PORTAL|12|8|6.1|3.8|.43|.31","reid_slash|BLADE|14|7|4.5|4.9|.32|.28","reid_impact|IMPACT|12|8|3.7|4.4|.12|.33"};
    Map<String, Profile> result = new LinkedHashMap<>();
    // A repeated id is rejected instead of silently replacing the earlier row.
    for (String line : lines) { String[] v=line.split("\\|"); Profile value=new Profile(Identity.valueOf(v[1]),Integer.parseInt(v[2]),Integer.parseInt(v[3]),Double.parseDouble(v[4]),Double.parseDouble(v[5]),Double.parseDouble(v[6]),Double.parseDouble(v[7])); if(result.putIfAbsent(v[0],value)!=null) throw new ExceptionInInitializerError("Duplicate cinematic profile"); }
    // LinkedHashMap keeps table order for ids(), and the wrapper prevents changes through the
    // returned map.
    return Collections.unmodifiableMap(result);
  }
}

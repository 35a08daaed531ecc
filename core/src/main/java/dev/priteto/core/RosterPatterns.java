/*
 * Maps 80 archetype ids to a three-shape Pattern and tests whether a point, given as forward and
 * side offsets from an origin, lies inside a shape of a given radius. The static block fills the
 * map in insertion order and fails class loading on a duplicate id or a count other than 80.
 * Callers pick the shape for a step with Pattern.mode and then query contains.
 */
package dev.priteto.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

// The eighty expansion archetypes reuse a bounded set of area shapes.
// Every predicate below is deterministic.
public final class RosterPatterns {
  public enum Shape { DISC, RING, CROSS, LANCE, CAGE, PETALS, VOLLEY, FAN }
  public record Pattern(Shape first, Shape second, Shape finale) {
    /**
     * Modes 0, 1 and 2 select first, second and finale; any other value throws.
     */
    public Shape mode(int mode){return switch(mode){case 0->first;case 1->second;case 2->finale;
      default->throw new IllegalArgumentException("mode");};}
  }

  private static final Map<String,Pattern> ALL=new LinkedHashMap<>();
  static {
    add(Shape.LANCE,Shape.CROSS,Shape.VOLLEY,"dawnspire_volley tempest_needlework cloudpiercer_rite winterglass_arsenal mirrorwake_corridor prismatic_script pearlescent_torrent skill_moonlit_duelist skill_echo_hunter skill_glass_harbinger");
    add(Shape.CROSS,Shape.CAGE,Shape.DISC,"auric_canticle thunderbloom_court hoarfrost_cathedral dusk_chamber runeforge_palace singular_lattice mirage_palace skill_crystal_judge skill_iron_symphonist skill_spectral_architect");
    add(Shape.RING,Shape.DISC,Shape.RING,"halo_of_cinders ion_mandala black_tide_orbit eclipse_shroud orbitweaver_gate tideglass_sanctum memory_bell skill_void_custodian skill_gravity_harper skill_ashen_monk");
    add(Shape.FAN,Shape.CROSS,Shape.PETALS,"heliarch_tide glacier_fugue crystal_undertow horizon_fold tide_of_stones azure_monsoon skill_tidal_arbiter skill_wind_shaper skill_aurora_herald skill_ember_cartographer");
    add(Shape.DISC,Shape.CAGE,Shape.VOLLEY,"skyforge_barrage hollow_star_rites parallax_cage ciphered_constellation falling_crown whispered_paradox skill_storm_chancellor skill_starlit_conductor skill_abyss_wayfinder skill_basilisk_scribe");
    add(Shape.DISC,Shape.RING,Shape.PETALS,"ember_covenant silent_snow_liturgy wayfarer_sigil glyphbound_aria spellthread_vault mistbound_oracle lucid_choir skill_gilded_witness skill_ash_seraph skill_luminous_outcast");
    add(Shape.PETALS,Shape.DISC,Shape.DISC,"verdigris_symphony bloomguard_garden roots_of_morning mossheart_requiem sylvan_tapestry skill_thornbound_heir skill_sapphire_mender skill_night_gardener skill_thorn_marshal dreamward_garden");
    add(Shape.LANCE,Shape.RING,Shape.CAGE,"umbral_vault monarchs_gravity astral_anchor abyssal_spring skill_mirror_oracle skill_clock_sentinel skill_rune_shepherd skill_horizon_keeper skill_arcane_tailor skill_lucid_warden");
    if(ALL.size()!=80) throw new IllegalStateException("Expected 80 expansion patterns");
  }
  /**
   * Each group string is split on single spaces, and a repeated id throws with that id as the
   * message.
   */
  private static void add(Shape a,Shape b,Shape c,String ids){for(String id:ids.split(" "))
    if(ALL.put(id,new Pattern(a,b,c))!=null) throw new IllegalStateException(id);}

  public static Set<String> ids(){return Collections.unmodifiableSet(ALL.keySet());}
  public static Pattern find(String id){return ALL.get(id);}
  /**
   * Non-finite input or a non-positive radius yields false, and every shape is clipped to the disc
   * of the given radius. The band half-width is a fifth of the radius but at least .8, so radius
   * 10 gives 2.
   */
  public static boolean contains(Shape shape,double forward,double side,double radius,int beat){
    if(!Double.isFinite(forward)||!Double.isFinite(side)||!Double.isFinite(radius)||radius<=0)return false;
    double d=Math.hypot(forward,side), width=Math.max(.8,radius*.20);
    if(d>radius)return false;
    return switch(shape){
      case DISC->true;
      case RING->d>=radius*.52;
      case CROSS->Math.abs(side)<=width||Math.abs(forward)<=width;
      case LANCE->Math.abs(side)<=width;
      case CAGE->d>=radius*.66||Math.abs(side)<=width*.65||Math.abs(forward)<=width*.65;
      // Because |cos 3θ| repeats every sixty degrees, this gives six angular lobes plus a small
      // central disc.
      case PETALS->d<=radius*.22||Math.abs(Math.cos(Math.atan2(side,forward)*3))>=.55;
      // The beat picks one of three sub-circles of radius .5r centered .48r out, a third of a turn
      // apart. Beat 0 at radius 10 centers on (4.8, 0), and beats equal modulo 3 land on the same
      // circle.
      case VOLLEY->{double a=beat*Math.PI*2/3; yield Math.hypot(forward-Math.cos(a)*radius*.48,side-Math.sin(a)*radius*.48)<=radius*.50;}
      // Points more than one band behind the origin are excluded. Any other point passes if it
      // lies near the origin or if its direction is within about 70 degrees of forward.
      case FAN->forward>=-width&&(d<=width||forward/d>=.35);
    };
  }
  private RosterPatterns(){}
}

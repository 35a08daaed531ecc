/*
 * Builds animated stroke figures for ten sovereign ultimate effects, keyed by effect id in an
 * ordered, read-only theme table. create normalises the effect's age to a 0..1 progress and
 * derives four fading envelopes (omen, rise, hit, wake) from it. Each effect's case then lays out
 * rings, stars, gears and polylines in a local frame and scales their opacity by those envelopes.
 * add moves each point into world space through Basis and drops strokes too faint to matter, so
 * the returned list changes in length over time.
 */
package dev.priteto.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SovereignCinematics
{
    private static final double TAU = Math.PI * 2.0;
    private SovereignCinematics() {}

    /**
     * Insertion order is kept, so callers iterating all() see the ten ids in the order they are
     * put below; the map cannot be changed after class load.
     */
    private static final Map<String, String> THEMES = themes();

    private static Map<String, String> themes()
    {
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("ultimate_solstice_archon", "solar_diadem");
        m.put("ultimate_abyssal_tribunal", "tide_scales");
        m.put("ultimate_thunder_imperator", "storm_sceptre");
        m.put("ultimate_verdant_sovereign", "living_tree");
        m.put("ultimate_parallax_emperor", "mirrored_gate");
        m.put("ultimate_cinder_revelation", "phoenix_spires");
        m.put("ultimate_eternal_chronicle", "celestial_clock");
        m.put("ultimate_eventide_regent", "umbra_crown");
        m.put("ultimate_glass_ascendant", "crystal_temple");
        m.put("ultimate_genesis_cantor", "runic_choir");
        return Collections.unmodifiableMap(new LinkedHashMap<String, String>(m));
    }

    /**
     * supports and create both read this table, so an id only yields geometry if it appears here
     * and also has a case in create's switch.
     */
    public static Map<String, String> all() { return THEMES; }
    public static boolean supports(String id) { return THEMES.containsKey(id); }

    public static List<SignatureGeometry.Stroke> create(MotionEngine.Instance effect, double age)
    {
        EffectDefinition def = effect.definition();
        // Anything outside 0 <= age < duration, including NaN or infinite age, produces an empty
        // list instead of an error.
        if (!supports(def.id()) || !Double.isFinite(age) || age < 0.0 || age >= def.durationTicks()) return List.of();
        double t = age / def.durationTicks();
        // Each envelope is an eased ramp up multiplied by an eased ramp down. For example, omen
        // climbs over t 0 to .17 and fades over .39 to .58; at t = .5 the fade factor is 1 -
        // ease(.579), about .38.
        double omen = ease(t / .17) * (1.0 - ease((t - .39) / .19));
        // At t = .5 hit is ease(.545), about .57, and its fade term is still 1 because (t - .80)
        // is negative and clamps to zero.
        double rise = ease((t - .09) / .36) * (1.0 - ease((t - .80) / .20));
        double hit = ease((t - .38) / .22) * (1.0 - ease((t - .80) / .13));
        double wake = ease((t - .61) / .14) * (1.0 - ease((t - .91) / .09));
        // The highlight colour moves each channel 81% of the way to 255, so a channel of 100
        // becomes 225 and a channel of 0 becomes 206.
        int base = def.rgb(), bright = highlight(base, .81);
        // The scale is half the definition's scale, held between .78 and 3.0: 4 gives 2.0, 1 gives
        // .78, 8 gives 3.0.
        Basis basis = new Basis(effect.origin(), effect.direction(), Math.min(3.0, Math.max(.78, def.scale() * .50)));
        java.util.List<SignatureGeometry.Stroke> strokes = new java.util.ArrayList<SignatureGeometry.Stroke>();

        // This faint shared ring is drawn before the per-effect strokes, so it always comes first
        // in the returned list.
        if (omen > .002) add(strokes, basis, ring(1.6, -.65, 32, t * .12), bright, .20 * omen, .62);
        switch (def.id())
        {
            case "ultimate_solstice_archon" ->
            {
                add(strokes, basis, ring(2.4, 3.1, 56, t * .45), base, .62 * rise, 1.5);
                add(strokes, basis, star(12, 1.1, 3.1, .2, t * .23), bright, .88 * hit, 1.6);
                for (int i = -3; i <= 3; i++) { double x = i * .42;
                    // Seven rays span x from -1.26 to 1.26. In two's complement (i & 1) is also 1
                    // for negative odd i, so i = -2, 0 and 2 get the extra .4 of height.
                    add(strokes, basis, List.of(v(x * .6, -.8, 0), v(x * .9, 2.7, 0), v(x, 3.55 + ((i & 1) == 0 ? .4 : 0), .12)), i == 0 ? bright : base, .64 * rise, 1.2); }
                add(strokes, basis, ring(3.0, -.7, 48, 0), bright, .36 * wake, 1.2); }
            case "ultimate_abyssal_tribunal" ->
            {
                add(strokes, basis, ring(2.9, .45, 50, t * .33), base, .70 * rise, 1.4);
                add(strokes, basis, ring(1.9, 2.25, 48, -t * .41), bright, .51 * rise, 1.2);
                add(strokes, basis, List.of(v(0,3.5,0), v(0,.9,0), v(-2.3,.9,0), v(2.3,.9,0)), bright, .84 * hit, 1.8);
                for (int side : new int[]{-1,1}) add(strokes, basis, List.of(v(side*2.3, .95,0), v(side*2.3,-.35,0), v(side*3.2,-.35,0), v(side*2.3,-.35,0), v(side*1.4,-.35,0)), base, .70 * hit, 1.4);
                add(strokes, basis, ring(3.2, -.55, 56, 0), bright, .35 * wake, 1.1); }
            case "ultimate_thunder_imperator" ->
            {
                add(strokes, basis, ring(2.2, 3.55, 44, t * .33), bright, .61 * omen, 1.3);
                for (int bolt = -2; bolt <= 2; bolt++)
                {
                    java.util.List<Vec3> pts = new java.util.ArrayList<Vec3>();
                    // Each bolt has 19 points falling from y 3.65 to -.6. Both the sideways offset
                    // and the sine wiggle scale by (1 - u), so every bolt ends at x = 0, separated
                    // only by its small z offset.
                    for (int k = 0; k < 19; k++) { double u = k / 18.0; double wiggle = Math.sin(u * 39 + bolt * 2.3) * .16 * (1 - u); pts.add(v(bolt * .46 * (1-u) + wiggle, 3.65 - u * 4.25, bolt * .08)); }
                    // Only the centre bolt follows the hit envelope and is drawn wider; the four
                    // side bolts follow rise.
                    add(strokes, basis, pts, bolt == 0 ? bright : base, bolt == 0 ? .98 * hit : .59 * rise, bolt == 0 ? 2.6 : 1.15);
                }
                add(strokes, basis, star(6, 2.1, -.6, 0, t * .4), bright, .44 * wake, 1.3); }
            case "ultimate_verdant_sovereign" ->
            {
                add(strokes, basis, List.of(v(0,-.7,0), v(0,2.9,0), v(-.25,3.35,0), v(0,3.8,0)), bright, .84 * rise, 1.8);
                for (int branch = 0; branch < 8; branch++) { double a = branch * TAU / 8.0; double x = Math.cos(a), z = Math.sin(a);
                    add(strokes, basis, List.of(v(0,1.4,0), v(x*1.2, 2.5, z*1.2), v(x*2.5, 3.45, z*2.5), v(x*1.65,3.85,z*1.65)), branch % 2 == 0 ? bright : base, .63 * rise, 1.2); }
                add(strokes, basis, ring(3.0,-.57,48,t*.13), base, .61 * wake, 1.4); }
            case "ultimate_parallax_emperor" ->
            {
                for (int side : new int[]{-1,1})
                {
                    add(strokes, basis, List.of(v(side*2.3,-.7,side*.55), v(side*2.3,3.5,side*.55), v(side*.8,4.15,side*.55), v(0,4.45,side*.55)), bright, .80 * rise, 1.5);
                    add(strokes, basis, List.of(v(side*.72,.3,side*.75), v(side*1.75,2.0,side*.70), v(side*.72,3.65,side*.75)), base, .65 * hit, 1.2);
                }
                add(strokes, basis, ring(1.75,2.2,40,t*.4), bright, .49 * hit, 1.0);
                add(strokes, basis, ring(2.65,-.66,48,-t*.24), base, .40 * wake, 1.4); }
            case "ultimate_cinder_revelation" ->
            {
                for (int flame = -3; flame <= 3; flame++)
                {
                    java.util.List<Vec3> feather = new java.util.ArrayList<Vec3>();
                    for (int i = 0; i <= 20; i++) { double u = i / 20.0; double x = flame * .33 + Math.sin(u * Math.PI) * flame * .29; feather.add(v(x, -.65 + u * (3.7 + Math.abs(flame)*.20), Math.sin(u*12 + flame)*.26)); }
                    add(strokes, basis, feather, flame == 0 ? bright : base, .80 * rise, flame == 0 ? 2.0 : 1.3);
                }
                add(strokes, basis, star(9,2.0,1.2,.15, t*.56), bright, .56 * hit, 1.4); add(strokes, basis, ring(3.2,-.55,56,t*.32), base, .55 * wake, 1.2); }
            case "ultimate_eternal_chronicle" ->
            {
                // Radii are 2.55, 1.95 and 1.35. The middle gear turns the other way and faster
                // (-1.6t against 1.1t), and only the outer one has 16 teeth.
                for (int gear = 0; gear < 3; gear++) { double r = 2.55 - gear*.60; add(strokes, basis, gear(r, gear == 1 ? -t * 1.6 : t * 1.1, gear == 0 ? 16 : 12, gear * .26), gear == 1 ? bright : base, (gear == 0 ? .94 : .62) * rise, gear == 0 ? 1.6 : 1.1); }
                // The hand's tip x is sin(t * TAU) * 1.55, so it sweeps one full cycle over the
                // effect's lifetime.
                add(strokes, basis, List.of(v(0,2.0,0), v(0,.4,.27), v(Math.sin(t * TAU) * 1.55,-.5,.30)), bright, .82 * hit, 1.8);
                add(strokes, basis, star(8,.6,2.0,.32,-t*.25), bright, .60 * wake, 1.1); }
            case "ultimate_eventide_regent" ->
            {
                add(strokes, basis, ring(2.7, 1.0, 64, t * .44), base, .87 * rise, 1.7);
                add(strokes, basis, ring(1.35, 1.0, 44, -t * .69), bright, .45 * rise, 1.25);
                for (int k = 0; k < 9; k++) { double a = k * TAU / 9.0; add(strokes, basis, List.of(v(Math.cos(a)*3.5, 1.20, Math.sin(a)*3.5), v(Math.cos(a)*1.35,1.0,Math.sin(a)*1.35)), bright, .65 * hit, 1.2); }
                add(strokes, basis, star(7,2.3,3.4,0,t*.23), base, .53 * omen, 1.1); add(strokes, basis, ring(3.3,-.55,48,t*.40), base, .35 * wake, 1.2); }
            case "ultimate_glass_ascendant" ->
            {
                for (int spire = -3; spire <= 3; spire++) { double x = spire * .55; add(strokes, basis, List.of(v(x,-.7,0), v(x*.9,2.4 + .25*Math.abs(spire),0), v(x*.9,3.8 + .24*(3-Math.abs(spire)),0), v(x*.5,2.35,.30)), spire % 2 == 0 ? bright : base, .81 * rise, 1.3); }
                add(strokes, basis, star(8,2.3,1.8,.35,-t*.34), bright, .65 * hit, 1.25); add(strokes, basis, ring(2.9,-.62,44,t*.22), base, .40 * wake, 1.3); }
            case "ultimate_genesis_cantor" ->
            {
                for (int i = 0; i < 7; i++) { double a = i * TAU / 7.0, r = 1.75;
                    add(strokes, basis, List.of(v(r*Math.cos(a), -.6, r*Math.sin(a)), v(r*Math.cos(a),3.2,r*Math.sin(a)), v(.45*Math.cos(a),4.05,.45*Math.sin(a))), i % 2 == 0 ? bright : base, .75 * rise, 1.2); }
                add(strokes, basis, star(11,2.5,2.5,0,t*.40), bright,.72 * hit,1.4); add(strokes, basis, ring(3.3,-.6,56,-t*.22), base,.42 * wake,1.35); }
            // This branch is reached only if an id is added to THEMES without a matching case,
            // because the supports check above returns early for unknown ids.
            default -> throw new AssertionError("Unsupported sovereign geometry");
        }
        // The copy is unmodifiable, so callers cannot alter the strokes that were built.
        return List.copyOf(strokes);
    }

    private record Basis(Vec3 origin, Vec3 direction, double scale)
    {
        /**
         * The figure is placed with local x along r, local y along world up and local z along the
         * horizontal heading h. Because the direction's y is zeroed, pitch never tilts the figure.
         * For h = (0,0,1), r is (1,0,0).
         */
        Vec3 transform(Vec3 p)
        {
            Vec3 h = new Vec3(direction.x(), 0.0, direction.z()).normalizedOr(new Vec3(0,0,1));
            // r is h rotated a quarter turn about the vertical; its dot product with h is h.x*h.z
            // - h.z*h.x = 0.
            Vec3 r = new Vec3(h.z(), 0.0, -h.x());
            return origin.plus(r.times(p.x() * scale)).plus(Vec3.UP.times(p.y() * scale)).plus(h.times(p.z() * scale));
        }
    }

    private static void add(java.util.List<SignatureGeometry.Stroke> out, Basis b, java.util.List<Vec3> pts, int color, double alpha, double width)
    {
        // Strokes with alpha below .005 are skipped. Any alpha that passes is clamped to [0, 1]
        // before the stroke is stored.
        if (alpha < .005) return;
        java.util.List<Vec3> transformed = new java.util.ArrayList<Vec3>(pts.size());
        for (Vec3 p : pts) transformed.add(b.transform(p));
        out.add(new SignatureGeometry.Stroke(transformed, width, Math.min(1.0, Math.max(0.0, alpha)), color));
    }

    private static Vec3 v(double x, double y, double z) { return new Vec3(x, y, z); }
    /**
     * Smoothstep on an input clamped to [0, 1]: ease(.5) = .5, and any negative input gives 0.
     */
    private static double ease(double x) { x = Math.min(1.0, Math.max(0.0, x)); return x * x * (3.0 - 2.0 * x); }
    private static int highlight(int color, double mix)
    {
        int r = (color >> 16) & 255, g = (color >> 8) & 255, b = color & 255;
        return ((int)(r*(1-mix) + 255*mix) << 16) | ((int)(g*(1-mix) + 255*mix) << 8) | (int)(b*(1-mix) + 255*mix);
    }
    private static java.util.List<Vec3> ring(double r,double y,int n,double spin)
    {
        java.util.List<Vec3> pts = new java.util.ArrayList<Vec3>(n+1);
        // The loop runs n + 1 times, so the last point repeats the first angle and closes the
        // loop.
        for (int i=0;i<=n;i++){double a=TAU*i/n+spin;pts.add(v(Math.cos(a)*r,y,Math.sin(a)*r));}
        return pts;
    }
    private static java.util.List<Vec3> star(int tips,double r,double y,double z,double spin)
    {
        java.util.List<Vec3> pts = new java.util.ArrayList<Vec3>(tips*2+1);
        // Points alternate between full radius at even i and .45 of the radius at odd i. The sine
        // terms tilt the star slightly in y and more in z.
        for(int i=0;i<=tips*2;i++){double a=TAU*i/(tips*2)+spin,length=((i&1)==0?r:r*.45);pts.add(v(Math.cos(a)*length,y+Math.sin(a)*length*.18,z+Math.sin(a)*length*.45));}
        return pts;
    }
    private static java.util.List<Vec3> gear(double r,double spin,int teeth,double z)
    {
        java.util.List<Vec3> pts = new java.util.ArrayList<Vec3>(teeth*4+1);
        // Every fourth point is pushed out to 1.12 times the radius to form a tooth. The disc
        // stands upright, centred at y = 1.9 and placed at depth z.
        for(int i=0;i<=teeth*4;i++){double a=TAU*i/(teeth*4)+spin,k=i%4==0?1.12:1.0;pts.add(v(Math.cos(a)*r*k,1.9+Math.sin(a)*r*k,z));}
        return pts;
    }
}

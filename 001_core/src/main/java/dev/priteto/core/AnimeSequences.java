package dev.priteto.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Anime-style strokes for selected signatures; every branch is deterministic for the instance and age. */
public final class AnimeSequences {
    private static final Set<String> IDS = Set.of("reid_slash", "reid_impact", "void_tempo", "skill_storm_regent", "skill_celestial_throne", "skill_clockwork_fate", "abyssal_chains", "astral_lexicon", "crimson_rift", "skill_heavens_archive", "renewal_rain", "player_summoning");
    private AnimeSequences() {}

    public static boolean supports(String id) { return IDS.contains(id); }
    /**
     * Smoothstep clamped to [0, 1], so inputs before or after a span give exactly 0 or 1.
     */
    private static double ease(double x) { x = Math.max(0, Math.min(1, x)); return x * x * (3 - 2 * x); }
    /**
     * Fades in over in0..in1 and out over out0..out1; both spans must be non-zero or the division
     * yields NaN or infinity.
     */
    private static double window(double t, double in0, double in1, double out0, double out1) {
        return ease((t - in0) / (in1 - in0)) * (1 - ease((t - out0) / (out1 - out0)));
    }

    public static List<SignatureGeometry.Stroke> create(MotionEngine.Instance instance, double age) {
        EffectDefinition def = instance.definition();
        // Unsupported ids, non-finite or negative age, and ages at or past the duration yield no
        // strokes; t is then always in [0, 1).
        if (!supports(def.id()) || !Double.isFinite(age) || age < 0 || age >= def.durationTicks()) return List.of();
        double t = age / def.durationTicks();
        Painter p = new Painter(instance);
        // Shared phases over normalized time: travel opens the effect, witness the middle and
        // cascade the end, overlapping slightly.
        double travel = window(t, 0.00, 0.18, 0.45, 0.62);
        double witness = window(t, 0.28, 0.40, 0.60, 0.78);
        double cascade = window(t, 0.57, 0.68, 0.81, 1.00);

        switch (def.id()) {
            case "reid_slash" -> {
                int ink = 0x278DFF; int electric = 0xA4E9FF;
                // Uses raw age in ticks, not t, so the charge lasts 14 ticks whatever the
                // duration.
                double charge = window(age, 0, 5, 12, 14);
                p.line(ink, .8 * charge, 2.8, v(.35,.1,0), v(.35,2.4,0));
                p.line(electric, charge, 1.0, v(.35,.1,0), v(.35,2.4,0));
                if (age >= 14 && age <= 40) {
                    // The arc moves from z=2 to z=102 over ticks 14 to 40, about 3.85 blocks per
                    // tick.
                    double z = 2 + (age - 14) / 26 * 100;
                    double alpha = ease((age - 14)/2) * (1 - ease((age - 37)/4));
                    List<Vec3> arc = new ArrayList<>();
                    for (int i = 0; i <= 32; i++) { double a = -1.18 + 2.36 * i / 32; arc.add(v(Math.sin(a)*8, 1.1 + Math.cos(a)*4 - 2.2, z)); }
                    p.path(0x218CFF, .83*alpha, 8.0, arc); p.path(0xBCEFFF, .92*alpha, 1.8, arc);
                    p.line(0x2C70DC, .45*alpha, 3.0, v(-5,1,z-2.5), v(0,2,z-1), v(5,1,z-2.5));
                }
            }
            case "reid_impact" -> {
                int blue = 0x237FFF;
                double wave = window(t, 0, .12, .26, .6);
                // Ring radius grows from 1 to just under 7 as t runs to 1.
                double front = 1 + t * 6;
                p.line(0x55BBFF, wave, 9, v(-7,0,0), v(7,0,0));
                p.line(0xD6F7FF, wave, 1.8, v(-7,0,0), v(7,0,0));
                for (int i=0;i<7;i++) { double a=i*Math.PI*2/7; p.line(blue,.65*cascade,3.0,v(Math.cos(a)*front,Math.sin(a)*front,0),v(Math.cos(a)*(front+.7),Math.sin(a)*(front+.7),-.3)); }
            }
            case "void_tempo" -> {
                int dark = 0x793CE5; int light = 0xC28AFF;
                for (int i=0;i<3;i++) { double pulse = window(t, i*.19, i*.19+.10, i*.19+.25, i*.19+.40); p.arc(dark, .85*pulse, 4.0, 1.2+i*.55, 1.1, i*.5, Math.PI*1.55, true); }
                p.line(light, witness, 3, v(0,-.2,0), v(.35,1.2,0), v(-.25,2.5,0));
            }
            case "skill_storm_regent" -> {
                int violet = 0x3198FF, bright=0xC0F6FF;
                for (int i=-2;i<=2;i++) p.line(violet, .8*travel, 3, v(i*.7,4.3,0), v(i*.65,5.2+.3*(2-Math.abs(i)),0), v(i*.55,4.5,0));
                p.line(0x33BEFF, witness, 7, v(0,5.5,0), v(-.55,3.8,.1), v(.4,2.8,0), v(-.2,1.1,0), v(0,0,0));
                p.line(bright, witness, 1.7, v(0,5.5,0), v(-.55,3.8,.1), v(.4,2.8,0), v(-.2,1.1,0), v(0,0,0));
                for (int s:new int[]{-1,1}) p.line(0x267CFF,.6*witness,2, v(.4,2.8,0), v(s*1.5,2.0,.3), v(s*2,0,.5));
                p.arc(0x2EC7FF, .5*cascade, 3.0, 1+t*3, 0, 0, Math.PI*2, false);
            }
            case "skill_celestial_throne" -> {
                int gold=0xE8AE32, pale=0xFFD977;
                double manifest=window(t,0,.38,.73,1); double rise=4*ease(t/.38);
                for (int s:new int[]{-1,1}) { p.line(gold,.9*manifest,7,v(s*1.6,0,0),v(s*1.6,rise,0),v(0,rise+1,0)); p.line(pale,.75*manifest,4,v(s*1.2,0,-.7),v(s*1.2,1.3,-.7),v(s*.8,1.3,0)); }
                p.line(0xFFD45B,manifest,6,v(-1.2,1.1,-.7),v(1.2,1.1,-.7));
                p.arc(0xFFF0AC,.7*witness,3.0,1.1,5.5,0,Math.PI*2,false);
            }
            case "skill_clockwork_fate" -> {
                int brass=0xD59636, cream=0xF1C36B;
                p.arc(brass,.9*(travel+witness)*.65,4.0,2.2,1.8,t*1.4,Math.PI*2,true);
                for(int i=0;i<12;i++){double a=i*Math.PI/6+t*.8; p.line(cream,.75*witness,3,v(Math.cos(a)*1.9,1.8+Math.sin(a)*1.9,0),v(Math.cos(a)*2.25,1.8+Math.sin(a)*2.25,0));}
                // Hand snaps to eight positions, 45 degrees apart, rather than sweeping.
                double a=Math.floor(t*8)*Math.PI/4; p.line(0x56C3E8,witness,3,v(0,1.8,0),v(Math.sin(a)*1.5,1.8+Math.cos(a)*1.5,0));
            }
            case "abyssal_chains" -> {
                int blue=0x6740B9, red=0xAA66E2;
                for(int s:new int[]{-1,1}) for(int i=0;i<7;i++){ double m=window(t,i*.035,.18+i*.035,.66,.96); double x=s*(3.2-i*.4), y=i*.25; p.line(i%2==0?blue:red,.9*m,3,v(x-.23,y,0),v(x,y+.3,.12),v(x+.23,y,0),v(x,y-.3,-.12),v(x-.23,y,0)); }
            }
            case "crimson_rift" -> {
                int crimson=0xD71948, ember=0xFF6070;
                // Separation follows a half sine: zero at the ends, 0.7 at mid-duration.
                double open=window(t,.04,.30,.63,1); double sep=Math.sin(Math.PI*t)*.7;
                for(int s:new int[]{-1,1}) p.line(crimson,.95*open,8,v(0,-.5,0),v(s*sep,1,0),v(s*sep*.6,2.5,0),v(0,4,0));
                p.line(ember,.75*witness,1.5,v(0,-.5,0),v(.18,1.4,0),v(-.1,2.5,0),v(0,4,0));
            }
            case "astral_lexicon", "skill_heavens_archive" -> {
                boolean heaven=def.id().equals("skill_heavens_archive"); int book=heaven?0xF0BB54:0x8F8CFF;
                for(int i=0;i<(heaven?5:3);i++){double m=window(t,i*.045,.22+i*.045,.73,1); double x=(i-(heaven?2:1))*1.15, y=1.2+Math.abs(x)*.3; p.line(book,.8*m,3,v(x-.4,y,0),v(x-.4,y+1.2,0),v(x+.4,y+1.2,0),v(x+.4,y,0),v(x-.4,y,0)); p.line(book,.55*m,1.5,v(x-.2,y+.35,-.02),v(x+.2,y+.35,-.02)); p.line(book,.55*m,1.5,v(x-.2,y+.7,-.02),v(x+.1,y+.7,-.02));}
            }
            case "renewal_rain" -> {
                // Each drop falls from 3.6 to 0 and wraps; the 0.173 offset staggers the ten
                // drops.
                for(int i=0;i<10;i++){double p01=(t*1.4+i*.173)%1; double a=i*2.399, x=Math.cos(a)*(1+i*.15), z=Math.sin(a)*(1+i*.15), y=3.6*(1-p01); p.line(i%2==0?0x30D59E:0x75E467,.75*window(t,0,.15,.8,1),5,v(x,y,z),v(x+.08,y+.25,z),v(x,y+.4,z));}
                p.arc(0x27B98C,.5*cascade,3.0,2.3,.05,0,Math.PI*2,false);
            }
            case "player_summoning" -> {
                int azure=0x7356DD, silver=0xB8A0FF;
                double gate=window(t,0,.35,.75,1);
                p.arc(azure,.85*gate,6.0,2.2,2.2,.15,Math.PI*1.9,true);
                p.arc(0x56D9D1,.65*witness,2.0,1.9,2.2,-.15,Math.PI*1.9,true);
                for(int s:new int[]{-1,1}) p.line(silver,.7*travel,4,v(s*3,0,0),v(s*2,0,0),v(s*1.5,.5,0));
            }
            default -> {}
        }
        return List.copyOf(p.out);
    }
    private static Vec3 v(double x,double y,double z){return new Vec3(x,y,z);}

    private static final class Painter {
        final MotionEngine.Instance instance; final Vec3 forward,right; final List<SignatureGeometry.Stroke> out=new ArrayList<>();
        /**
         * Right is forward turned 90 degrees about the vertical; a zero direction falls back to
         * +z.
         */
        Painter(MotionEngine.Instance instance){this.instance=instance; forward=instance.direction().normalizedOr(v(0,0,1)); right=v(forward.z(),0,-forward.x());}
        void line(int c,double a,double w,Vec3...p){path(c,a,w,List.of(p));}
        void path(int c,double a,double w,List<Vec3> local){
            // Strokes below alpha 0.003 are dropped; local x, y, z map to right, up and forward
            // from the origin, and alpha is capped at 1.
            if(a<.003)return; out.add(new SignatureGeometry.Stroke(local.stream().map(p->instance.origin().plus(right.times(p.x())).plus(Vec3.UP.times(p.y())).plus(forward.times(p.z()))).toList(),w,Math.min(1,a),c));
        }
        void arc(int c,double a,double w,double rad,double y,double start,double len,boolean vertical){
            // 41 points, so both ends of the arc are included.
            List<Vec3> pts=new ArrayList<>(); for(int i=0;i<=40;i++){double u=start+len*i/40; pts.add(vertical?v(Math.cos(u)*rad,y+Math.sin(u)*rad,0):v(Math.cos(u)*rad,y,Math.sin(u)*rad));} path(c,a,w,pts);
        }
    }
}

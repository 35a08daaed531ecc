package dev.priteto.core;

import java.util.Objects;

// Keyframed pose data for the protagonist's motion, sampled by normalized progress.
public final class ReidPoseTimeline {
  public record Joint(double pitch,double yaw,double roll){
    /**
     * Each angle must be finite and within plus or minus pi.
     */
    public Joint{if(!Double.isFinite(pitch)||!Double.isFinite(yaw)||!Double.isFinite(roll)
      ||Math.abs(pitch)>Math.PI||Math.abs(yaw)>Math.PI||Math.abs(roll)>Math.PI)
      throw new IllegalArgumentException("Invalid joint rotation");}
    public static final Joint IDLE = new Joint(0,0,0);
    /**
     * Mirroring across the body plane keeps pitch and negates yaw and roll.
     */
    Joint reflect(){return new Joint(pitch,-yaw,-roll);}
  }

  public record Pose(Joint torso, Joint head, Joint mainArm, Joint otherArm,
      Joint mainLeg, Joint otherLeg, double trail, double emphasis){
    public Pose{java.util.Objects.requireNonNull(torso);
      java.util.Objects.requireNonNull(head);
      java.util.Objects.requireNonNull(mainArm);
      java.util.Objects.requireNonNull(otherArm);
      java.util.Objects.requireNonNull(mainLeg);
      java.util.Objects.requireNonNull(otherLeg);
      if(!Double.isFinite(trail)||!Double.isFinite(emphasis)||trail<0||trail>1
        ||emphasis<0||emphasis>1)
        throw new IllegalArgumentException("Invalid pose intensity");}
  }

  private record Frame(double at, Pose pose) {}

  // Keyframe times are normalized to [0, 1]; the head always stays idle.
  private static Pose pose(Joint body, Joint arm, Joint off, Joint lead, Joint back, double trail, double emphasis) {
    return new Pose(body, Joint.IDLE, arm, off, lead, back, trail, emphasis);
  }
  /**
   * Times must rise strictly from 0.00 to 1.00; sample divides by the gap between neighbouring
   * frames, so equal times would divide by zero.
   */
  private static final Frame[] FRAMES = {
    new Frame(0.00, pose(Joint.IDLE,Joint.IDLE,Joint.IDLE,Joint.IDLE,Joint.IDLE,0,0)),
    new Frame(0.13, pose(new Joint(-.16,-.24,.09),new Joint(-.42,-.20,.24),new Joint(-.28,.15,-.17),new Joint(.12,.05,0),new Joint(-.10,0,.08),.12,.35)),
    new Frame(0.28, pose(new Joint(-.23,-.65,.16),new Joint(-1.40,-.68,.82),new Joint(-.60,.30,-.30),new Joint(.18,0,.11),new Joint(-.23,0,-.09),.25,.65)),
    new Frame(0.45, pose(new Joint(.20,.55,-.18),new Joint(.92,.85,-1.12),new Joint(-.30,-.36,.32),new Joint(-.52,-.12,-.25),new Joint(.41,.22,.16),1.0,1.0)),
    new Frame(0.61, pose(new Joint(.31,.36,-.12),new Joint(1.25,.72,-.65),new Joint(.10,-.15,.23),new Joint(-.56,-.06,-.10),new Joint(.18,.10,.14),.72,.79)),
    new Frame(0.80, pose(new Joint(.08,.12,-.05),new Joint(.32,.22,-.20),new Joint(.03,0,0),new Joint(-.09,0,0),new Joint(.08,0,0),.20,.26)),
    new Frame(1.00, pose(Joint.IDLE,Joint.IDLE,Joint.IDLE,Joint.IDLE,Joint.IDLE,0,0))
  };

  private ReidPoseTimeline(){}
  private static double smooth(double x){return x*x*(3-2*x);}
  private static double lerp(double a,double b,double x){return a+(b-a)*x;}
  private static Joint blend(Joint a, Joint b, double x){return new Joint(lerp(a.pitch,b.pitch,x),lerp(a.yaw,b.yaw,x),lerp(a.roll,b.roll,x));}
  private static Pose blend(Pose a, Pose b, double x){return new Pose(blend(a.torso,b.torso,x),blend(a.head,b.head,x),blend(a.mainArm,b.mainArm,x),blend(a.otherArm,b.otherArm,x),blend(a.mainLeg,b.mainLeg,x),blend(a.otherLeg,b.otherLeg,x),lerp(a.trail,b.trail,x),lerp(a.emphasis,b.emphasis,x));}
  private static Pose mirror(Pose p){return new Pose(p.torso.reflect(),p.head.reflect(),p.mainArm.reflect(),p.otherArm.reflect(),p.mainLeg.reflect(),p.otherLeg.reflect(),p.trail,p.emphasis);}

  public static Pose sample(double progress, boolean leftHanded, PresentationSettings settings){
    Objects.requireNonNull(settings);
    if(!Double.isFinite(progress)) throw new IllegalArgumentException("Nonfinite animation time");
    // Out-of-range progress clamps to the first or last frame instead of failing.
    double t=Math.max(0,Math.min(1,progress));
    // Under reduced motion the global timeline is eased too, so the motion starts and ends more
    // gently.
    if(settings.reduceMotion()) t=smooth(t);
    Frame a=FRAMES[0],b=FRAMES[FRAMES.length-1];
    // Picks the first frame at or after t; t=0.30 blends frames 0.28 and 0.45 with a local
    // fraction of about 0.12 before easing.
    for(int i=1;i<FRAMES.length;i++) if(t<=FRAMES[i].at){a=FRAMES[i-1];b=FRAMES[i];break;}
    // Each segment is eased with smoothstep, so speed is zero at every keyframe.
    Pose raw=blend(a.pose,b.pose,smooth((t-a.at)/(b.at-a.at)));
    // Reduced motion damps joint rotations and trail/emphasis intensity.
    if(settings.reduceMotion())
      raw=new Pose(blend(Joint.IDLE,raw.torso,.30),Joint.IDLE,blend(Joint.IDLE,raw.mainArm,.70),blend(Joint.IDLE,raw.otherArm,.50),blend(Joint.IDLE,raw.mainLeg,.40),blend(Joint.IDLE,raw.otherLeg,.40),raw.trail*.40,raw.emphasis*.35);
    // Mirroring runs last, so left-handed poses get the same damping.
    return leftHanded?mirror(raw):raw;
  }
}

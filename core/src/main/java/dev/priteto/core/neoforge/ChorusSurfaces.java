/*
 * Keeps at most one live chorus payload per owner for the current dimension and turns each one
 * into camera-facing beams, discs and orbs every frame. update must run once per frame before
 * render or cinematic: it folds in signals drained from ChorusSignals, evicts stale entries, and
 * tells the caller whether render has anything to draw. render reads the shared LIVE map and hands
 * release-phase payloads of kind 6 and above to worldSequence. cinematic reads the same map to
 * steer the local player's view during one kind of release.
 */
package dev.priteto.core.neoforge;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.priteto.core.ClientPreferences;
import dev.priteto.core.PresentationSettings;
import dev.priteto.core.QualityBudget;
import dev.priteto.core.Vec3;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.event.ViewportEvent;

/** Synchronized-star, world-scale band, and observer-camera synthesis. */
final class ChorusSurfaces {
  /**
   * Maps owner id to that owner's newest payload, and insertion order fixes draw order. update
   * caps the map at 16 owners, but an owner already present can always replace its entry.
   */
  private static final Map<Integer, ChorusPayload> LIVE = new LinkedHashMap<>();
  /**
   * Indexed directly by payload kind, so kinds 0 to 9 each get one colour.
   */
  private static final int[] COLORS = {
    0xB778FF, 0xFFD357, 0x8CDFFF, 0x6FFFCB, 0xFF713D, 0xCE48FF, 0x37DCEB, 0xFF985A, 0x74FFB3,
    0xD6BEFF
  };

  static void clear() {
    LIVE.clear();
    ChorusSignals.clear();
  }

  static boolean update(ResourceLocation dimension, long tick) {
    for (ChorusPayload p : ChorusSignals.drain()) {
      if (p.dimension().equals(dimension)) {
        if (p.phase() == 2) {
          LIVE.remove(p.owner());
        } else if (LIVE.containsKey(p.owner()) || LIVE.size() < 16) {
          LIVE.put(p.owner(), p);
        }
      }
    }
    // Lifetimes in ticks, counted from p.tick(): phase 0 lasts 30, then kind 4 lasts 600, kinds 6
    // and up 180, and the rest 60. Entries stamped more than 4 ticks ahead of the clock are
    // dropped too. A kind 1 phase 1 payload stamped at tick 1000 survives through tick 1060 and
    // goes at 1061.
    LIVE.values()
        .removeIf(
            p ->
                tick < p.tick() - 4
                    || tick
                        - p.tick()
                        > (p.phase() == 0 ? 30 : p.kind() == 4 ? 600 : p.kind() >= 6 ? 180 : 60));
    return !LIVE.isEmpty();
  }

  static Vec3 vec(net.minecraft.world.phys.Vec3 p) {
    return new Vec3(p.x, p.y, p.z);
  }

  static void cinematic(
      ViewportEvent.ComputeCameraAngles event, PresentationSettings settings) {
    Minecraft mc = Minecraft.getInstance();
    if (mc.player == null
        || mc.level == null
        || mc.screen != null
        || !mc.player.isAlive()
        || settings.reduceMotion()
        || !settings.allowCameraShake()
        || settings.cameraShakeStrength() <= 0) {
      return;
    }
    ChorusPayload p = LIVE.get(mc.player.getId());
    if (p == null || p.kind() != 7 || p.phase() != 1 || event.getCamera().getEntity() != mc.player) {
      return;
    }
    // Age counts from the payload tick with sub-tick precision, and steering lasts only for the
    // 135 ticks after that.
    double age = mc.level.getGameTime() + event.getPartialTick() - p.tick();
    if (age < 0 || age >= 135) return;
    // Fade ramps in over the first 20 ticks and out over the last 35, then passes through a
    // smoothstep. At age 10 the ramp gives 0.5 and smoothstep keeps 0.5. At age 120 it gives
    // 15/35, about 0.43, smoothed to about 0.39.
    double fade = Math.min(1, age / 20) * Math.clamp((135 - age) / 35, 0, 1);
    fade = fade * fade * (3 - 2 * fade);
    // The target sits 75 blocks above the center, the same height as the star drawn in
    // worldSequence.
    net.minecraft.world.phys.Vec3 aim = p.center().add(0, 75, 0).subtract(event.getCamera().getPosition());
    // Yaw 0 looks toward +z and negative pitch looks up. At full fade the view closes 90% of the
    // gap each frame, and wrapDegrees makes yaw turn the short way round.
    double yaw = Math.toDegrees(Math.atan2(-aim.x, aim.z));
    double pitch = -Math.toDegrees(Math.atan2(aim.y, Math.hypot(aim.x, aim.z)));
    event.setYaw(event.getYaw() + (float) (Mth.wrapDegrees(yaw - event.getYaw()) * fade * .9));
    event.setPitch(event.getPitch() + (float) ((pitch - event.getPitch()) * fade * .9));
  }

  private static void worldSequence(
      RitualSurfaces d,
      ChorusPayload p,
      Vec3 c,
      Vec3 camera,
      double t,
      double spin,
      int color,
      double a,
      boolean low,
      boolean reduced) {
    if (reduced) t = 75; // fixed waypoint when motion is reduced
    Vec3 east = new Vec3(1, 0, 0);
    Vec3 north = new Vec3(0, 0, 1);
    // Kinds 8 and up draw three stacked discs that widen by 0.3 per tick, plus eight 20-block
    // pillars on a 24-block ring.
    if (p.kind() >= 8) {
      for (int i = 0; i < 3; i++)
        d.disc(
            "sigil_" + i,
            c.plus(Vec3.UP.times(1 + i * 4)),
            east,
            north,
            12 + t * .3 + i * 6,
            -spin,
            color,
            a * .65);
      for (int i = 0; i < 8; i++) {
        double h = i * Math.PI / 4;
        Vec3 foot = c.plus(new Vec3(Math.cos(h) * 24, 0, Math.sin(h) * 24));
        d.beam(foot, foot.plus(Vec3.UP.times(20)), .30, color, a * .4, camera);
      }
      return;
    }
    if (p.kind() == 6) {
      for (int wave = 0; wave < 3; wave++) {
        // Each of three wave walls sweeps along z at 0.65 blocks per tick, wraps within 96 blocks,
        // and sits 32 blocks from the next. At t 40 the first wave is at z -22 relative to the
        // center and the second at z 10.
        double z = -48 + ((t * .65 + wave * 32) % 96);
        double height = 8 + wave * 2;
        // Low tier uses 8 segments of 12 blocks and full tier 16 segments of 6, so the wall spans
        // 96 blocks either way.
        for (int i = 0; i < (low ? 8 : 16); i++) {
          double x = -48 + i * (low ? 12 : 6);
          double w = low ? 12 : 6;
          Vec3 a1 = c.plus(new Vec3(x, 0, z));
          Vec3 b1 = c.plus(new Vec3(x + w, 0, z));
          double h = height + Math.sin(i * .7 + t * .08) * 1.8;
          d.quad(
              "white",
              a1,
              b1,
              b1.plus(Vec3.UP.times(h)),
              a1.plus(Vec3.UP.times(h)),
              0x168AAE,
              a * .18);
          d.beam(
              a1.plus(Vec3.UP.times(h)),
              b1.plus(Vec3.UP.times(h)),
              .30,
              0xB4F6FF,
              a * .7,
              camera);
        }
      }
      d.disc("sigil_4", c.plus(Vec3.UP.times(.3)), east, north, 24 + t * .35, spin * .3, color, a * .55);
      return;
    }
    // onset, bell suspension, telescopic collapse, afterglow suspension
    Vec3 star = c.plus(Vec3.UP.times(75));
    // bell rises from 0 at t 25 to 1 at t 70, so mouth narrows from 14.35 to 0.35 while the rays
    // converge. After t 70, mouth restarts at 18 and shrinks to its 0.3 floor by t 105, while the
    // rays fly outward at 2 blocks per tick until t 115.
    double bell = Math.clamp((t - 25) / 45, 0, 1);
    double mouth = t < 70 ? 14 * (1 - bell) + .35 : Math.max(.3, 18 * (1 - (t - 70) / 35));
    if (t < 105) d.orb(star, mouth, spin * 4, color, a * .8, low);
    for (int i = 0; i < (low ? 6 : 12); i++) {
      double h = i * Math.PI * 2 / (low ? 6 : 12);
      // Rays lie in a vertical ring, tilted by a small fixed z component.
      Vec3 axis = new Vec3(Math.cos(h), Math.sin(h), .2);
      if (t < 70)
        d.beam(
            star.plus(axis.times(30)),
            star.plus(axis.times(mouth)),
            .15,
            color,
            a * .5,
            camera);
      else if (t < 115)
        d.beam(
            star,
            star.plus(axis.times((t - 70) * 2)),
            .30,
            0xFFE4BD,
            a * .65,
            camera);
    }
    // From t 80, stations sit on a 36-block ring, 2.39996 rad apart. Each starts 5 ticks after the
    // previous one and takes 55 ticks. Its beam descends from 95 blocks up and 25 blocks east of
    // the station, and the station's disc appears once ripple passes 0.95.
    if (t >= 80)
      for (int i = 0; i < (low ? 4 : 8); i++) {
        double h = i * 2.39996;
        double ripple = Math.clamp((t - 80 - i * 5) / 55, 0, 1);
        Vec3 station = c.plus(new Vec3(Math.cos(h) * 36, 0, Math.sin(h) * 36));
        Vec3 head = station.plus(new Vec3((1 - ripple) * 25, (1 - ripple) * 95, 0));
        d.beam(head, head.plus(new Vec3(6, 20, 0)), .9, color, a * .65, camera);
        if (ripple > .95) d.disc("sigil_4", station.plus(Vec3.UP.times(.3)), east, north, 8, spin, color, a * .7);
      }
  }

  static void render(
      long tick,
      double partial,
      Vec3 camera,
      MultiBufferSource.BufferSource buffers,
      PoseStack.Pose pose,
      ClientPreferences prefs,
      QualityBudget.Tier tier) {
    boolean low = tier == QualityBudget.Tier.LOW;
    // The third argument is 2400 on the LOW tier and 12000 otherwise. One instance serves every
    // payload, and finish is called once after the loop.
    RitualSurfaces d = new RitualSurfaces(buffers, pose, low ? 2400 : 12000);
    double brightness = prefs.presentation().effectBrightness();
    for (ChorusPayload p : LIVE.values()) {
      Vec3 c = vec(p.center());
      int color = COLORS[p.kind()];
      double age = tick + partial - p.start();
      // Reduced motion freezes all rotation at zero.
      double spin = prefs.presentation().reduceMotion() ? 0 : age * .012;
      double release = tick + partial - p.tick();
      // Phase 0 fades in over 10 ticks from start. Later phases fade out linearly over the same
      // 600, 180 or 60 ticks that update uses, so alpha reaches zero as the entry is evicted. For
      // example, kind 5 at release 30 gives 0.5 before brightness is applied.
      double a =
          p.phase() == 0
              ? Math.min(1, age / 10)
              : Math.clamp(
                  1 - release / (p.kind() == 4 ? 600 : p.kind() >= 6 ? 180 : 60), 0, 1);
      a *= brightness;
      d.disc(
          "sigil_" + (p.kind() % 6),
          c.plus(Vec3.UP.times(.10)),
          new Vec3(1, 0, 0),
          new Vec3(0, 0, 1),
          24,
          spin,
          color,
          a * .85);
      // At least one stacked disc is drawn even with no members, and alternate layers spin in
      // opposite directions.
      int count = Math.max(1, p.members().size());
      for (int i = 0; i < count; i++)
        d.disc(
            "sigil_" + ((p.kind() + i) % 6),
            c.plus(Vec3.UP.times(4 + i * 1.4)),
            new Vec3(1, 0, 0),
            new Vec3(0, 0, 1),
            8 + i * .25,
            spin * (i % 2 == 0 ? 1 : -1),
            color,
            a * .48);
      Vec3 core = c.plus(Vec3.UP.times(6));
      // Each member gets a small ground disc. While the payload is in phase 0, it also gets a
      // tether beam to the core 6 blocks above the center.
      for (net.minecraft.world.phys.Vec3 selected : p.members()) {
        Vec3 m = vec(selected);
        d.disc(
            "sigil_" + ((p.kind() + 2) % 6),
            m.plus(Vec3.UP.times(.12)),
            new Vec3(1, 0, 0),
            new Vec3(0, 0, 1),
            1.7,
            -spin,
            color,
            a * .9);
        if (p.phase() == 0) d.beam(m.plus(Vec3.UP.times(1.2)), core, .12, color, a * .45, camera);
      }
      if (p.kind() == 0 || p.kind() == 2)
        for (int i = 0; i < 8; i++) {
          double h = i * Math.PI / 4;
          Vec3 foot = c.plus(new Vec3(Math.cos(h) * 8, 0, Math.sin(h) * 8));
          d.beam(foot, foot.plus(Vec3.UP.times(12)), .09, color, a * .5, camera);
        }
      if (p.phase() == 0) {
        // Kinds 1, 2, 4 and 5 aim a 180-block beam along the direction derived from getSunAngle.
        // Kinds 2 and 5 point it the opposite way.
        if (p.kind() == 1 || p.kind() == 2 || p.kind() == 4 || p.kind() == 5) {
          double h = Minecraft.getInstance().level.getSunAngle((float) partial);
          double sign = p.kind() == 2 || p.kind() == 5 ? -1 : 1;
          Vec3 sky = new Vec3(-Math.sin(h) * sign, Math.cos(h) * sign, 0);
          d.beam(core, core.plus(sky.times(180)), .35, color, a * .5, camera);
        }
        // Orb radius grows with the square root of energy and caps at 5. Energy 2,000,000 gives 1
        // + 2 = 3.
        d.orb(core, 1 + Math.min(4, Math.sqrt(p.energy() / 500_000.0)), spin * 4, color, a * .7, low);
      } else if (p.kind() >= 6) {
        // Kinds 6 and up replay their world sequence, using time since release as t.
        worldSequence(d, p, c, camera, release, spin, color, a, low, prefs.presentation().reduceMotion());
      } else if (p.kind() == 3) {
        for (int i = 0; i < 3; i++)
          d.disc(
              "sigil_" + i,
              c.plus(Vec3.UP.times(.3 + i * .4)),
              new Vec3(1, 0, 0),
              new Vec3(0, 0, 1),
              8 + release * .3 + i * 2,
              spin,
              color,
              a * .65);
      } else if (p.kind() == 5) {
        // Passing UP as the second axis stands this disc upright instead of laying it flat.
        d.disc("sigil_5", c.plus(Vec3.UP.times(9)), new Vec3(1, 0, 0), Vec3.UP, 10, -spin, color, a);
        d.orb(c.plus(Vec3.UP.times(8)), 6, spin * 3, color, a * .7, low);
      } else {
        // Column width ramps over the first four ticks after release: 0.2 at release 0, full at
        // release 4, always scaled by alpha.
        double width = Math.min(1, (release + 1) / 5) * a;
        d.beam(c, c.plus(Vec3.UP.times(64)), 8, color, width * .65, camera);
        d.beam(c, c.plus(Vec3.UP.times(64)), 2, 0xF7EDFF, width * .9, camera);
        if (p.kind() == 4)
          d.disc("sigil_4", c.plus(Vec3.UP.times(48)), new Vec3(1, 0, 0), new Vec3(0, 0, 1), 48, spin * .3, color, a * .8);
      }
    }
    d.finish();
  }
}

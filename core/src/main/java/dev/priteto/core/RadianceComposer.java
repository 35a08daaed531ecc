/*
 * Turns signature strokes into a glowing mesh. Each stroke is copied once per tier-chosen layer
 * with scaled width and alpha, halo copies are ordered before core copies, and RibbonMesher.build
 * meshes the result under the same vertex cap.
 */
package dev.priteto.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

// All layers are computed from the given strokes and then packed into one
// triangle buffer.
public final class RadianceComposer {
  private RadianceComposer(){}

  public static RibbonMesher.Mesh build(
      List<SignatureGeometry.Stroke> strokes,
      Vec3 camera,
      int maxVertices,
      QualityBudget.Tier tier,
      double brightness) {
    Objects.requireNonNull(strokes); Objects.requireNonNull(camera); Objects.requireNonNull(tier);
    if (maxVertices < 0 || maxVertices > 200_000 || !Double.isFinite(brightness)
        || brightness < 0.1 || brightness > 1.5)
      throw new IllegalArgumentException("Invalid radiance budget or brightness");
    if (maxVertices == 0 || strokes.isEmpty()) return new RibbonMesher.Mesh(List.of());

    // Layer count per tier: Low draws only the core, Balanced adds one halo.
    final int layers = switch (tier) { case LOW -> 1; case BALANCED -> 2; default -> 3; };
    List<SignatureGeometry.Stroke> core = new ArrayList<>(), glow = new ArrayList<>();
    // This vertex budget is shared by all layers. Each copy costs six vertices per segment, the
    // same count RibbonMesher checks, and a copy that no longer fits is skipped while cheaper
    // later ones may still fit.
    int remaining = maxVertices;
    // Example: two five-point strokes of 24 vertices each, with a cap of 100 on HIGH, spend 48 on
    // the core and 48 on the first halo, and the last halo is dropped with 4 left.
    for (int pass = 0; pass < layers; pass++) for (SignatureGeometry.Stroke original : strokes) {
      int cost = ((original.points().size() - 1) * 6);
      if (cost > remaining) continue;
      double size = pass == 0 ? 1.0 : pass == 1 ? 2.8 : 6.0;
      double opacity = pass == 0 ? .88 : pass == 1 ? .21 : .065;
      int color = pass == 0 ? pale(original.rgb(), .12) : original.rgb();
      var layer = new SignatureGeometry.Stroke(original.points(), original.width() * size,
        Math.min(1.0, original.alpha() * opacity * brightness), color);
      (pass == 0 ? core : glow).add(layer);
      remaining -= cost;
    }
    // Render halos first, then the bright core on top.
    List<SignatureGeometry.Stroke> ordered = new ArrayList<>(glow.size() + core.size());
    ordered.addAll(glow); ordered.addAll(core);
    return RibbonMesher.build(ordered, camera, maxVertices);
  }

  /**
   * Moves each 8-bit channel toward 255 by the factor, truncating, so a channel of 0 with factor
   * .12 becomes 30.
   */
  private static int pale(int c, double factor) {
    int r=(c>>>16)&255,g=(c>>>8)&255,b=c&255;
    return ((int)(r+(255-r)*factor)<<16)|((int)(g+(255-g)*factor)<<8)|(int)(b+(255-b)*factor);
  }
}

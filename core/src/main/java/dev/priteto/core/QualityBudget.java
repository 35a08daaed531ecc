/*
 * Caps how many effect components may be live at once for a quality tier. reserve hands out a
 * clamped grant and adds it to a shared counter, and callers return the same amount through
 * release.
 */
package dev.priteto.core;

public final class QualityBudget {
  public enum Tier {
    LOW(24, 2, 2_500), BALANCED(72, 4, 8_000), HIGH(144, 8, 18_000), CINEMATIC(256, 16, 34_000);
    final int activeCap, effectCap, frameVertexCap;
    Tier(int active,int effect,int frameVertex){activeCap=active;effectCap=effect;frameVertexCap=frameVertex;}
    public int maxVerticesPerFrame(){return frameVertexCap;}
  }

  private final Tier tier;
  private int active;

  public QualityBudget(Tier tier){this.tier=tier;}

  public synchronized int reserve(EffectDefinition def) {
    int requested = Math.min(def.components(), tier.effectCap);
    // Example: BALANCED with 70 active and 10 components requested clamps to 4, then to the 2
    // slots left, so 2 is granted.
    int permitted = Math.max(0, Math.min(requested, tier.activeCap - active));
    active += permitted;
    return permitted;
  }

  public synchronized void release(int count) {
    if (count < 0 || count > active) throw new IllegalArgumentException("Invalid release count");
    active -= count;
  }

  public synchronized int activeCount(){return active;}
  public Tier tier(){return tier;}
}

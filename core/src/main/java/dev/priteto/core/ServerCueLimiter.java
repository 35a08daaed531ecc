/*
 * Rate-limits cues per emitter id and overall, with counts that apply to one 20-tick window at a
 * time and reset when a later window arrives. Calls must come with non-decreasing ticks, or the
 * earlier ones are refused.
 */
package dev.priteto.core;

import java.util.HashMap;
import java.util.Map;

// Limits visual cues per emitter and globally within windows of twenty server ticks.
public final class ServerCueLimiter {
  private record Bucket(long window, int count) {}
  private final int perEmitterLimit, globalLimit;
  private final Map<Integer,Bucket> emitters=new HashMap<>();
  private long window=Long.MIN_VALUE; private int globalCount;

  public ServerCueLimiter(int perEmitterPerSecond,int totalPerSecond){
    if(perEmitterPerSecond<1||perEmitterPerSecond>totalPerSecond||totalPerSecond>8_192)
      throw new IllegalArgumentException("Invalid visual limits");
    perEmitterLimit=perEmitterPerSecond; globalLimit=totalPerSecond;
  }

  public boolean permit(int emitterId,long serverTick){
    if(emitterId<0||serverTick<0) throw new IllegalArgumentException("Negative emitter/tick");
    // For example, ticks 40 to 59 all fall in window 2.
    long newWindow=serverTick/20L;
    // Cues from a window older than the current one are rejected.
    if(newWindow<window) return false;
    // Moving to a new window clears every emitter count, so only the current window is tracked.
    if(newWindow!=window){window=newWindow;globalCount=0;emitters.clear();}
    if(globalCount>=globalLimit)return false;
    Bucket bucket=emitters.get(emitterId);
    int emitterCount=bucket==null?0:bucket.count();
    if(emitterCount>=perEmitterLimit)return false;
    // A refused cue uses no quota from either counter.
    emitters.put(emitterId,new Bucket(window,emitterCount+1)); globalCount++;
    return true;
  }
  /**
   * Setting window to Long.MIN_VALUE lets the next permit start a fresh window at any tick.
   */
  public void clear(){emitters.clear(); window=Long.MIN_VALUE; globalCount=0;}
}

package dev.priteto.core;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class PresentationDirector{
private final EffectCatalog catalog;private final SignatureGeometry geometry;private final AdaptiveQualityController adaptive;
private VisualScheduler scheduler;private QualityBudget.Tier scheduledTier;private PresentationSettings settings;
public record VisualFrame(RibbonMesher.Mesh ribbon,List<EmberField.Ember>motes,List<SpatialAudioDirector.Cue>soundCues,CameraFeedback.Impulse camera,int activeEffects,int vertices){}
/**
 * Holds each effect's age from the previous frame, keyed by "emitterId:sequence". The default of
 * -0.01 lets a beat at time 0 count on the first frame. Using the smaller of the previous age and
 * the current age keeps a backward step from producing a reversed range. A beat sounds only within
 * 2.5 ticks of its time, with at most 12 per frame.
 */
private final Map<String,Double>lastAges=new HashMap<>();
public PresentationDirector(EffectCatalog catalog,SignatureGeometry geometry,QualityBudget.Tier tier,PresentationSettings settings){this.catalog=Objects.requireNonNull(catalog);this.geometry=Objects.requireNonNull(geometry);adaptive=new AdaptiveQualityController(tier);scheduledTier=tier;scheduler=new VisualScheduler(catalog,tier);this.settings=Objects.requireNonNull(settings);} 
public List<VisualScheduler.Active>activeEffects(){return scheduler.snapshot();}public void cancelGrand(int owner,long start){scheduler.cancelGrand(owner,start);}public void cancelRitual(int emitter){scheduler.cancelRitual(emitter);}
public void setSettings(PresentationSettings value){settings=Objects.requireNonNull(value);} 
public AdaptiveQualityController adaptive(){return adaptive;}
// Retunes the scheduler to the current adaptive tier before handing it the event.
public boolean receive(EffectEvent effect,long serverTick,Vec3 camera){ensureTier();return scheduler.accept(effect,serverTick,camera);}
/**
 * The scheduler is retuned only when the adaptive tier actually changes.
 */
private void ensureTier(){QualityBudget.Tier tier=adaptive.effectiveTier();if(tier!=scheduledTier){scheduler.retune(tier);scheduledTier=tier;}}
// Geometry, motes and sounds are bounded per frame. Sounds follow the timeline beats crossed since the previous frame.
public VisualFrame frame(long serverTick,double partialTick,Vec3 camera){if(!Double.isFinite(partialTick)||partialTick<0||partialTick>1||serverTick<0)throw new IllegalArgumentException("Invalid render time");ensureTier();scheduler.expire(serverTick);List<SignatureGeometry.Stroke>strokes=new ArrayList<>();List<EmberField.Ember>motes=new ArrayList<>();List<SpatialAudioDirector.Cue>sounds=new ArrayList<>();double yaw=0,pitch=0,roll=0;int vertices=adaptive.vertexBudget();Set<String>activeIds=new HashSet<>();List<VisualScheduler.Active>active=new ArrayList<>(scheduler.snapshot());active.sort(Comparator.comparingInt((VisualScheduler.Active a)->a.definition().importance()).reversed());for(VisualScheduler.Active item:active){EffectEvent e=item.event();EffectDefinition d=item.definition();double age=serverTick+partialTick-e.serverTick();if(e.id().equals("solar_lance_charge")|| RosterVisuals.shortCue(e))continue;String identity=e.emitterId()+":"+e.sequence();activeIds.add(identity);double previous=lastAges.getOrDefault(identity,-0.01);for(var beat:TimelineDirector.crossed(d,Math.min(previous,age),age)){double beatAge=beat.normalizedTime()*d.durationTicks();if(sounds.size()<12&&age-beatAge<=2.5)sounds.add(SpatialAudioDirector.forBeat(e,d,beat.kind(),camera,1.0));}lastAges.put(identity,age); 
// Effects are sorted by descending importance, so important effects take the vertex budget first.
// Each stroke costs 6 vertices per segment; 5 points cost 24. A stroke that does not fit is
// skipped, but a later, cheaper stroke may still fit. Reduce motion freezes the authored age at
// 54% of the duration, allows one component, and adds no motes. Ids drawn by other systems yield
// no strokes here. Motes are capped at 12 per effect and 384 in total.
var instance=new MotionEngine.Instance(d,e.origin(),e.facing(),e.seed());int allowedComponents=settings.reduceMotion()?Math.min(1,item.components()):item.components();double authoredAge=settings.reduceMotion()?d.durationTicks()*0.54:age;List<SignatureGeometry.Stroke>built;if(d.id().equals("giga_flare_impact")||(RosterVisuals.owns(d.id())&&!SovereignCinematics.supports(d.id()))||TenArtsTimeline.owns(d.id())||ElementalTimeline.owns(d.id())||d.id().equals("solar_lance")||GrandArts.find(d.id())!=null||d.id().startsWith("ritual_")||d.id().equals("magicule_link"))built=List.of();else if(AnimeSequences.supports(d.id()))built=AnimeSequences.create(instance,authoredAge);else if(SovereignCinematics.supports(d.id()))built=SovereignCinematics.create(instance,authoredAge);else if(HeroSignatures.supports(d.id()))built=HeroSignatures.create(instance,authoredAge);else if(MajesticSequences.ids().contains(d.id())||Expansion7MajesticProfiles.find(d.id())!=null)built=MajesticSequences.create(instance,authoredAge);else{built=new ArrayList<>();for(int i=0;i<Math.min(2,allowedComponents);i++)built.addAll(geometry.create(instance,authoredAge,i));}for(var stroke:built){int cost=(stroke.points().size()-1)*6;if(vertices>=cost){strokes.add(stroke);vertices-=cost;}}if(!settings.reduceMotion()&&motes.size()<384){int want=Math.min(Math.min(12,d.components()*2),384-motes.size());motes.addAll(EmberField.sample(instance,age,want));}CameraFeedback.Impulse impulse=CameraFeedback.sample(e,d,settings,camera,age);yaw+=impulse.yawDegrees();pitch+=impulse.pitchDegrees();roll+=impulse.rollDegrees();}
// Ages are forgotten for effects that were not seen this frame. Skipped ids are never tracked.
lastAges.keySet().retainAll(activeIds); 
// Camera impulses from all effects are summed, then each axis is clamped to ±0.65. The active
// count includes skipped effects.
var ribbon=RadianceComposer.build(strokes,camera,adaptive.vertexBudget(),adaptive.effectiveTier(),settings.effectBrightness());return new VisualFrame(ribbon,List.copyOf(motes),List.copyOf(sounds),new CameraFeedback.Impulse(clamp(yaw),clamp(pitch),clamp(roll),0),active.size(),ribbon.triangles().size());}
private static double clamp(double x){return Math.max(-0.65,Math.min(0.65,x));}public void reset(){scheduler.clear();lastAges.clear();}}

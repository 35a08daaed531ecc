/*
 * Expands each stroke polyline into a ribbon of two triangles per segment, widened sideways
 * relative to the camera. The triangles come back as a flat vertex list whose length Mesh checks
 * is a multiple of three.
 */
package dev.priteto.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

// Builds thick camera-facing ribbons from stroke paths.  The mesh is plain
// position/color/alpha triangles.
public final class RibbonMesher {
  private RibbonMesher(){}

  /**
   * One mesh corner with a 24-bit RGB color and an alpha in [0,1]; the constructor rejects
   * anything else.
   */
  public record Vertex(Vec3 point,int color,double alpha){
    public Vertex{Objects.requireNonNull(point);
      if(color<0||color>0xFFFFFF||!Double.isFinite(alpha)||alpha<0||alpha>1)
        throw new IllegalArgumentException("Invalid mesh vertex");}
  }

  public record Mesh(List<Vertex> triangles){
    /**
     * The list is copied before the size check, so later changes to the caller's list don't reach
     * the mesh.
     */
    public Mesh{triangles=List.copyOf(triangles); if(triangles.size()%3!=0)
      throw new IllegalArgumentException("Non-triangle buffer");}
    public int triangleCount(){return triangles.size()/3;}
  }

  public static Mesh build(List<SignatureGeometry.Stroke> strokes, Vec3 camera, int maxVertices) {
    Objects.requireNonNull(strokes); Objects.requireNonNull(camera);
    if(maxVertices<0||maxVertices>200_000) throw new IllegalArgumentException("Invalid mesh budget");
    List<Vertex> out = new ArrayList<>(Math.min(600, maxVertices));
    for(SignatureGeometry.Stroke stroke:strokes){
      int added=(stroke.points().size()-1)*6;
      // Whole strokes are kept or skipped by their upper-bound cost, so a stroke is never cut
      // mid-path; degenerate segments skipped below only leave room for later strokes.
      if(out.size()+added>maxVertices) continue;
      for(int i=1;i<stroke.points().size();i++){
        Vec3 a=stroke.points().get(i-1), b=stroke.points().get(i), delta=b.minus(a);
        double len=delta.length();
        if(len<1e-7) continue;
        Vec3 mid=a.plus(b).times(.5);
        // Widen the segment perpendicular to both its direction and the view direction.
        Vec3 towards=camera.minus(mid).normalizedOr(new Vec3(0,0,1));
        Vec3 across=delta.times(1/len).cross(towards).normalizedOr(new Vec3(1,0,0));
        // Width 4 gives .1; widths under .12 clamp to .003, and widths above 18 clamp to .45.
        double thickness=Math.max(.003,Math.min(.45,stroke.width()*.025));
        Vec3 w=across.times(thickness);
        Vec3 a1=a.plus(w),a2=a.minus(w),b1=b.plus(w),b2=b.minus(w);
        int c=stroke.rgb(); double alpha=stroke.alpha();
        // Triangles (a1,a2,b1) and (b1,a2,b2) share the a2-b1 diagonal and cover the quad between
        // the two offset edges.
        out.add(new Vertex(a1,c,alpha));out.add(new Vertex(a2,c,alpha));out.add(new Vertex(b1,c,alpha));
        out.add(new Vertex(b1,c,alpha));out.add(new Vertex(a2,c,alpha));out.add(new Vertex(b2,c,alpha));
      }
    }
    return new Mesh(out);
  }
}

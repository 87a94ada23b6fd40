/*
 * Holds a surface as groups of polygons and totals its area. VolumeCalculator.computeSurface
 * produces it, MorphologyAnalysis reads its area and keeps one, and SurfaceRenderer draws it.
 */
package no.torteno.promus.lsss.morphology;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import no.torteno.tools.graphics.scene.Polygon;
import no.torteno.tools.logging.Log;
import no.torteno.tools.math.geometry.Position;

public class SurfaceModel {
   private final List<List<Polygon>> surfaces = new ArrayList<>();

   public void addSurface(List<Polygon> nodes) {
      this.surfaces.add(nodes);
   }

   public List<List<Polygon>> getSurfaces() {
      // Returns the internal list itself, so changes made by the caller change this model.
      return this.surfaces;
   }

   /**
    * Sums the areas of all triangles in all groups. A polygon with any other vertex count is
    * logged and counts as zero. For example, the triangle (0,0,0), (1,0,0), (0,1,0) has edge
    * vectors (-1,0,0) and (0,-1,0), whose cross product (0,0,1) has length 1, adding 0.5. An empty
    * model gives 0.
    */
   public double computeSurfaceArea() {
      double area = 0.0D;
      Iterator surfaceIterator = this.surfaces.iterator();

      while(surfaceIterator.hasNext()) {
         List<Polygon> nodes = (List)surfaceIterator.next();
         Iterator polygonIterator = nodes.iterator();

         while(polygonIterator.hasNext()) {
            Polygon surfaceNode = (Polygon)polygonIterator.next();
            List<Position> res = surfaceNode.getVertices();
            if (res.size() == 3) {
               // Triangle area is half the length of the cross product of two edges
               Position com = ((Position)res.get(0)).subtract((Position)res.get(1)).cross(((Position)res.get(0)).subtract((Position)res.get(2)));
               area += 0.5D * com.length();
            } else {
               Log.LOGGER.warning("Polygon with != 3 points: " + res.size());
            }
         }
      }

      return area;
   }
}

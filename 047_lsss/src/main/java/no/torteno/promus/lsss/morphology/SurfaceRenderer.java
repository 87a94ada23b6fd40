/*
 * Draws a SurfaceModel as lit triangles with OpenGL. The renderer holds one surface, which can be
 * swapped or cleared. render opens a GlDraw block with fixed ambient and specular colours and the
 * settable diffuse colour. It then draws every polygon of every group and closes the block.
 */
package no.torteno.promus.lsss.morphology;

import com.jogamp.opengl.GL2;

import java.util.Iterator;
import java.util.List;

import no.torteno.tools.graphics.GlDraw;
import no.torteno.tools.graphics.scene.Polygon;
import no.torteno.tools.graphics.scene.Renderable;
import no.torteno.tools.math.geometry.Position;

import org.jetbrains.annotations.Nullable;

public class SurfaceRenderer extends Renderable {
   @Nullable
   private SurfaceModel surface;
   /**
    * RGBA values from 0 to 1; alpha is always 1, also after setDiffuseColor.
    */
   private float[] diffuseColor = new float[]{0.9F, 0.5F, 0.4F, 1.0F};
   private static final float[] ambientColor = new float[]{0.8F, 0.8F, 0.8F, 1.0F};
   private static final float[] specularColor = new float[]{0.0F, 0.0F, 0.0F, 1.0F};

   public SurfaceRenderer(SurfaceModel surface) {
      this.surface = surface;
   }

   /**
    * Leaves the surface null; render draws nothing until a surface is set.
    */
   public SurfaceRenderer() {
   }

   /**
    * A null surface skips the whole GlDraw block. Every polygon must have at least three vertices,
    * because the first three are read without a check and any further vertices are ignored.
    */
   public void render(GL2 gl) {
      if (this.surface != null) {
         GlDraw.begin(gl, ambientColor, specularColor, this.diffuseColor);
         Iterator surfaceIterator = this.surface.getSurfaces().iterator();

         while(surfaceIterator.hasNext()) {
            List<Polygon> nodes = (List)surfaceIterator.next();
            Iterator polygonIterator = nodes.iterator();

            while(polygonIterator.hasNext()) {
               Polygon surfaceNode = (Polygon)polygonIterator.next();
               List<Position> pts = surfaceNode.getVertices();
               GlDraw.triangle(gl, (Position)pts.get(0), (Position)pts.get(1), (Position)pts.get(2));
            }
         }
         // Closes the block opened by GlDraw.begin; it runs only when begin ran.
         GlDraw.end(gl);
      }

   }

   public void setSurface(SurfaceModel surface) {
      this.surface = surface;
   }

   @Nullable
   public SurfaceModel getSurface() {
      return this.surface;
   }

   /**
    * Does the same as setSurface: it swaps the reference without copying.
    */
   public void updateSurface(SurfaceModel surface) {
      this.surface = surface;
   }

   public void setDiffuseColor(float r, float g, float b) {
      this.diffuseColor = new float[]{r, g, b, 1.0F};
   }

   /**
    * After this call, render draws nothing until a new surface is set.
    */
   public void clearSurface() {
      this.surface = null;
   }
}

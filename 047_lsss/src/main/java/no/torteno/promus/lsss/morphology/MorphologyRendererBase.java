/*
 * Base for morphology detail views that holds a top and a bottom wireframe box. setSurfaces builds
 * both, and getTopSurface and getBottomSurface read them. Both are SceneNode.NONE until
 * setSurfaces runs, and each call replaces both boxes.
 */
package no.torteno.promus.lsss.morphology;

import java.awt.Color;

import no.torteno.promus.lsss.aspects.DetailsView;
import no.torteno.promus.lsss.aspects.Section;
import no.torteno.tools.graphics.scene.SceneNode;
import no.torteno.tools.math.geometry.Position;

public abstract class MorphologyRendererBase extends DetailsView {

  private SceneNode topSurfaceStyle = SceneNode.NONE;
  private SceneNode bottomSurfaceStyle = SceneNode.NONE;

  protected MorphologyRendererBase(final Section visualization) {
    super(visualization);
  }

  public void setSurfaces(double aTopHeight, Position aRight, Position aForward, Color aTopColor,
          double aBottomHeight, Position aRight2, Position aForward2, Color aBottomColor) {
    topSurfaceStyle = new WireframeBox(aTopHeight, aRight, aForward, aTopColor);
    // The second set of parameters describes the bottom box independently of the top one.
    bottomSurfaceStyle = new WireframeBox(aBottomHeight, aRight2, aForward2, aBottomColor);

  }

  public SceneNode getTopSurface() {
    return topSurfaceStyle;
  }

  public SceneNode getBottomSurface() {
    return bottomSurfaceStyle;
  }

}

/*
 * Strokes a left and a right path, built elsewhere, onto a graphics context using one stroke and
 * one colour.
 */
package no.privenix.trawl.lsss.path;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import no.torteno.lsss.c.d.a.d;
import no.torteno.tools.s.B;
import no.torteno.tools.s.e;

/**
 * Draws the left and right trawl paths.
 */
class PathPainter extends d {
  private final Path2D.Float leftPath;
  private final Path2D.Float rightPath;

  final TrawlPathLayer parent;

  PathPainter(TrawlPathLayer parent, Path2D.Float leftPath, Path2D.Float rightPath) {
    super(parent);
    this.parent = parent;
    // The paths are kept by reference, so later changes to them show up on the next draw.
    this.leftPath = leftPath;
    this.rightPath = rightPath;
  }

  @Override
  protected void a(Graphics2D g) {
    g.setStroke(B.d);
    g.setColor(e.bi);
    g.draw(leftPath);
    g.draw(rightPath);
  }
}

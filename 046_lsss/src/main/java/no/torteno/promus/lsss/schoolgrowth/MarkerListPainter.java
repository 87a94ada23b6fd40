/*
 * Paints a fixed list of school marker shapes, taking the marker model and the line thickness from
 * its owning LineThicknessLayer on every paint, so each paint uses the thickness current at that
 * moment.
 */
package no.torteno.promus.lsss.schoolgrowth;

import java.awt.Graphics2D;
import java.util.List;

import no.torteno.lsss.ui.Painter;
import no.torteno.promus.lsss.view.chart.SchoolMarker;

final class MarkerListPainter extends Painter {
  
  final LineThicknessLayer owner;
  private final List<SchoolMarker> markers;
  
  MarkerListPainter(LineThicknessLayer owner, List<SchoolMarker> markers) {
    this.owner = owner;
    this.markers = markers;
  }

  @Override
  public void paint(Graphics2D g2) {
    SchoolMarker.paintAll(g2, owner.markers, owner.thickness.getValue(), markers);
  }
}

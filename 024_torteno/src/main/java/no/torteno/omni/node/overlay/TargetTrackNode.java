/*
 * Draws target data relative to the origin passed in by GeoPointNode: history points up to the
 * current sample time, the target track points, and a circle marker at the sample's target. The
 * node repaints on target track changes. History and marker are skipped when there is no sample,
 * and the marker is also skipped when the sample has no target or the view has no transformer.
 */
package no.torteno.omni.node.overlay;

import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.omni.view.OverlayColors;
import no.torteno.omni.model.data.PolarPoint;
import no.torteno.omni.model.data.Sample;
import no.torteno.omni.model.data.geo.PositionRecord;
import no.torteno.tools.jogl.CircleDisplayList;
import no.torteno.tools.jogl.JoglDisposable;
import no.torteno.tools.jogl.JoglUtils;
import no.torteno.tools.parameter.Name;
import no.privenix.lsss.api.util.GeoPoint;

/**
 * Target track node.
 */
public final class TargetTrackNode extends GeoPointNode {

  private final CircleDisplayList circleList = new CircleDisplayList(18);

  TargetTrackNode(OmniRootNode owner, Name name) {
    super(owner, name);
    getModel().getTargetTrack().getChanges().addListener(this::repaint);
  }

  @Override
  public void init(GL2 gl, List<JoglDisposable> disposeLater) {
    circleList.init(gl, disposeLater);
  }

  @Override
  protected void drawAt(GL2 gl, GeoPoint position) {
    // One point size is shared by history and track points.
    gl.glPointSize(5 * getUiScaleFactor());
    drawHistory(gl, position);
    drawTrackPoints(gl, position);
    drawTargetMarker(gl, position);
  }

  private void drawHistory(GL2 gl, GeoPoint position) {
    Sample sample = getSample();
    if (sample == null) {
      return;
    }
    OverlayColors.applyHistoryColor(gl);
    JoglUtils.drawPoints(gl,
            getModel().getTargetHistory().getByTime()
            .headMap(sample.getTime(), true)
            .values().stream().map(PolarPoint::getPosition),
            position
    );
  }

  private void drawTrackPoints(GL2 gl, GeoPoint position) {
    OverlayColors.applyTrackColor(gl);
    JoglUtils.drawPoints(gl,
            getModel().getTargetTrack().getPoints().stream().map(PolarPoint::getPosition),
            position
    );
  }

  private void drawTargetMarker(GL2 gl, GeoPoint position) {
    Sample sample = getSample();
    if (sample == null) {
      return;
    }
    PolarPoint targetPoint = sample.getTarget();
    if (targetPoint == null) {
      return;
    }
    PositionRecord transformer = getView().getTransformer();
    if (transformer == null) {
      return;
    }
    // The marker radius is 5 screen pixels in world units, divided by the transformer scale to
    // cancel GeoPointNode's glScaled, e.g. 5 px × 2 units per pixel = 10, and scale x 0.5 gives rx
    // 20, which draws as 10 units.
    double pixels = 5;
    double predictedWorldPixelScale = pixels * getView().getWorldUnitsPerJava2dPixel();
    GeoPoint scale = transformer.getScale();
    double rx = predictedWorldPixelScale / scale.getX();
    double ry = predictedWorldPixelScale / scale.getY();
    GeoPoint targetPosition = targetPoint.getPosition();
    // The offset is taken from the passed origin because all positions in drawAt are drawn
    // relative to it.
    double tx = targetPosition.getX() - position.getX();
    double ty = targetPosition.getY() - position.getY();
    OverlayColors.applyMarkerColor(gl);
    gl.glLineWidth(3 * getUiScaleFactor());
    // There is no push or pop here, so this translate and scale persist until GeoPointNode pops;
    // the marker must therefore be drawn last.
    gl.glTranslated(tx, ty, 0);
    gl.glScaled(rx, ry, 1);

    circleList.draw(gl);
  }

}

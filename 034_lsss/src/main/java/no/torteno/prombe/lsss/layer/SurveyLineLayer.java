/*
 * Overlay that draws, as a line strip, the positions of the pings around the current ping. The
 * line is rebuilt at registration and whenever the tracked ping or the ping margin changes. Each
 * rebuild takes the pings within the margin on either side of the current ping and projects each
 * ping's geographic position to Cartesian coordinates at height zero. The result replaces the
 * strip's points, and the strip is cleared when there is no current ping. Every update ends with a
 * repaint.
 */
package no.torteno.prombe.lsss.layer;

import java.util.List;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.util.projection.FrameProjection;
import no.torteno.prombe.lsss.engine.core.EngineGeometry;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.graphics.LineStrip;
import no.torteno.tools.render.scene.SceneNode;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.param.ParameterName;

final class SurveyLineLayer extends OverlayBlock {
  private final LineStrip surveyLines = new LineStrip();

  SurveyLineLayer(OverlayHost container) {
    super(container, new ParameterName("SurveyLine", "Survey line"));
  }

  @Override
  SceneNode getRenderer() {
    return surveyLines;
  }

  @Override
  protected void registerListeners(ListenerRegistry listener) {
    // The line is rebuilt when the ping tracker or the ping margin changes.
    listener.register(listener(this::updateVisibility),
      getEngine().getPingTracker().getSelection(), getHost().lineLengthParameter);
    // Builds the line once at registration, so it shows before any change fires.
    updateVisibility();
  }

  protected void reset() {
    surveyLines.clear();
  }

  private void updateVisibility() {
    final Ping schoolRange = getEngine().getPingTracker().getCurrent();
    if (schoolRange == null) {
      surveyLines.clear();
    } else {
      surveyLines.setPoints(buildPoints(schoolRange));
    }
    repaint();
  }

  private List<Vector3> buildPoints(Ping schoolRange) {
    // The projection is built from the current ping's position, so the points are placed in the
    // frame of that ping.
    final FrameProjection projection = new EngineGeometry(getEngine().getSession(), schoolRange.getPosition()).getProjection();
    final DataFileSet schoolDataSet = getEngine().getSession().getDataSet();
    final int index = schoolRange.getPingIndex().getPingNumber();
    final int pingMargin = getHost().lineLengthParameter.getInt();
    // Example: at ping 500 with a margin of 20, the closest existing pings to 480 and 520 bound
    // the range. ofUnsorted accepts the two ends in either order.
    return schoolDataSet.getPingIndices(PingRange.ofUnsorted(
        schoolDataSet.getClosestPingIndex(index - pingMargin, PingMapping.PINGS),
        schoolDataSet.getClosestPingIndex(index + pingMargin, PingMapping.PINGS))).stream()
      .map(r -> projection.toCartesian(r.getGeographicalPosition(), 0.0f)).toList();
  }
}

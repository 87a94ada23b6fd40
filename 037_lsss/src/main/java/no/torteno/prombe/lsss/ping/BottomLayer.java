/*
 * Turns the current ping's bottom detection into polylines in view coordinates for BottomRenderer.
 * On activation or any tool state change it reads the BottomDetection ranges. Each beam's range,
 * taken at the beam's start and end angle, becomes two points. The points are split into separate
 * lines wherever a beam has no bottom. Without ping data or bottom detection the lines are
 * emptied.
 */
package no.torteno.prombe.lsss.ping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.torteno.korona.data.bottom.beam.detection.BottomDetection;
import no.torteno.prombe.model.ping.PingDefinition;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.gl.render.Renderer;
import no.torteno.tools.math.Polar;
import no.torteno.tools.math.geom.Vector2;
import no.torteno.tools.settings.SettingInfo;

public class BottomLayer extends BaseLayer {
  private final BottomRenderer renderer;
  /**
   * Replaced as a whole rather than edited; it stays empty until the layer is active and data
   * arrives.
   */
  private List<List<Vector2>> lines = Collections.emptyList();

  BottomLayer(PingTool context) {
    super(context, new SettingInfo("Bottom"));
    renderer = new BottomRenderer(BottomLayer.this);
  }

  @Override
  Renderer getRenderer() {
    return renderer;
  }

  @Override
  protected void registerListeners(ListenerRegistry l) {
    l.register(getContext().getStateChanges(), asListener(this::updateLines));
  }

  @Override
  protected void onActivate() {
    updateLines();
  }

  @Override
  protected void onDeactivate() {
    lines = Collections.emptyList();
  }

  private void updateLines() {
    final PingState state = getContext().getState();
    if (state.pingData != null) {
      BottomDetection bottom = state.pingData.getComponent(BottomDetection.class);
      if (bottom != null) {
        computeLines(bottom.getRanges(), state.geometry, state.pingDefinition);
      } else {
        lines = Collections.emptyList();
      }
    } else {
      lines = Collections.emptyList();
    }
    requestRedraw();
  }

  private void computeLines(double[] data, PingGeometry frame, PingDefinition scan) {
    List<List<Vector2>> lines = new ArrayList<>();
    List<Vector2> points = new ArrayList<>();
    // Channels are 1-based here, while data is indexed from 0. Excluded beams are skipped without
    // breaking the line; a zero range does break it. Example: ranges {5, 0, 7} with no exclusions
    // give two lines of two points each.
    for (int channel = 1; channel <= data.length; channel++) {
      double range = data[channel-1];
      if (!scan.getExcludedBeams().contains(channel)) {
        if (range != 0d) {
          float a0 = (float) Math.toRadians(scan.getBeamStartAngle(channel));
          float a1 = (float) Math.toRadians(scan.getBeamEndAngle(channel));
          Vector2 p1 = Polar.toCartesian(range, a0);
          Vector2 p2 = Polar.toCartesian(range, a1);
          points.add(projectPoint(p1, frame));
          points.add(projectPoint(p2, frame));
        } else {
          // a beam without bottom ends the current line
          if (!points.isEmpty()) lines.add(points);
          points = new ArrayList<>();
        }
      }
    }
    if (!points.isEmpty()) lines.add(points);
    this.lines = lines;
  }

  private static Vector2 projectPoint(Vector2 p, PingGeometry frame) {
    // Matches the shader uniforms of the other layers: scaled by halfRange on both axes, then
    // shifted down by 1.
    return p.scale(frame.getHalfRange()).translate(0f, -1f);
  }

  List<List<Vector2>> getLines() {
    return lines;
  }

}

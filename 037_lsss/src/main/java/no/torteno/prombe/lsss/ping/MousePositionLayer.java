/*
 * Tracks where the mouse cursor falls relative to the current ping slice, in the view's normalized
 * coordinates, for MousePositionRenderer. Every tool state, hover-point or mouse change recomputes
 * the position and asks for a repaint. The mouse position is moved into world space using the
 * ping's attitude, then into the sample data's slice frame.
 */
package no.torteno.prombe.lsss.ping;

import no.torteno.korona.data.ping.PingData;
import no.torteno.korona.data.ping.beam.sample.SampleData;
import no.torteno.korona.data.util.depth.DepthValue;
import no.torteno.lsss.view.ViewContext;
import no.torteno.prombe.lsss.engine.transform.PingTransform;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.gl.render.Renderer;
import no.torteno.tools.math.geom.Vector3;
import no.torteno.tools.position.Position;
import no.torteno.tools.settings.SettingInfo;

import org.jetbrains.annotations.Nullable;

class MousePositionLayer extends BaseLayer {
  private final MousePositionRenderer renderer = new MousePositionRenderer(this);
  private final ViewContext mouseInput;
  /**
   * Written by refresh and read by the renderer's draw; volatile makes each new reference visible
   * across threads.
   */
  private volatile @Nullable MousePosition position;

  MousePositionLayer(PingTool context) {
    super(context, new SettingInfo("MousePosition", "Mouse position"));
    mouseInput = getContext().getApplication().getViewContext();
  }

  @Override
  Renderer getRenderer() {
    return renderer;
  }

  @Override
  protected void registerListeners(ListenerRegistry l) {
    l.register(asListener(this::refresh),
            getContext().getStateChanges(),
            getContext().getHoverPoint().getChanges(),
            mouseInput.getMousePositionChanges(),
            mouseInput.getMouseDepthChanges(),
            mouseInput.getMouseInViewChanges());
  }

  @Override
  protected void onActivate() {
    refresh();
  }

  @Override
  protected void onDeactivate() {
    position = null;
  }

  private void refresh() {
    position = computePosition();
    requestRedraw();
  }

  private @Nullable MousePosition computePosition() {
    // There is no position while a hover point exists and the mouse is outside this view, and
    // likewise without ping data, mouse position or sample data.
    if (getContext().getHoverPoint().getValue().isPresent() && !mouseInput.isMouseInView()) return null;
    final PingState state = getContext().getState();
    PingData frame = state.pingData;
    if (frame == null) return null;
    Position channel = mouseInput.getMousePosition().orElse(null);
    if (channel == null) return null;
    SampleData sampleData = frame.getSampleData();
    if (sampleData == null) return null;

    PingTransform transform = new PingTransform(getSettings().getGeometry(), frame.getHeader().getAttitude());
    Vector3 channelPoint = transform.getProvider().toPoint(channel, 0f);
    Vector3 worldPoint = transform.getProvider().getTransform(frame).transformPoint(channelPoint);
    Vector3 slicePoint = PingTransform.sliceFrame(sampleData).toLocal(worldPoint);

    // The slice x and z are each divided by the geometry's halfRange before being stored in the
    // position.
    float x = slicePoint.x / state.geometry.getHalfRange();
    float y = slicePoint.z / state.geometry.getHalfRange();

    DepthValue mouseDepth = mouseInput.getMouseDepth().orElse(null);
    final float mouseZ = mouseDepth != null ? mouseDepth.getDepth() : Float.NaN;
    // Depth below the transducer, normalized and flipped so the transducer sits at 1. Example:
    // mouse depth 30, transducer 10, halfRange 20 gives 0. Without a mouse depth the result is
    // NaN.
    final float depth = -((mouseZ - sampleData.getTransducerDepth()) / state.geometry.getHalfRange()) + 1;
    return new MousePosition(x, depth, y);
  }

  @Nullable MousePosition getPosition() {
    return position;
  }
}

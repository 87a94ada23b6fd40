package no.torteno.prombe.lsss.layer;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Set;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.prombe.lsss.engine.core.EngineGeometry;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.geo.GeoMath;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.render.scene.SceneNode;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.range.Range2;

/**
 * Bounding boxes of the schools whose period overlaps the pings within the ping margin of the
 * current ping, with selected schools kept in a separate list.
 */
final class SchoolBoundingBoxLayer extends OverlayBlock {
  private final SceneNode renderer;
  private List<List<Vector3>> boxes = List.of();
  private List<List<Vector3>> selectedBoxes = List.of();

  SchoolBoundingBoxLayer(OverlayHost editor) {
    super(editor, new ParameterName("SchoolBoundingBoxes", "School bounding boxes"));
    renderer = new BoundingBoxRenderer2(this);
  }

  @Override
  public SceneNode getRenderer() {
    return renderer;
  }

  @Override
  protected void registerListeners(ListenerRegistry listener) {
    // Boxes are rebuilt when any of these change: the ping tracker, the registry, the selection
    // or the ping margin.
    listener.register(listener(this::refreshBoxes), getEngine().getPingTracker().getSelection(),
      getEngine().getSchoolRegistry().getChangeSignal(), getEngine().getSchoolRegistry().getListeners(),
      getEngine().getSelection().getChangeSignal(), getHost().lineLengthParameter);
    refreshBoxes();
  }

  protected void reset() {
    clearBoxes();
  }

  private void refreshBoxes() {
    final Ping match = getEngine().getPingTracker().getCurrent();
    // With no current ping both lists are emptied.
    if (match == null) {
      clearBoxes();
    } else {
      loadBoxes(match);
    }
    // Repaints in both branches, so clearing is shown too.
    repaint();
  }

  private void clearBoxes() {
    boxes = List.of();
    selectedBoxes = List.of();
  }

  private void loadBoxes(Ping match) {
    final int pingMargin = getHost().lineLengthParameter.getInt();
    final DataFileSet dataSet = getEngine().getSession().getDataSet();
    final int index = match.getPingIndex().getPingNumber();
    // The window is index ± margin, each end resolved to the closest existing ping. Example: index
    // 100 with margin 20 searches for 80 and 120.
    final PingRange selectionRange = PingRange.ofUnsorted(
      dataSet.getClosestPingIndex(index - pingMargin, PingMapping.PINGS),
      dataSet.getClosestPingIndex(index + pingMargin, PingMapping.PINGS));
    // Box corners are placed relative to the current ping's position.
    EngineGeometry projection = new EngineGeometry(getEngine().getSession(), match.getPosition());
    Set<School> selected = getEngine().getSelection().getSchools();
    ImmutableList.Builder<List<Vector3>> visibleBoxes = new ImmutableList.Builder<>();
    ImmutableList.Builder<List<Vector3>> selectedBoxes = new ImmutableList.Builder<>();
    getEngine().getSchoolRegistry().getSchools().stream()
      .filter(school -> school.getPeriod().overlaps((Range2) selectionRange))
      .forEach(block -> {
        List<Vector3> corners = computeBox(block, projection);
        // Each school goes into exactly one of the two lists.
        if (selected.contains(block)) {
          selectedBoxes.add(corners);
        } else {
          visibleBoxes.add(corners);
        }
      });
    // Both lists are fully built before either field is assigned.
    this.boxes = visibleBoxes.build();
    this.selectedBoxes = selectedBoxes.build();
  }

  /**
   * Compute the corners of the oriented bounding box of a single school. The box is given
   * by a centre, a size and a heading in degrees; the corners are then moved into the
   * engine's origin frame by {@link #transformPoints}.
   *
   * @param block      the school whose bounding box is being computed
   * @param projection the engine's geometry projector
   * @return the corners of the box in engine coordinates
   */
  private static List<Vector3> computeBox(School block, EngineGeometry projection) {
    final Vector3 center = block.getParameterResult().values.center;
    final Vector3 hb = block.getParameterResult().values.extent;
    // The heading is in degrees. wb and lb are the box's horizontal axes turned by the heading,
    // e.g. heading 90 gives wb = (0, 1, 0) and lb = (-1, 0, 0); hd is vertical.
    final double angle = Math.toRadians(block.getParameterResult().values.rotation);
    final float aCos = (float) Math.cos(angle);
    final float aSin = (float) Math.sin(angle);
    final Vector3 wb = new Vector3(aCos, aSin, 0);
    final Vector3 lb = new Vector3(-aSin, aCos, 0);
    final Vector3 hd = new Vector3(0, 0, 1);
    final GeoPoint origin = block.getParameterResult().values.location;
    return transformPoints(BoundingBox.cornersOf(wb, lb, hd, center, hb), origin, projection);
  }

  /**
   * Shift points given relative to {@code origin} by the offset between the projection's
   * origin and {@code origin}. If the projection has no origin the points are kept as they are.
   */
  private static List<Vector3> transformPoints(List<Vector3> corners, GeoPoint origin, EngineGeometry projeciton) {
    final GeoPoint b = projeciton.getProjection().getReferencePoint();
    // Shift by the offset between the projection origin and the box origin; with no projection
    // origin the shift is zero.
    final Vector3 delta = b != null ? new Vector3(GeoMath.offset(b, origin)) : Vector3.ORIGIN;
    return corners.stream().map(delta::add).toList();
  }

  List<List<Vector3>> getBoxes() {
    return boxes;
  }

  List<List<Vector3>> getSelectedBoxes() {
    return selectedBoxes;
  }
}

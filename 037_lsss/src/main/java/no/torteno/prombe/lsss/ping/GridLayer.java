/*
 * Computes the range rings and angle lines of the ping grid and uploads them into two uniform
 * blocks that GridRenderer reads. computeGrid derives the values from the grid config, the scan
 * definition and the geometry. updateAngles then publishes them, or empty lists when nothing is
 * selected in the database. Data-source and state changes run both steps in that order. Selection
 * changes only republish the last computed grid.
 */
package no.torteno.prombe.lsss.ping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.torteno.prombe.lsss.config.PrombeGridConfig;
import no.torteno.prombe.lsss.dialog.ValueConversions;
import no.torteno.prombe.model.ping.PingDefinition;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.gl.UniformBlock;
import no.torteno.tools.gl.render.Renderer;
import no.torteno.tools.settings.SettingInfo;

public class GridLayer extends BaseLayer {
  private final GridRenderer renderer;
  private List<Float> ranges = new ArrayList<>();
  private List<Float> angles = new ArrayList<>();
  /**
   * Bounds from the last computeGrid; currentRange is what the renderer sees, and it is zeroed
   * while the selection is empty.
   */
  private GridBounds range = new GridBounds(0f, 0f, 0d, 0d);
  private GridBounds currentRange = new GridBounds(0f, 0f, 0d, 0d);
  private final UniformBlock angleBlock;
  private final UniformBlock rangeBlock;

  GridLayer(PingTool context) {
    super(context, new SettingInfo("Grid", "Grid"));
    renderer = new GridRenderer(GridLayer.this);
    angleBlock = new UniformBlock("AngleBlock", 2);
    rangeBlock = new UniformBlock("RangeBlock", 3);
  }

  @Override
  Renderer getRenderer() {
    return renderer;
  }

  @Override
  protected void registerListeners(ListenerRegistry l) {
    l.register(asListener(() -> {
              computeGrid();
              updateAngles();
            }),
            getSettings().getDataSource().getChanges(),
            getContext().getStateChanges());
    l.register(asListener(this::updateAngles), getSettings().getDatabase().getSelection().getChanges());
  }

  @Override
  protected void onActivate() {
    computeGrid();
    updateAngles();
  }

  private void updateAngles() {
    if (getSettings().getDatabase().getSelection().getItems().isEmpty()) {
      setAngles(Collections.<Float>emptyList(), angleBlock);
      setRanges(Collections.<Float>emptyList(), rangeBlock);
      currentRange = new GridBounds(0f, 0f, 0d, 0d);
    } else {
      setAngles(angles, angleBlock);
      setRanges(ranges, rangeBlock);
      currentRange = range;
    }
    requestRedraw();
  }

  private void computeGrid() {
    final List<Float> ranges = new ArrayList<>();
    final List<Float> angles = new ArrayList<>();
    PrombeGridConfig settings = getSettings().getDataSource();
    PingState state = getContext().getState();
    PingDefinition scan = state.pingDefinition;
    int firstBeam = settings.minBeam.get().orElse(1);
    // The last beam is capped at the scan's beam count even if the config asks for more.
    int lastBeam = Math.min(settings.maxBeam.get().orElse(scan.getBeamCount()), scan.getBeamCount());

    float minRange = settings.minRange.get().orElse(0f);
    float maxRange = settings.maxRange.get().orElse(state.geometry.getRangeLength());
    float deltaRange = settings.deltaRange.get();
    // Starts at minRange truncated to a whole step and adds steps until maxRange is reached or
    // passed. Example: min 25, max 55, step 10 gives 20, 30, 40, 50, 60.
    float r = (int) (minRange / deltaRange) * deltaRange;
    ranges.add(r);
    while (r < maxRange) {
      r += deltaRange;
      ranges.add(r);
    }
    Collections.sort(ranges);

    float firstAngle = scan.getBeamStartAngle(firstBeam);
    float lastAngle = scan.getBeamEndAngle(lastBeam);
    float a0 = 270f;
    float deltaTheta = settings.deltaTheta.get();
    // grid lines lie at whole steps of deltaTheta from 270 degrees
    int q = (int) ((firstAngle - a0) / deltaTheta);
    // The int cast truncates toward zero, so below 270 one step is subtracted to land at or under
    // firstAngle. Example: firstAngle 255, step 10: q becomes -1, then -2, giving 250; with
    // lastAngle 285 the angles run from 250 to 290.
    if (firstAngle < a0) q--;
    float a = a0 + q * deltaTheta;
    angles.add(a);
    while (a < lastAngle) {
      a += deltaTheta;
      angles.add(a);
    }
    Collections.sort(angles);

    // The theta bounds use the beam edges' angles, not the rounded grid angles.
    range = new GridBounds(minRange, maxRange,
            ValueConversions.wrapRadians(firstAngle),
            ValueConversions.wrapRadians(lastAngle));
    this.ranges = ranges;
    this.angles = angles;
  }

  private static void setAngles(List<Float> degrees, UniformBlock target) {
    final List<Float> a = new ArrayList<>();
    for (Float degree : degrees) {
      a.add((float) ValueConversions.wrapRadians(degree));
    }
    target.setValues(a);
  }

  private static void setRanges(List<Float> degrees, UniformBlock target) {
    target.setValues(degrees);
  }

  public UniformBlock getAngleBlock() {
    return angleBlock;
  }

  public UniformBlock getRangeBlock() {
    return rangeBlock;
  }

  public GridBounds getRange() {
    return currentRange;
  }
}

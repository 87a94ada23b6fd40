/*
 * Draws morphology views of a school: two wireframe boxes from the base class, a surface style, an
 * optional red outline and a volume texture of the school's 3D grid. getLegend includes each of
 * these only when its MorphologySettings flag is on. configure sets the boxes and computes a
 * rectangle's four corners, both in world coordinates and projected through the canvas projection;
 * toPath later joins the projected corners into a closed screen outline. onUpdate passes the ping
 * buffer to the grid shader and, when a grid layer exists, rebuilds the texture. Until configure
 * runs, toPath and getShape return null.
 */
package no.torteno.promus.lsss.morphology;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.List;

import no.torteno.korona.data.echo.acoustic.units.SvConversion;
import no.torteno.promus.lsss.pick.OutlineRenderer;
import no.torteno.promus.lsss.pick.SegmentGeometry;
import no.torteno.promus.lsss.grid.AbstractGrid;
import no.torteno.promus.lsss.grid.CellKey;
import no.torteno.promus.lsss.grid.Column;
import no.torteno.promus.lsss.grid.SampleStats;
import no.torteno.promus.lsss.school.PingView;
import no.torteno.promus.lsss.aspects.Section;
import no.torteno.tools.Formatter;
import no.torteno.tools.Resources;
import no.torteno.tools.geo.CoordinateTransforms;
import no.torteno.tools.geo.MapTransform;
import no.torteno.tools.geo.Projection;
import no.torteno.tools.graphics.gl.Texture;
import no.torteno.tools.graphics.gl.VolumeTexture;
import no.torteno.tools.graphics.scene.RenderGroup;
import no.torteno.tools.graphics.scene.Renderable;
import no.torteno.tools.graphics.scene.SceneNode;
import no.torteno.tools.math.geometry.Position;
import no.torteno.tools.scale.LinearScale;

import org.jetbrains.annotations.Nullable;

/**
 * A morphology renderer responsible for drawing surfaces around a 3D grid.
 *
 */
public class MorphologyGridRenderer extends MorphologyRendererBase {

  /**
   * Surface renderable set by configure; SceneNode.NONE until then.
   */
  private Renderable gridStyle = SceneNode.NONE;
  /**
   * Reused group that getLegend clears and refills on each call.
   */
  private final RenderGroup gridBuilder = new RenderGroup();
  private Projection gridCanvasPath;
  /**
   * Rectangle corners in world coordinates, filled by computeCorners in order around the
   * rectangle.
   */
  private Position corner1 = Position.ZERO;
  private Position corner2 = Position.ZERO;
  private Position corner3 = Position.ZERO;
  private Position corner4 = Position.ZERO;
  /**
   * Projected counterparts of the corners, read by toPath.
   */
  private Projection screenCorner1 = new Projection();
  private Projection screenCorner2 = new Projection();
  private Projection screenCorner3 = new Projection();
  private Projection screenCorner4 = new Projection();
  /**
   * Depth range derived from the configured centre and box height; see computeCorners.
   */
  private LinearScale origin = LinearScale.of(0, 0);
  private Renderable gridColor = SceneNode.NONE;
  /**
   * Both flags start false, so the first onUpdate always does both updates.
   */
  private boolean boundsDirty = false;
  private boolean gridDirty = false;
  private VolumeRenderer gridShader = new VolumeRenderer(
          Resources.readText("no/torteno/promus/resources/shaders/promusGrid.vert"),
          Resources.readText("no/torteno/promus/resources/shaders/promusGrid.frag"));

  MorphologyGridRenderer(Section visualization) {
    super(visualization);
    // The placeholder texture is attached and the shader initialised once, at construction.
    final Texture texture = createTexture();
    gridShader.setTexture(texture);
    gridShader.initialize();
  }

  void configure(double aTopHeight,
                 Position aRight,
                 Position aForward,
                 Color aTopColor,
                 double botHeight, Position aSurfaceRight, Position aSurfaceForward, Color aBottomColor,
                 Renderable style,
                 Projection canvas,
                 @Nullable SegmentGeometry color) {
    // The corners are computed from the top-surface arguments only; the bottom ones go only to the
    // base class boxes.
    super.setSurfaces(aTopHeight, aRight, aForward, aTopColor, botHeight, aSurfaceRight, aSurfaceForward, aBottomColor);
    // Must be assigned before computeCorners, whose projections read it.
    gridCanvasPath = canvas;
    computeCorners(aTopHeight, aRight, aForward);
    gridStyle = style;
    // A null geometry gives no outline.
    gridColor = color != null ? new OutlineRenderer(Color.RED, color) : SceneNode.NONE;
  }

  private void computeCorners(double aSurfaceHeight, Position aRight, Position aForward) {

    // The height argument is used as an angle in radians; right and forward are unit axes rotated
    // by it in the horizontal plane.
    float cos = (float) Math.cos(aSurfaceHeight);
    float sin = (float) Math.sin(aSurfaceHeight);

    Position right = new Position(cos, sin, 0);
    Position forward = new Position(-sin, cos, 0);
    Position down = new Position(0, 0, 1);

    // Each corner is aRight, used as the centre, plus or minus half of aForward.x along right and
    // half of aForward.y along forward, plus half of aForward.z down. Example: angle 0, centre
    // (0,0,0) and size (4,2,0) give (-2,-1,0), (2,-1,0), (2,1,0) and (-2,1,0).
    Position uuu = aRight.minus(right.times(0.5f * aForward.x)).minus(forward.times(0.5f * aForward.y))
            .plus(down.times(0.5f * aForward.z));

    Position ddd = aRight.plus(right.times(0.5f * aForward.x)).minus(forward.times(0.5f * aForward.y))
            .plus(down.times(0.5f * aForward.z));

    Position bbb = aRight.plus(right.times(0.5f * aForward.x)).plus(forward.times(0.5f * aForward.y))
            .plus(down.times(0.5f * aForward.z));

    Position buu = aRight.minus(right.times(0.5f * aForward.x)).plus(forward.times(0.5f * aForward.y))
            .plus(down.times(0.5f * aForward.z));

    corner1 = uuu;
    corner2 = ddd;
    corner3 = bbb;
    corner4 = buu;

    // Only x and y are projected; the corner heights do not reach the screen outline.
    screenCorner1 = CoordinateTransforms.project(
            gridCanvasPath,
            new Point2D.Double(uuu.x, uuu.y));
    screenCorner2 = CoordinateTransforms.project(
            gridCanvasPath,
            new Point2D.Double(ddd.x, ddd.y));
    screenCorner3 = CoordinateTransforms.project(
            gridCanvasPath,
            new Point2D.Double(bbb.x, bbb.y));
    screenCorner4 = CoordinateTransforms.project(
            gridCanvasPath,
            new Point2D.Double(buu.x, buu.y));

    // Example: a centre z of 10 and a size z of 4 give the range -12 to -8.
    origin = LinearScale.of(-aRight.plus(down.times(0.5f * aForward.z)).z, -aRight.minus(down.times(0.5f * aForward.z)).z);
  }

  @Override
  public Renderable getLegend() {
    gridBuilder.clear();

    MorphologySettings settings = (MorphologySettings) getNode().getGroup();
    // Parts are added in a fixed order: top box, bottom box, surface, outline, texture.
    if (settings.showCorrectedBox.value()) {
      gridBuilder.add(getTopSurface());
    }
    if (settings.showUncorrectedBox.value()) {
      gridBuilder.add(getBottomSurface());
    }
    if (settings.showSchoolSurface.value()) {
      gridBuilder.add(gridStyle);
    }
    if (settings.showSchool4DGrid.value()) {
      gridBuilder.add(gridColor);
    }
    if (settings.showSchoolTexture.value()) {
      gridBuilder.add(gridShader);
    }
    return gridBuilder;
  }

  /**
   * Builds the volume texture and its world-space box from the occupied depth indices of all grid
   * columns.
   */
  private void updateGrid(LinearScale ping) {
    SchoolGrid vis = (SchoolGrid) getNode();

    AbstractGrid grid = vis.getGrid();
    int cellsX = grid.getGridWidth();
    int cellsY = grid.getGridHeight();
    // Starting from the extremes lets the first occupied depth set both bounds.
    int topCell = Integer.MAX_VALUE;
    int bottomCell = 0;
    for (Object column : grid.getCells().values()) {
      for (Integer depth : ((Column) column).getCells().keySet()) {
        if (depth < topCell) {
          topCell = depth;
        }
        if (depth > bottomCell) {
          bottomCell = depth;
        }
      }
    }
    // An empty grid gives zero depth; otherwise, for example, depths 3 to 7 give five cells.
    final int cellsZ = grid.getCells().isEmpty() ? 0 : bottomCell - topCell + 1;

    final VolumeTexture mesh = createGridMesh(grid, cellsX, cellsY, topCell, cellsZ, ping);

    gridShader.setShaderUniforms(mesh);
    mesh.setChanged(true);

    // Depth index 1 sits at the layer corner, so the top is moved down by topCell - 1 layers.
    // Example: topCell 3 with a 5 m thickness adds 10.
    Position topCorner = vis.getGridLayer().getCorner().plus(0.0F, 0.0F,
                                                  (float) ((topCell - 1) * grid.getZThickness()));

    Position gridDim
            = new Position((float) grid.getCellSizeLonMeters() * cellsX,
                           (float) grid.getCellSizeLatMeters() * cellsY,
            (float) grid.getZThickness() * cellsZ);

    Position bottomCorner = topCorner.plus(gridDim);

    // z is negated so that depth grows downward; the first four corners lie at the top-corner y
    // and the last four at the bottom-corner y.
    Position[] corners = new Position[]{
      new Position(topCorner.x, topCorner.y, -topCorner.z),
      new Position(bottomCorner.x, topCorner.y, -topCorner.z),
      new Position(bottomCorner.x, topCorner.y, -bottomCorner.z),
      new Position(topCorner.x, topCorner.y, -bottomCorner.z),
      new Position(topCorner.x, bottomCorner.y, -topCorner.z),
      new Position(bottomCorner.x, bottomCorner.y, -topCorner.z),
      new Position(bottomCorner.x, bottomCorner.y, -bottomCorner.z),
      new Position(topCorner.x, bottomCorner.y, -bottomCorner.z)
    };

    gridShader.setCorners(corners);
  }

  private static Texture createTexture() {
    final IntBuffer buffer = IntBuffer.allocate(32 * 32);
    // Every texel holds the low byte of Color.RED's packed RGB value.
    Arrays.fill(buffer.array(), Color.RED.getRGB() & 0x0000ff);
    Texture texture = new Texture();
    texture.setData(buffer);
    texture.setChanged(true);
    return texture;
  }

  private static VolumeTexture createGridMesh(AbstractGrid grid,
                                  int cellsX, int cellsY, int topCell, int cellsZ, LinearScale ping) {
    // Cells with no samples stay 0.
    float gridBuffer[] = new float[cellsX * cellsY * cellsZ];
    Arrays.fill(gridBuffer, 0.0f);
    for (int x = 0; x < cellsX; x++) {
      for (int y = 0; y < cellsY; y++) {
        Column columnBuffer = (Column) grid.getCells().get(new CellKey(x, y));
        if (columnBuffer != null) {
          for (int z = topCell; z < topCell + cellsZ; z++) {
            // x-major layout. Example: with cellsY 3 and cellsZ 4, x 1, y 2 and depth offset 1
            // give 12 + 8 + 1 = 21.
            int index = x * cellsY * cellsZ + y * cellsZ + (z - topCell);
            SampleStats sampleChannelStats = (SampleStats) columnBuffer.getCells().get(z);
            if (sampleChannelStats != null) {
              float sv = SvConversion.toSv(sampleChannelStats.getMean());
              // The mean is converted to Sv, placed in the colour range by normalize, and clamped
              // to [0,1].
              float distance = ping.normalize(sv);
              gridBuffer[index] = Formatter.clamp(distance, 0f, 1f);
            }
          }
        }
      }
    }

    FloatBuffer buffer = FloatBuffer.wrap(gridBuffer);
    VolumeTexture mesh = new VolumeTexture();
    mesh.setData(buffer, cellsX, cellsY, cellsZ, 0);
    return mesh;
  }

  public List<Position> getCornerPoints() {
    // Same corner order as computeCorners.
    return Arrays.asList(corner1, corner2, corner3, corner4);
  }

  public LinearScale getOrigin() {
    return origin;
  }

  public Path2D toPath(MapTransform aTransform) {
    // Null until configure has set the canvas projection.
    if (gridCanvasPath == null) {
      return null;
    }
    Path2D path = new Path2D.Float();
    Point2D start = aTransform.toScreen(screenCorner1);
    path.moveTo(start.getX(), start.getY());
    Point2D corner = aTransform.toScreen(screenCorner2);
    path.lineTo(corner.getX(), corner.getY());
    corner = aTransform.toScreen(screenCorner3);
    path.lineTo(corner.getX(), corner.getY());
    corner = aTransform.toScreen(screenCorner4);
    path.lineTo(corner.getX(), corner.getY());
    // The outline is closed by a line back to the start point.
    path.lineTo(start.getX(), start.getY());
    return path;
  }

  @Override
  public void onUpdate(PingView pv) {
    // After the first upload, later uniform uploads happen only while the view is regrowing.
    if (pv.isRegrowing() || !gridDirty) {
      gridShader.getUniforms().set(pv.getBuffer());
      gridDirty = true;
      gridShader.invalidate();
    }
    // Needs a grid layer; the texture is rebuilt when the view changed, or on the first pass. The
    // data view's colour scale range is the normalisation range.
    if (((SchoolGrid) getNode()).getGridLayer() != null && (pv.isChanged() || !boundsDirty)) {
      LinearScale gridCenter = pv.getDataView().getContext().getSettings().getColorScale().getRange();
      updateGrid(gridCenter);
      boundsDirty = true;
      gridShader.invalidate();
    }
  }

  @Override
  public Shape getShape(MapTransform aTransform) {
    // May return null before configure.
    return toPath(aTransform);
  }
}

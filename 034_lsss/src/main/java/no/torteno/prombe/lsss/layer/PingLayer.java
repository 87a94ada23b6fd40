package no.torteno.prombe.lsss.layer;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.color.scale.ColorScale;
import no.torteno.korona.view.TransferFunction;
import no.torteno.korona.view.ViewSettings;
import no.torteno.prombe.beams.SectorGrid;
import no.torteno.prombe.lsss.engine.core.EngineSession;
import no.torteno.prombe.lsss.visualizer.AngleUtil;
import no.torteno.tools.gl.UniformBlock;
import no.torteno.tools.gl.VertexBuffer;
import no.torteno.tools.render.scene.SceneNode;
import no.torteno.tools.texture.IntTexture1D;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.range.FloatInterval;

/**
 * Ping layer: builds the billboard vertices and texture coordinates for the slices of the
 * ping column, and the colour texture that {@link Volume3dRenderer} draws them with.
 *
 * <p>{@link #updateExtents()} is called when the ping column changes and
 * {@link #updateVisibility()} when the colour settings change.
 */
final class PingLayer extends OverlayBlock {
  /**
   * The renderer is created from this layer and reads its buffers, texture, angle block and scale
   * through the getters below.
   */
  private final Volume3dRenderer renderer;
  private final BoundingBox boundsLayer;
  /**
   * Ping data
   */
  private ProfileColumn pingData;
  private final PingSource source;
  private float maxExtent = 0;
  private float maxWidth = 0;
  private float maxHeight = 0;
  private final UniformBlock angleBlock = new UniformBlock("AngleBlock", 0);
  /**
   * Billboard vertices of the later slice of each pair of neighbouring slices.
   */
  private final VertexBuffer frontVertices = new VertexBuffer();
  /**
   * Billboard vertices of the earlier slice of each pair of neighbouring slices.
   */
  private final VertexBuffer backVertices = new VertexBuffer();
  /**
   * Texture coordinates matching {@link #frontVertices}.
   */
  private final VertexBuffer frontTexCoords = new VertexBuffer();
  /**
   * Texture coordinates matching {@link #backVertices}.
   */
  private final VertexBuffer backTexCoords = new VertexBuffer();
  private final IntTexture1D texture = new IntTexture1D();
  /**
   * Normalised legend of the colour scale.
   */
  private float scale;

  PingLayer(OverlayHost editor, PingSource pingSource, EngineSession session, BoundingBox boundsLayer) {
    super(editor, new ParameterName("Ping"));
    this.boundsLayer = boundsLayer;
    source = pingSource;
    pingData = source.getColumn();
    // The angle block is set once here and again on every engine change, so it always follows the
    // normalised legend of the engine's ping data.
    angleBlock.setData(AngleUtil.allToSignedRadians(session.getSectorGrid().getAngles()));
    renderer = new Volume3dRenderer(this);
    session.getChanges().addListener(() -> angleBlock.setData(AngleUtil.allToSignedRadians(session.getSectorGrid().getAngles())));
    updateVisibility();
  }

  @Override
  SceneNode getRenderer() {
    return renderer;
  }

  /**
   * Rebuilds the colour texture and the legend scale from the engine's colour settings and the
   * host's opacity.
   */
  void updateVisibility() {
    final ViewSettings xmlView = getEngine().getViewSettings();
    final ColorScale colorScale = xmlView.getColorScale();
    // The scale's lower limit in the texture's units.
    scale = colorScale.toUnit(colorScale.getRange().lo);
    final TransferFunction legend = xmlView.getTransferFunction();
    // 1024 texels; fillTexture derives its intensity step from this length, so changing the size
    // keeps the texture spanning the same intensity range.
    int[] pixel = new int[1024];
    fillTexture(colorScale, legend, getHost().opacityParameter.getFloat(), pixel);
    texture.setData(IntBuffer.wrap(pixel));
  }

  /**
   * Fill the RGBA buffer that backs the ping texture. The RGB part comes from the scale;
   * the alpha comes from the opacity map for values inside the scale's interval and is
   * zero outside it.
   *
   * @param colorScale the colour scale
   * @param legend the opacity map
   * @param opacity the host's opacity, which scales every alpha
   * @param pixel  RGBA buffer to fill
   */
  private static void fillTexture(ColorScale colorScale, TransferFunction legend, float opacity, int[] pixel) {
    // fill writes the colours first; the loop below keeps their low 24 bits and replaces the alpha
    // byte.
    colorScale.getColorMap().fill(pixel, false);
    float inc = colorScale.getRange().width() / pixel.length;
    float intensity = colorScale.getRange().lo;
    FloatInterval range = colorScale.getRange();
    for (int i = 0; i < pixel.length; i++) {
      int rgb = pixel[i] & 0xFFFFFF;
      // Alpha is the opacity scaled to 0..255 in the top byte, e.g. opacity 0.5 gives round(127.5)
      // = 128, so 0x80 << 24 | rgb; outside the interval alpha is 0 and the texel is fully
      // transparent.
      pixel[i] = rgb | (range.containsHalfOpen(intensity) ? (Math.round(255 * opacity * legend.alphaAt(intensity)) << 24) : 0);
      // Texel i therefore samples the intensity start + i * inc.
      intensity += inc;
    }
  }

  /**
   * Recompute the maximum extents after the underlying ping column changed, rebuild the
   * billboard data via {@link #buildPoints()} and pass its corners to the bounding box.
   */
  void updateExtents() {
    // The column is fetched again first, because both the maxima and buildPoints read pingData.
    pingData = source.getColumn();
    float extent = 0;
    float width = 0;
    float height = 0;
    // With no slices all three maxima stay 0. Height uses the extent alone, so maxHeight always
    // equals maxExtent.
    for (Slice slice : pingData.getSlices()) {
      extent = Math.max(extent, slice.settings().getWidth());
      width = Math.max(width, slice.settings().getWidth() * slice.settings().getRatio());
      height = Math.max(height, slice.settings().getWidth());
    }
    maxExtent = extent;
    this.maxWidth = width;
    this.maxHeight = height;
    // buildPoints reads maxWidth and maxHeight, so the fields must be assigned before this call.
    boundsLayer.computeCorners(buildPoints(), pingData.getBase().transform());
  }

  /**
   * Fill the vertex and texture coordinate buffers for every pair of neighbouring slices
   * and return all billboard corners, four per added slice.
   */
  private List<Vector3> buildPoints() {
    final List<Vector3> points = new ArrayList<>();
    final List<Vector3> texCoordsF = new ArrayList<>();
    final List<Vector3> texCoordsB = new ArrayList<>();
    final List<Vector3> verticesF = new ArrayList<>();
    final List<Vector3> verticesB = new ArrayList<>();
    Slice slice = null;
    int i = 0;
    // Each neighbouring pair adds its later slice to the front lists and its earlier slice to the
    // back lists. N slices give N - 1 pairs and 8 points per pair; with fewer than two slices all
    // buffers are emptied and no points are returned.
    for (Slice ghost : pingData.getSlices()) {
      if (slice != null) {
        // Texture depth is the slice's position over the slice count: with 4 slices the pair at i
        // = 2 puts the front slice at 0.5 and the back slice at 0.25.
        addBlockPoints(verticesF, texCoordsF, i / (float) pingData.getSliceCount(), ghost, points);
        addBlockPoints(verticesB, texCoordsB, (i - 1f) / (float) pingData.getSliceCount(), slice, points);
      }
      slice = ghost;
      i++;
    }
    // The buffers are replaced as a whole on every rebuild.
    frontVertices.setVertices(verticesF);
    backVertices.setVertices(verticesB);
    frontTexCoords.setVertices(texCoordsF);
    backTexCoords.setVertices(texCoordsB);
    return points;
  }

  /**
   * Add the billboard corners of one slice: the first three go to {@code vertices} with
   * their texture coordinates, all four go to {@code points}.
   */
  private void addBlockPoints(List<Vector3> vertices, List<Vector3> texCoords, float pos, Slice ghost, List<Vector3> points) {
    // Every billboard has the maximum size, so the texture coordinates scale by maxWidth / width
    // and maxHeight / height. Example: width 2, maxWidth 4 gives u from -0.5 to 1.5; height 5,
    // maxHeight 10 gives v from -1 to 1, leaving the slice's own image in 0..1. A zero width or
    // height makes these coordinates infinite or NaN.
    float width = ghost.settings().getWidth() * ghost.settings().getRatio();
    float height = ghost.settings().getWidth();

    // In slice space the billboard is centred horizontally and runs from y = -maxHeight up to 0.
    Vector3 p1 = ghost.transform().transformPoint(new Vector3(-maxWidth * .5f, -maxHeight, 0));
    points.add(p1);
    vertices.add(p1);
    texCoords.add(new Vector3(pos, .5f * (1 - maxWidth / width), 1 - maxHeight / height));

    Vector3 p2 = ghost.transform().transformPoint(new Vector3(maxWidth * .5f, -maxHeight, 0));
    points.add(p2);
    vertices.add(p2);
    texCoords.add(new Vector3(pos, .5f * (1 + maxWidth / width), 1 - maxHeight / height));

    Vector3 p3 = ghost.transform().transformPoint(new Vector3(maxWidth * .5f, 0, 0));
    points.add(p3);
    vertices.add(p3);
    texCoords.add(new Vector3(pos, .5f * (1 + maxWidth / width), 1));

    Vector3 p4 = ghost.transform().transformPoint(new Vector3(-maxWidth * .5f, 0, 0));
    points.add(p4);
  }

  // Getters.
  int getSegmentCount() {
    return pingData.getSliceCount();
  }

  BoundingBox getBoundsLayer() {
    return boundsLayer;
  }

  float getMaxExtent() {
    return maxExtent;
  }

  float getMaxWidth() {
    return maxWidth;
  }

  float getMaxHeight() {
    return maxHeight;
  }

  PingSource getSource() {
    return source;
  }

  UniformBlock getAngleBlock() {
    return angleBlock;
  }

  VertexBuffer getFrontVertices() {
    return frontVertices;
  }

  VertexBuffer getBackVertices() {
    return backVertices;
  }

  VertexBuffer getFrontTexCoords() {
    return frontTexCoords;
  }

  VertexBuffer getBackTexCoords() {
    return backTexCoords;
  }

  IntTexture1D getTexture() {
    return texture;
  }

  SectorGrid getAngleIndex() {
    return getSectorGrid();
  }

  float getScale() {
    return scale;
  }
}

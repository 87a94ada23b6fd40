/*
 * Draws the echo as a shaded triangle surface. setBeams stores CountedRecords, whose value is a
 * cell index and whose depth is a depth. drawSelf builds an index-to-depth map from them and walks
 * every row and sector cell of the EchoConfiguration. It turns each cell into a point with
 * getSectorPoint and draws two triangles per cell wherever all corners have a depth. The first and
 * last sector columns also get a shadow strip. Set the configuration with setTrackInfo before
 * drawing any non-empty beam list, because drawSelf reads it unconditionally.
 */
package no.torteno.promus.ping;

import com.jogamp.opengl.GL2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.torteno.promus.echo.CountedRecord;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.tools.graphics.TrianglePainter;
import no.torteno.tools.gl.shader.VisibilityNode;
import no.torteno.tools.math.geometry.Vector3;

import org.jetbrains.annotations.Nullable;

/**
 * Renders a visual representation of the echo.
 *
 */
public class BeamRenderer extends VisibilityNode {

  private List<CountedRecord> beams;

  private EchoConfiguration trackInfo;

  private static final float[] fillColor = { .8f, .9f, .8f, 1.0f };
  private static final float[] lineColor = { 0.0f, 0.0f, 0.0f, 1.0f };
  private static final float[] shadeColor = { .9f, .9f, .9f, 1.0f };

  @Override
  protected void drawSelf(GL2 gl) {
    Map<Integer, Float> beamMap = new HashMap<>();
    if (beams == null || beams.isEmpty())
      return;
    for (CountedRecord beam : beams) {
      // If two records share an index, the one later in the list overwrites the earlier depth.
      beamMap.put(beam.getValue(), beam.getDepth());
    }
    TrianglePainter.begin(gl, fillColor, lineColor, shadeColor);
    for (int c = 0; c < trackInfo.getRowCount(); ++c) {
      // The sector count starts at 1, so with a sector size of 4, row c=2 visits indices 9, 10 and
      // 11. The extra neighbour at index+1 reaches 12.
      for (int s = 1; s < trackInfo.getSectorSize(); ++s) {
        int index = s + c*trackInfo.getSectorSize();
        // Any corner without a depth comes back null, which suppresses every triangle that uses
        // it.
        Vector3 a = vertexAt(beamMap, index);
        Vector3 b = vertexAt(beamMap, trackInfo.nextRowIndex(index));
        Vector3 d = vertexAt(beamMap, trackInfo.nextColumnIndex(index));
        //|\
        //| \
        //|__\
        if (a != null && b != null && d != null) {
          TrianglePainter.triangle(gl, a, b, d);
        }
        //  /|
        // / |
        ///__|
        Vector3 e = vertexAt(beamMap, trackInfo.nextRowIndex(index+1));
        if (b != null && e != null && d != null) {
          TrianglePainter.triangle(gl, b, e, d);
        }
        //Outer shadow
        if ((s == 1 || s==trackInfo.getSectorSize()-1) && a!=null && b!=null && d!=null && e!=null) {
          Vector3 dirUp = a.subtract(b);
          // The shadow offset moves 5 units along x and follows the slope of the a-b edge in y.
          // For example, a slope of 2 gives the offset (5, -10, 0).
          float slope = dirUp.y/dirUp.z;
          float dx=5;
          Vector3 shadowUp = new Vector3(dx, slope*-dx,0);
          Vector3 f,g,h;
          // On the first column the a-b edge is pushed outward. On the last column the d-e edge is
          // pushed outward. The local e is reused as a corner here.
          if (s==1) {
            h=a;e=b;f=a.subtract(shadowUp);g=b.subtract(shadowUp);
          } else {
            f=d;g=e;h=d.subtract(shadowUp);e=e.subtract(shadowUp);
          }
          TrianglePainter.triangle(gl, f, g, h);
          TrianglePainter.triangle(gl, g, e, h);
        }
      }
    }
    TrianglePainter.end(gl);
  }

  /**
   * Retrieve the vertex at a certain index
   * @param beamMap The map used for depth aggregation
   * @param index The CSI of the vertex
   * @return A vector representing the vertex
   */
  @Nullable
  private Vector3 vertexAt(Map<Integer, Float> beamMap, int index) {
    Float depth = beamMap.get(index);
    if (depth != null)
      return trackInfo.getSectorPoint(depth, index);
    return null;
  }

  public void setBeams(List<CountedRecord> beams) {
    this.beams = beams;
    notifyChanged();
  }

  /**
   * Unlike setBeams, this does not call notifyChanged.
   */
  public void setTrackInfo(EchoConfiguration trackInfo) {
    this.trackInfo = trackInfo;
  }
}

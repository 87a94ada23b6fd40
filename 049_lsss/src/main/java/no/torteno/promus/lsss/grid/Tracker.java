/*
 * Grid subclass that fills its cells from a school mask and tests whether a box overlaps the
 * quadrilateral spanned by four points. initialize stores the mask's time span, runs a
 * SchoolVoxelFill on the common fork-join pool and keeps the returned map as cells. getCell and
 * getOrCreateBin create empty columns and bins on first access and store them. corners builds the
 * four points that intersects expects, in a fixed order.
 */
package no.torteno.promus.lsss.grid;

import java.io.DataInputStream;
import java.util.List;

import no.torteno.promus.lsss.school.SchoolMask;
import no.torteno.korona.data.util.transform.PingTransform;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.math.Geometry;
import no.torteno.tools.math.geometry.Vector2;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.concurrent.CancelToken;

public final class Tracker extends Grid
{
  public Tracker(
    DataInputStream _in,
    PingTransform _sampleTemplate)
  {
    super(_in, _sampleTemplate);
  }

  public Tracker(GeoPoint _base, int _maxX, int _maxY, double _minRad, double _maxRad, double _heightStep, float _scale, PingTransform _sampleTemplate)
  {
    super(_base, _maxX, _maxY, _minRad, _maxRad, _heightStep, _scale, _sampleTemplate);
  }

  public void initialize(SchoolMask _mask, CancelToken _progress)
  {
    time = timeSpan(_mask);
    // Each voxel is one cell wide and long (in metres) and one layer high.
    Vector3 voxelSize = new Vector3((float) widthMetres, (float) heightMetres, (float) layerThickness);
    SchoolVoxelFill fill = new SchoolVoxelFill(_progress, _mask, voxelSize, this);
    // invoke blocks until the fill and every task it forks have finished, and the returned map
    // replaces the cells field.
    cells = java.util.concurrent.ForkJoinPool.commonPool().invoke(fill);
  }

  public Column getCell(Cell _key)
  {
    // A missing key gets a new Column with a zero first argument and the key's column and row, and
    // it is stored so later calls return the same object.
    Column result = cells.get(_key);
    if (result == null) {
      result = new Column(0.0f, _key.column(), _key.row(), layerThickness, scale);
      cells.put(_key, result);
    }
    return result;
  }

  public static Bin getOrCreateBin(Column _column, Integer _layer)
  {
    // Bins are keyed by layer, and a missing layer gets a new TrackBin put into the column's own
    // map, so this lookup can change the column.
    Bin result = _column.getBins().get(_layer);
    if (result == null) {
      result = new TrackBin();
      _column.getBins().put(_layer, result);
    }
    return result;
  }

  /**
   * Returns four points from Geometry.polarToCartesian, with the second and third arguments offset by
   * +ySize and -ySize and by +zSize and -zSize. intersects relies on this order when it splits the
   * quad into triangles (0,1,2) and (2,3,1).
   */
  static Vector3[] corners(double meterStartX, double meterStartY, double xSize, double ySize, double zSize)
  {
    return new Vector3[]{
      Geometry.polarToCartesian(xSize, meterStartX + ySize, meterStartY + zSize),
      Geometry.polarToCartesian(xSize, meterStartX + ySize, meterStartY - zSize),
      Geometry.polarToCartesian(xSize, meterStartX - ySize, meterStartY + zSize),
      Geometry.polarToCartesian(xSize, meterStartX - ySize, meterStartY - zSize)
    };
  }

  // Pushes the box corners along the ray direction onto the plane of the ray corners
  // and tests whether any of them falls inside the quadrilateral those corners span.
  static boolean intersects(Vector3 boxCenter, Vector3 halfExtents, Vector3 rayStart, Vector3[] rayCorners)
  {
    // The rayStart argument serves as the direction, and the first corner is taken as the
    // reference point on the plane.
    Vector3 rayDirection = rayStart;
    Vector3 rayOrigin = rayCorners[0];

    // Early rejection: if the centre's distance from the plane exceeds half the sum of halfExtents
    // weighted by the absolute direction components, no corner is tested. For example, halfExtents
    // (2,2,2) with direction (0,0,1) gives maxDistance 1, so a centre at distance 1.5 returns
    // false.
    float signedProjection = Geometry.signedDistance(boxCenter, rayOrigin, rayDirection);
    float projection = Math.abs(signedProjection);
    float maxDistance = 0.5f * (halfExtents.x * Math.abs(rayDirection.x) + halfExtents.y * Math.abs(rayDirection.y) + halfExtents
      .z * Math.abs(rayDirection.z));
    if (projection > maxDistance) {
      return false;
    }

    assert rayCorners.length == 4;

    // The two perpendiculars act as 2D axes in the plane, and each ray corner is taken relative to
    // rayOrigin, so rayProps[0] is always (0,0).
    List<Vector3> perpendiculars = Geometry.perpendiculars(rayDirection);
    Vector3 perp1 = perpendiculars.get(0);
    Vector3 perp2 = perpendiculars.get(1);

    Vector2[] rayProps = new Vector2[rayCorners.length];
    for (int i = 0; i < rayProps.length; i++) {
      Vector3 corner = rayCorners[i];
      Vector3 offset = corner.subtract(rayOrigin);
      rayProps[i] = new Vector2(offset.dot(perp1), offset.dot(perp2));
    }

    // The eight sign combinations offset the centre by plus or minus half of each halfExtents
    // component. Each resulting corner is then shifted back along the direction by
    // signedProjection before being projected onto the two axes.
    for (int i = -1; i <= 1; i += 2) {
      float xShift = i * halfExtents.x * 0.5f;
      for (int j = -1; j <= 1; j += 2) {
        float yShift = j * halfExtents.y * 0.5f;
        for (int k = -1; k <= 1; k += 2) {
          float zShift = k * halfExtents.z * 0.5f;

          Vector3 corner = new Vector3(boxCenter.x - xShift - rayDirection.x * signedProjection,
                                  boxCenter.y - yShift - rayDirection.y * signedProjection,
                                  boxCenter.z - zShift - rayDirection.z * signedProjection);
          corner = corner.subtract(rayOrigin);

          Vector2 boxProp = new Vector2(corner.dot(perp1), corner.dot(perp2));

          // The method returns true as soon as one projected corner lies in either triangle, and
          // false only after all eight corners miss.
          if (
              Geometry.inTriangle(boxProp, rayProps[0], rayProps[1], rayProps[2]) ||
              Geometry.inTriangle(boxProp, rayProps[2], rayProps[3], rayProps[1])
            ) {
            return true;
          }
        }
      }
    }

    return false;
  }
}

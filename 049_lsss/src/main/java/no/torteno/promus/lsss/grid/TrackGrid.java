/*
 * Fills the grid from a tracked school. addTrack walks the accepted pings, places each channel's
 * beam in space through the projection, and passes the beam with its horizontal and vertical
 * distance per sample to addSegment. addSegment uses crossings, which intersects the beam's flat
 * footprint with the grid lines and keys each crossing by sample index, to cut the beam into
 * per-cell sample ranges. It then queues a Segment per cell in segmentsByColumn. At the end of
 * addTrack each column receives its queued segments; flushColumns must then run to move the
 * columns' echoes into their bins.
 */
package no.torteno.promus.lsss.grid;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import java.util.function.Predicate;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.util.mask.ChannelMask;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.ping.PingMaskSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.util.transform.PingTransform;
import no.torteno.promus.lsss.school.SchoolMask;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.math.Geometry;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.range.IntRange;
import no.torteno.tools.range.Span;

public final class TrackGrid extends Grid {

   /**
    * Keys are kept after addTrack while their lists are replaced, so flushColumns still reaches
    * every column that any track touched.
    */
   private final Map<Column, List<Segment>> segmentsByColumn = new HashMap<>();

   public TrackGrid( GeoPoint origin, int columns, int rows, double cellWidth, double cellHeight, double layerThickness,
           float scale, PingTransform projection ) {

      super( origin, columns, rows, cellWidth, cellHeight, layerThickness, scale, projection );
   }


   /**
    * Adds a track represented by a school mask to this grid.
    * A filter is provided since one may need to get rid of specific echoes
    * from the track.
    *
    * @param ms - school mask
    * @param filter - accepts the pings whose echoes are kept
    */
   public void addTrack( SchoolMask ms, Predicate<PingIndex> filter ) {

      // Overwritten on each call with this mask's span, and set even when the method returns on
      // the next line.
      time = timeSpan( ms );
      
      EchoConfiguration info = ms.getSource().getSetup().getComponent( EchoConfiguration.class );
      // Without an EchoConfiguration no channel points can be looked up, so the track adds
      // nothing.
      if (info == null) return;

      for ( PingMaskSet ping : ms.getPings() ) {
         // The filter sees the PingIndex sampled at the ping's date; rejected pings add no
         // segments.
         if ( !filter.test( ms.sampleAt( ping.getPingNtDate() ) ) ) {
            continue;
         }

         Ping frame = ms.fetchFrame( ping.getPingNtDate() );
         if ( frame == null ) {
            continue;
         }
         Transform s = projection.getTransform( frame );
         long pingNumber = frame.getPingNumber();
         // Ship position for this ping: the projected origin.
         Vector3 shipPoint = s.transformPoint( Vector3.ORIGIN );

         for ( ChannelData echogram : frame.getRecords() ) {
            if ( echogram == null ) {
               continue;
            }

            int echnum = echogram.getChannel();

            if ( !ping.hasChannel( echnum ) ) {
               continue;
            }

            Vector3 trawlPoint = info.pointAt( echnum );

            float depthMetres = echogram.getRangeAt( echogram.getSampleCount() );

            // The channel point is scaled by the range at the sample count to give the beam's end
            // in the ping's frame, and then projected.
            Vector3 beamEnd = s.transformPoint( trawlPoint.scale( depthMetres ) );

            //column lengths
            double verLen = shipPoint.getZ() - beamEnd.getZ(); //vertical
            // Horizontal run per sample, from the beam length and the vertical drop. Example:
            // range 100 and drop 60 give a horizontal run of 80; over 400 samples that is 0.2 per
            // sample, with zDelta 0.15.
            double ratio = Math.sqrt( depthMetres * depthMetres - verLen * verLen ) / echogram.getSampleCount(); //horizontal, per sample
            double zDelta = verLen / echogram.getSampleCount(); //vertical, per sample
            // The ping number goes into addSegment's time parameter and ends up as the segment's
            // ping number; the channel's mask comes from the ping mask set.
            addSegment( pingNumber, echogram, ping.findChannel( echnum ), shipPoint, beamEnd, ratio, zDelta );
         }
      }

      //now, flush everything
      for ( Map.Entry<Column, List<Segment>> e : segmentsByColumn.entrySet() ) {
         e.getKey().addSegments( e.getValue() );
         // Replacing the list keeps a later addTrack from handing the same segments to the column
         // again.
         e.setValue( new ArrayList<>() );
      }
   }

   /**
    * @param src
    * @param target
    * @return the radians
    */
   private static double beamAngle( Vector3 src, Vector3 target ) {
      Vector3 vec = target.subtract( src );
      double ah = Math.sqrt( vec.getX() * vec.getX() + vec.getY() * vec.getY() );
      double ao = -vec.getZ();
      // Angle of the beam from straight down, as atan(horizontal / drop). Example: horizontal 80
      // and drop 60 give about 0.93 rad. A level beam gets pi / 2, or 0 when there is no movement
      // at all.
      if ( ao == 0 ) {
         return ah > 0 ? 0.5 * Math.PI : 0;
      }
      return Math.atan( ah / ao );

   }

   /**
    *
    * @param time
    * @param echogram
    * @param mask
    * @param src source position
    * @param target target position
    * @param ratio horizontal distance per sample
    * @param zDelta vertical distance per sample
    */
   private void addSegment( long time, ChannelData echogram, ChannelMask mask, Vector3 src, Vector3 target, double ratio, double zDelta ) {
      Vector3 beamDirection = target.subtract( src ).normalize();
      // Only the x-y footprint is used to find cells; depth is handled later through ys and
      // zDelta.
      java.awt.geom.Point2D.Double pt1 = new Point2D.Double( src.getX(), src.getY() );
      java.awt.geom.Point2D.Double pt2 = new Point2D.Double( target.getX(), target.getY() );
      // ratio is the horizontal distance per sample and the sample count is the end index, so
      // intersection ranges are sample indices along the beam.
      List<Intersection> list = crossings( pt1, pt2, ratio, echogram.getSampleCount() );
      float angle = (float) beamAngle( src, target );
      for ( Intersection inter : list ) {
         IntRange layerRange = inter.layers();
         //add a segment for each mask range that overlaps the layer range
         int[] ranges = mask.getRanges().toArray();

         // Mask ranges arrive as a flat array of start and end pairs.
         int i = 0;
         while ( i < ranges.length ) {
            // Java evaluates the left operand first, so the two i++ read a start and then its end.
            // After clamping both into the intersection, start < end holds only when they overlap.
            if ( layerRange.clamp( ranges[i++] ) < layerRange.clamp( ranges[i++] ) ) {
               // Depth (negated z) of the beam at the intersection's first sample, reached by
               // moving start * sampleDistance along the beam from the source. Example: start 100
               // and sampleDistance 0.25 step 25 along the beam.
               float ys = -src.add( beamDirection.scale( inter.layers().start * echogram.getSampleDistance() ) ).getZ();
               Column column = columnAt( inter.column(), inter.row() );
               // zDelta becomes offsetPerLayer, which Column.addSegments uses to find the
               // segment's end depth.
               Segment segment = new Segment( time, inter.layers(), echogram, mask, ys, (float) zDelta, angle );
               addToColumn( column, segment );
            }
         }

      }
   }

   /**
    *
    * @param src starting point
    * @param target end point
    * @param dz horizontal distance per layer
    * @param endLayer layer index of the end point
    */
   public List<Intersection> crossings( final java.awt.geom.Point2D src, final java.awt.geom.Point2D target, final double dz, final int endLayer ) {
      final double eps = 10;
      // Squared length; the crossing tests compare it with the squared distance along the route.
      final double routeLength = target.distanceSq( src );
      // Unit direction of the route in the plane, used to project crossings onto it.
      Vector3 moveVector = new Vector3( (float) ( target.getX() - src.getX() ), (float) ( target.getY() - src.getY() ), 0f ).normalize();

      // Margin that widens the spans so that points on the far grid edge still count.
      final double out = 0.1;
      final java.awt.geom.Line2D.Double route = new Line2D.Double( src, target );
      // Keyed by sample index, so entries come out in order along the beam; two crossings in the
      // same sample keep only the later put.
      NavigableMap<Integer, Point2D.Double> map = new TreeMap<Integer, Point2D.Double>();

      //add points crossing horizontals

      Span<Double> xSpan = cellWidth >= 0 ? new Span<>( 0.0, columns * cellWidth + out )
              : new Span<>( columns * cellWidth, out );
      // xSpan covers the grid's x extent plus the margin, running from columns * cellWidth up to
      // the margin when cellWidth is negative. Crossings of horizontal grid lines outside it are
      // dropped.
      addHorizontalCrossings( src, dz, routeLength, moveVector, route, map, xSpan );

      Span<Double> ySpan = cellHeight >= 0 ? new Span<>( 0.0, rows * cellHeight + out )
              : new Span<>( rows * cellHeight, out );
      addVerticalCrossings( src, dz, routeLength, moveVector, route, map, ySpan );

      //add segment endpoints

      if ( xSpan.contains( src.getX() ) && ySpan.contains( src.getY() ) ) {
         // Ends are added only when they lie inside the grid spans, at sample 0 and endLayer, in
         // cell units.
         map.put( 0, new Point2D.Double( src.getX() / cellWidth, src.getY() / cellHeight ) );
      }
      if ( xSpan.contains( target.getX() ) && ySpan.contains( target.getY() ) ) {
         map.put( endLayer, new Point2D.Double( target.getX() / cellWidth, target.getY() / cellHeight ) );
      }


      List<Intersection> resultList = new ArrayList<>();
      Map.Entry<Integer, Point2D.Double> prev = null;
      for ( Map.Entry<Integer, Point2D.Double> entry : map.entrySet() ) {
         if ( prev != null ) {
            Point2D t = entry.getValue();
            Point2D p = prev.getValue();
            // The cell holding the midpoint of two consecutive points owns the samples between
            // them. Example: points (1.0, 2.3) and (2.0, 2.7) give midpoint (1.5, 2.5), which is
            // cell (1, 2).
            int i = (int) ( 0.5 * ( t.getX() + p.getX() ) );
            int j = (int) ( 0.5 * ( t.getY() + p.getY() ) );

            // Midpoints past the last column or row are dropped.
            if ( i >= columns || j >= rows ) {
               continue;
            }

            if ( !prev.getKey().equals( entry.getKey() ) ) {
               // Range from the previous point's sample up to, but not including, this point's
               // sample.
               IntRange layers = new IntRange( prev.getKey(), entry.getKey() );
               Intersection inter = new Intersection( i, j, layers );
               resultList.add( inter );
            }
         }
         prev = entry;
      }

      return resultList;
   }

   private void addVerticalCrossings( final java.awt.geom.Point2D src, final double dz, double routeLength, Vector3 moveVector, Line2D route, NavigableMap<Integer, Point2D.Double> map, Span<Double> ySpan ) {
      //ver crossings
      final double eps = 10;
      // Where the route meets the grid's left and right edges; unless both exist, no vertical grid
      // line crossings are added.
      Point2D v1 = Geometry.lineIntersection( route, new Line2D.Double( 0, 0, 0, rows * cellHeight ) );
      Point2D v2 = Geometry.lineIntersection( route, new Line2D.Double( columns * cellWidth, 0, columns * cellWidth, rows * cellHeight ) );
      if ( v1 != null && v2 != null ) {
         // Each vertical grid line x = v * cellWidth is met at a y interpolated linearly between
         // the two edge hits.
         double dv = ( v2.getY() - v1.getY() ) / columns;
         for ( int v = 0; v <= columns; v++ ) {
            double y = v1.getY() + v * dv;
            if ( !ySpan.contains( y ) ) {
               continue;
            }

            java.awt.geom.Point2D.Double pt = new Point2D.Double( v * cellWidth, y );
            Vector3 dt = new Vector3( (float) ( pt.getX() - src.getX() ), (float) ( pt.getY() - src.getY() ), 0f );
            double tt = dt.dot( moveVector );
            // Distance along the route divided by the horizontal distance per sample gives the
            // sample index. Example: tt 5.3 and dz 0.2 give sample 26.
            int layer = (int) ( tt / dz );
            // Keeps points at or after the source and no farther than the route's end, with eps as
            // slack on the squared length.
            if ( !( tt >= 0 && tt * tt <= routeLength + eps ) ) {
               continue;
            }
            // Stored in cell units: the line index v and y / cellHeight.
            map.put( layer, new Point2D.Double( v, y / cellHeight ) );
         }
      }
   }

   private void addHorizontalCrossings( final java.awt.geom.Point2D src, final double dz, double routeLength, Vector3 moveVector, Line2D route, NavigableMap<Integer, Point2D.Double> map, Span<Double> xSpan ) {
      //hor crossings
      final double eps = 10;
      // Works as in the vertical case, using the bottom and top edges and the horizontal grid
      // lines y = h * cellHeight.
      Point2D h1 = Geometry.lineIntersection( route, new Line2D.Double( 0, 0, columns * cellWidth, 0 ) );
      Point2D h2 = Geometry.lineIntersection( route, new Line2D.Double( 0, rows * cellHeight, columns * cellWidth, rows * cellHeight ) );
      if ( h1 != null && h2 != null ) {
         double dh = ( h2.getX() - h1.getX() ) / rows;
         for ( int h = 0; h <= rows; h++ ) {
            double x = h1.getX() + h * dh;
            if ( !xSpan.contains( x ) ) {
               continue;
            }
            java.awt.geom.Point2D.Double pt = new Point2D.Double( x, h * cellHeight );
            Vector3 dt = new Vector3( (float) ( pt.getX() - src.getX() ), (float) ( pt.getY() - src.getY() ), 0f );
            double tt = dt.dot( moveVector );
            int layer = (int) ( tt / dz );
            if ( !( tt >= 0 && tt * tt <= routeLength + eps ) ) {
               continue;
            }
            // Stored in cell units: x / cellWidth and the line index h.
            map.put( layer, new Point2D.Double( x / cellWidth, h ) );
         }
      }
   }

   /**
    * Flushes all grid columns, ensuring that cell sample averages are computed.
    */
   public void flushColumns() {
      // Reaches every column that any addTrack queued for. Call it after the last addTrack so each
      // column's echoes reach its bins.
      for ( Map.Entry<Column, List<Segment>> e : segmentsByColumn.entrySet() ) {
         e.getKey().flush();
      }
   }

   private void addToColumn( Column column, Segment segment ) {
      List<Segment> list = segmentsByColumn.computeIfAbsent( column, p -> new ArrayList<>() );
      list.add( segment );

   }
}

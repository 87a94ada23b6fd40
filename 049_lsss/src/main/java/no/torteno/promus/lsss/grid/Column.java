/*
 * Accumulates echo samples for one grid cell, sorted into depth layers keyed by layer index z.
 * addSegments cuts each segment into per-layer slices and queues one Echo per slice for that
 * slice's bin. flush then hands each bin its queued echoes, so bin statistics change only after
 * flush. A column can be rebuilt from and saved to a binary stream or a dom4j element, and stores
 * its layer thickness only when it differs from the grid's. Identity is the (column, row) pair
 * alone, which lets columns serve as hash keys.
 */
package no.torteno.promus.lsss.grid;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;

import no.torteno.tools.range.IntRange;

import org.dom4j.Element;

public final class Column {

   /**
    * Comes from the stream, from the XML attribute (0 when absent) or from the caller;
    * Grid.columnAt passes cellWidth * cellHeight.
    */
   private final float area;
   private final int column;
   private final  int row;
   /**
    * Depth span of one layer. A depth h falls in layer (int)(h / layerThickness) + 1, so depths
    * from 0 up to one thickness map to z = 1.
    */
   private final double layerThickness;
   private final float scale;

   /**
    * Counts every added segment, while pingNumbers keeps each ping once. Several segments from one
    * ping therefore raise this count but not getPingCount.
    */
   private int segmentCount;
   private final Set<Long> pingNumbers = new HashSet<Long>();
   /**
    * Echoes waiting for flush to pass them to their bin.
    */
   private final Map<Bin, List<Echo>> samplesByBin = new HashMap<>();
   /**
    * Sorted by z, so write and writeXml emit bins in ascending layer order.
    */
   private final NavigableMap<Integer, Bin> bins = new TreeMap<Integer, Bin>();

   /**
    * Reads the area, a flag, the thickness only when the flag is set, a bin count, and then a z
    * plus bin payload for each bin. This is the exact order write produces. tracker picks TrackBin
    * or ObservedBin and must match the kind of bins that were written.
    */
   public Column( DataInputStream dis, int column, int row, float scale, boolean tracker, double layerThickness ) {
      try {
         this.column = column;
         this.row = row;
         this.scale = scale;
         area = dis.readFloat();
         boolean differentLayerRatio = dis.readBoolean();
         this.layerThickness = differentLayerRatio ? dis.readDouble() : layerThickness;
         int size = dis.readInt();
         for ( int i = 0; i < size; i++ ) {
            int z = dis.readInt();
            if ( tracker ) {
               bins.put( z, new TrackBin( dis ) );
            } else {
               bins.put( z, new ObservedBin( dis, z, scale ) );
            }
         }

      } catch ( Throwable t ) {
         // The throwable escapes unchanged, including a checked IOException, without being
         // wrapped.
         throw rethrow( t );
      }
   }

   public Column( float area, int column, int row, double layerThickness, float scale ) {
      this.area = area;
      this.column = column;
      this.row = row;
      this.layerThickness = layerThickness;
      this.scale = scale;
   }

   public float getArea() {
      return area;
   }

   /**
    * Adds segments to this columns.
    *
    * @param segments - a list of segments
    */
   public void addSegments( List<Segment> segments ) {
      for ( Segment segment : segments ) {
         pingNumbers.add( segment.pingNumber() );
         segmentCount++;
         // Example: layerRange [10,30), startOffset 4 and offsetPerLayer 0.5 give segmentLen 20
         // and an end offset h2 = 4 + 0.5 * 20 = 14.
         int segmentLen = segment.layerRange().end - segment.layerRange().start;
         float h1 = segment.startOffset();
         float h2 = h1 + segment.offsetPerLayer() * segmentLen;
         List<Slice> slices = splitIntoLayers( h1, h2, segment.layerRange().start, segment.layerRange().end, segment.offsetPerLayer() );
         for ( Slice slice : slices ) {
            // Only the first masked index matters: one hit adds a single Echo for the whole slice
            // range, and break ends the scan. A slice with no masked index creates neither a bin
            // nor an echo.
            for ( int i = slice.range().start; i < slice.range().end; i++ ) {
               if ( segment.mask().contains( i ) ) {
                  Bin bin = binAt( slice.index() );
                  Echo echo = new Echo( slice.range(), segment.echogram(), segment.mask(), segment.pingNumber(), segment.angle() );
                  addSample( bin, echo );
                  break;
               }
            }
         }
      }

   }

   /**
    * Ensures that cell samples are processed. Previously added samples may
    * be accumulated, unless this method is called. <br>
    * <strong>
    * This method must be called on each column on all relevant columns after
    * all samples have been added to the column.
    * </strong>
    */
   public void flush() {
      // Bins receive echoes here and nowhere else in this class, so bin values read before flush
      // leave out queued samples.
      for ( Map.Entry<Bin, List<Echo>> e : samplesByBin.entrySet() ) {
         e.getKey().addEchoes( e.getValue() );
      }
   }

   /**
    * Splits a segment into per layer slices.
    *
    * @param h1 the depth-wise offset of the first segment point
    * @param h2 the depth-wise offset of the last segment point
    * @param n1 index of first layer in segment
    * @param n2 index of last layer in segment
    * @param dh depth increment per layer
    */
   private List<Slice> splitIntoLayers( float h1, float h2, int n1, int n2, double dh ) {
      List<Slice> list = new ArrayList<Slice>();
      // Example: thickness 5, h1 4, h2 14, n1 10, n2 30 and dh 0.5 give z1 = 1 and z2 = 3. The
      // loop then yields slices (1,[10,12)), (2,[12,22)) and (3,[22,30)), with the last end capped
      // at n2 from 32.
      int z1 = (int) ( h1 / layerThickness ) + 1;
      int z2 = (int) ( h2 / layerThickness ) + 1;

      // When both ends lie in one layer, the whole index range becomes a single slice.
      if ( z1 == z2 ) {
         list.add( new Slice( z1, new IntRange( n1, n2 ) ) );
      } else {
         int sn1 = n1;
         for ( int z = z1; z <= z2; z++ ) {
            // Index at which the beam reaches depth z * layerThickness, counted from n1; it also
            // becomes the start of the next slice.
            int n = (int) ( ( z * layerThickness - h1 ) / dh ) + n1;   //dh ist pro layer
            Slice slice = new Slice( z, new IntRange( sn1, Math.min( n2, n ) ) );
            list.add( slice );
            sn1 = n;
         }
      }
      return list;
   }

   private Bin binAt( int z ) {
      Bin bin = bins.get( z );
      // Missing bins are always created as ObservedBin, whatever kind the column was loaded with,
      // and stored so later echoes for the same z share it.
      if ( bin == null ) {
         bin = new ObservedBin( z, scale );
         bins.put( z, bin );
      }
      return bin;
   }

   private void addSample( Bin bin, Echo echo ) {
      List<Echo> s = samplesByBin.computeIfAbsent( bin, k -> new ArrayList<>() );
      s.add( echo );
   }

   /**
    * Mirrors the stream constructor. The exact != test writes the thickness for any difference
    * from the grid value, however small.
    */
   void write( DataOutputStream dos, Grid grid ) throws IOException {
      dos.writeFloat( area );
      if ( layerThickness != grid.getLayerThickness() ) {
         dos.writeBoolean( true );
         dos.writeDouble( layerThickness );
      } else {
         dos.writeBoolean( false );
      }
      dos.writeInt( bins.size() );
      for ( Map.Entry<Integer, Bin> e : bins.entrySet() ) {
         dos.writeInt( e.getKey() );
         e.getValue().write( dos );
      }
   }

   /**
    * Names used in the XML form: the column carries area and an optional dz, and each bin is a C
    * child with its layer index in z.
    */
   private static final String AREA_ATTRIBUTE = "area";
   private static final String DZ_ATTRIBUTE = "dz";
   private static final String CELL_ELEMENT = "C";
   private static final String LAYER_ATTRIBUTE = "z";

   public Column( Element elem, int column, int row, float scale, boolean tracking, Grid grid ) {
      this.column = column;
      this.row = row;
      this.scale = scale;
      String s = elem.attributeValue( AREA_ATTRIBUTE );
      // An absent area attribute yields 0.
      this.area = s == null ? 0f : Float.parseFloat( s );
      String dzString = elem.attributeValue( DZ_ATTRIBUTE );
      // Without dz the grid's layer thickness applies, matching writeXml, which omits dz when the
      // values are equal.
      layerThickness = dzString == null ? grid.getLayerThickness() : Float.parseFloat( dzString );

      List<Element> bins = elem.elements( CELL_ELEMENT );
      for ( Element binElem : bins ) {
         // The z attribute is required; Integer.parseInt throws NumberFormatException when it is
         // missing.
         int z = Integer.parseInt( binElem.attributeValue( LAYER_ATTRIBUTE ) );
         if ( tracking ) {
            this.bins.put( z, new TrackBin( binElem ) );
         } else {
            this.bins.put( z, new ObservedBin( binElem, z, scale ) );
         }
      }
   }

   public void writeXml( Element elem, Grid grid ) {
      elem.addAttribute( AREA_ATTRIBUTE, Float.toString( area ) );
      if ( layerThickness != grid.getLayerThickness() ) {
         elem.addAttribute( DZ_ATTRIBUTE, Double.toString( layerThickness ) );
      }
      for ( Map.Entry<Integer, Bin> e : bins.entrySet() ) {
         Element binElem = elem.addElement( CELL_ELEMENT ).addAttribute( LAYER_ATTRIBUTE, Integer.toString( e.getKey() ) );
         e.getValue().writeXml( binElem );
      }
   }

   @Override
   public boolean equals( Object obj ) {
      if ( this == obj ) {
         return true;
      }
      if ( !( obj instanceof Column ) ) {
         return false;
      }
      Column other = (Column) obj;
      // Only column and row count. Area, thickness and bins are ignored, so columns from different
      // grids with the same position are equal.
      return column == other.column && row == other.row;
   }

   @Override
   public int hashCode() {
      // Consistent with equals, as both use only column and row.
      return 31 * column + row;
   }

   public double getLayerThickness() {
      return layerThickness;
   }

   public NavigableMap<Integer, Bin> getBins() {
      // Returns the live map, so changes made by callers alter this column.
      return bins;
   }

   public double getMeanValue() {
      double sum = 0;
      for ( Bin bin : bins.values() ) {
         sum += bin.getValue();
      }
      // Plain mean of the bin values; with no bins this is 0.0 / 0, which gives NaN.
      return sum / bins.values().size();
   }

   public int getSegmentCount() {
      return segmentCount;
   }

   public int getPingCount() {
      return pingNumbers.size();
   }

   /**
    * Smallest of the bins' minimum frequencies; Float.MAX_VALUE when there are no bins.
    */
   public float getMinValue() {
      float res = Float.MAX_VALUE;
      for ( Bin bin : bins.values() ) {
         res = Math.min( res, bin.getMinFrequency() );
      }
      return res;
   }

   /**
    * Largest of the bins' maximum frequencies; -Float.MAX_VALUE when there are no bins.
    */
   public float getMaxValue() {
      float res = -Float.MAX_VALUE;
      for ( Bin bin : bins.values() ) {
         res = Math.max( res, bin.getMaxFrequency() );
      }
      return res;
   }

   public float getMeanFrequency() {
      float res = 0;
      int n = 0;
      for ( Bin bin : bins.values() ) {
         res += bin.getMeanFrequency();
         n++;
      }
      // Unweighted over bins, so a bin with one sample counts as much as a full one. No bins gives
      // 0f / 0f, which is NaN.
      return res / (float) n;
   }

   public float getMeanAngle() {
      float res = 0;
      int n = 0;
      for ( Bin bin : bins.values() ) {
         res += bin.getMeanAngle();
         n++;
      }
      // Same unweighted per-bin mean as getMeanFrequency, and NaN without bins.
      return res / (float) n;
   }

   /**
    * The cast to T is unchecked and erased, so the original throwable is thrown as is. The return
    * type lets callers write throw rethrow(t), so the compiler sees the catch block end abruptly.
    */
   private static <T extends Throwable> RuntimeException rethrow( Throwable t ) throws T {
      throw (T) t;
   }

}

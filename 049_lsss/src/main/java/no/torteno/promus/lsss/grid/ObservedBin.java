/*
 * Collects echo statistics for one layer of a column. For each masked sample it adds the value to
 * the inherited valueSum and count and also sums frequency and angle, while keeping the distinct
 * ping numbers and the range of frequencies seen. getValue turns the sums into mean value times
 * scale times fill fraction. State can be restored from a dom4j element or a binary stream, each
 * read in the order the matching write method emits. Equality and hashing use the layer index
 * only.
 */
package no.torteno.promus.lsss.grid;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import no.torteno.korona.util.mask.ChannelMask;

import org.dom4j.Element;

public final class ObservedBin extends Bin {


   /**
    * Multiplies getValue; it stays 1 unless set or stored otherwise.
    */
   private float fillFraction;
   private final Set<Long> pingNumbers = new HashSet<Long>();
   private final int layerIndex;
   /**
    * Infinite starts let the first frequency replace both bounds; a bin that never receives echoes
    * keeps them.
    */
   private float minFrequency = Float.POSITIVE_INFINITY;
   private float maxFrequency = Float.NEGATIVE_INFINITY;
   /**
    * Summed once per masked sample, so the mean frequency and mean angle are weighted by sample
    * count.
    */
   private float frequencySum = 0.0f;
   private float angleSum = 0.0f;
   private final float scale;

   public ObservedBin( Element elem, int layerIndex, float scale ) {
      this.layerIndex = layerIndex;
      this.scale = scale;
      // The base class part is read first, then this class's child elements.
      readXml( elem );
      Element piElem = elem.element( "PingNumbers" );
      String txt = piElem.getText().trim();
      // Guards the empty case, where split would yield one empty string that Long.parseLong
      // rejects.
      if ( !txt.isEmpty() ) {
         for ( String s : txt.split( "\\s+" ) ) {
            pingNumbers.add( Long.parseLong( s ) );
         }
      }
      Element frequencyElem = elem.element( "Frequency" );
      minFrequency = Float.parseFloat( frequencyElem.attributeValue( "min" ) );
      maxFrequency = Float.parseFloat( frequencyElem.attributeValue( "max" ) );
      frequencySum = Float.parseFloat( frequencyElem.attributeValue( "sum" ) );
      Element angleElem = elem.element( "Angle" );
      angleSum = Float.parseFloat( angleElem.attributeValue( "sum" ) );
      // A stored bin without a FillFraction element reads as fully filled.
      fillFraction = 1.0f;
      Element ffElem = elem.element( "FillFraction" );
      if ( ffElem != null ) {
         fillFraction = Float.parseFloat( ffElem.getText() );
      }
   }

   public ObservedBin( DataInputStream dis, int layerIndex, float scale ) {
      try {
         this.layerIndex = layerIndex;
         this.scale = scale;
         // Order after the base part: ping count, ping numbers, min, max, frequency sum, angle sum
         // and fill fraction, exactly as write emits them.
         read( dis );
         int size = dis.readInt();
         for ( int i = 0; i < size; i++ ) {
            pingNumbers.add( dis.readLong() );
         }
         minFrequency = dis.readFloat();
         maxFrequency = dis.readFloat();
         frequencySum = dis.readFloat();
         angleSum = dis.readFloat();
         fillFraction = dis.readFloat();
      } catch ( Throwable t ) {
         throw rethrow( t );
      }
   }


   public ObservedBin( int layerIndex, float scale ) {
      this.layerIndex = layerIndex;
      this.scale = scale;
      // whole until told otherwise, as a stored bin without a fill fraction reads (nothing sets it yet)
      fillFraction = 1.0f;
   }

   @Override
   public void addEchoes( List<Echo> echoes ) {
      for ( Echo echo : echoes ) {
         pingNumbers.add( echo.pingNumber() );
         // Min and max follow every echo, even one whose range holds no masked sample.
         float f = echo.echogram().getFrequency();
         minFrequency = Math.min( minFrequency, f );
         maxFrequency = Math.max( maxFrequency, f );
         ChannelMask mask = echo.mask();
         float[] data = echo.echogram().getValues();
         float angle = echo.angle();
         // Example: layerRange [12,22) with the mask holding 14, 15 and 16 adds three values, so
         // frequencySum grows by 3f and count by 3. The index addresses the echogram's value array
         // directly.
         for ( int i = echo.layerRange().start; i < echo.layerRange().end; i++ ) {
            if ( mask.contains( i ) ) {
               valueSum += data[i];
               frequencySum += f;
               angleSum += angle;
               count++;
            }
         }
      }
   }

   /**
    * Sets the fill fraction
    *
    * @param fillFraction
    */
   @Override
   public void setFillFraction( float fillFraction ) {
      this.fillFraction = fillFraction;
   }

   @Override
   public float getValue() {
      if ( count == 0 ) {
         return 0.0f;
      }
      // Example: valueSum 6, count 3, scale 2 and fillFraction 0.5 give 6 / 3 * 2 * 0.5 = 2.
      return valueSum / count * scale * fillFraction;
   }

   @Override
   public int getPingCount() {
      return pingNumbers.size();
   }

   @Override
   public float getMinFrequency() {
      return minFrequency;
   }

   @Override
   public float getMaxFrequency() {
      return maxFrequency;
   }

   @Override
   public float getMeanFrequency() {
      return count == 0 ? 0.0f : frequencySum / (float) count;
   }

   @Override
   public float getMeanAngle() {
      return count == 0 ? 0.0f : angleSum / (float) count;
   }

   @Override
   public void writeXml( Element elem ) {
      writeCommonXml( elem );
      StringBuilder sb = new StringBuilder( 10 * getPingCount() );
      // Space-separated with a trailing space, which the XML constructor trims off.
      for ( Long pingNumber : pingNumbers ) {
         sb.append( pingNumber );
         sb.append( ' ' );
      }
      Element pingsElem = elem.addElement( "PingNumbers" );
      pingsElem.addText( sb.toString() );

      Element frequencyElem = elem.addElement( "Frequency" );
      frequencyElem.addAttribute( "min", Float.toString( minFrequency ) );
      frequencyElem.addAttribute( "max", Float.toString( maxFrequency ) );
      frequencyElem.addAttribute( "sum", Float.toString( frequencySum ) );
      Element angleElem = elem.addElement( "Angle" );
      angleElem.addAttribute( "sum", Float.toString( angleSum ) );
      // Always written, so a reloaded bin keeps its fill fraction.
      Element fillFractionElem = elem.addElement( "FillFraction" );
      fillFractionElem.addText( Float.toString( fillFraction ) );

   }

   @Override
   public void write( DataOutputStream dos ) throws IOException {
      writeCommon( dos );
      dos.writeInt( pingNumbers.size() );
      for ( Long pingNo : pingNumbers ) {
         dos.writeLong( pingNo );
      }
      dos.writeFloat( minFrequency );
      dos.writeFloat( maxFrequency );
      dos.writeFloat( frequencySum );
      dos.writeFloat( angleSum );
      dos.writeFloat( fillFraction );
   }

   @Override
   public boolean equals( Object obj ) {
      if ( this == obj ) {
         return true;
      }
      if ( !( obj instanceof ObservedBin ) ) {
         return false;
      }
      ObservedBin other = (ObservedBin) obj;

      // Only the layer index counts. Within one column each z has a single bin, so bins used as
      // keys in the column's samplesByBin stay distinct.
      return layerIndex == other.layerIndex;
   }


   @Override
   public int hashCode() {
      return layerIndex;
   }

   private static <T extends Throwable> RuntimeException rethrow( Throwable t ) throws T {
      throw (T) t;
   }
}

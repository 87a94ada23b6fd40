/*
 * Stores a tracker grid's bin as only the common sum and count. It can be filled from echoes, from
 * XML, or from a binary cache that holds observed-bin records. Writing emits an observed-bin
 * record with no pings, so the same cache layout reads back either way.
 */
package no.torteno.promus.lsss.grid;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import org.dom4j.Element;

/**
 * A bin of a tracker grid as stored: the mean of the masked echo values, without the ping, frequency and angle
 * statistics of an {@link ObservedBin}.
 */
final class TrackBin extends Bin {

   /** An empty bin (the tracker's default bin). */
   TrackBin() {
   }

   /**
    * A tracker grid's columns are filled with observed bins ({@link Column#addSegments}), so its cache holds their
    * records: the ping, frequency, angle and fill statistics after the common fields are skipped here.
    */
   TrackBin( DataInputStream dis ) {
      try {
         read( dis );
         // After the common fields comes an int ping count, then that many longs and five floats.
         // Example: a count of 3 skips 3 × 8 + 5 × 4 = 44 bytes.
         dis.skipNBytes( (long) dis.readInt() * Long.BYTES + 5L * Float.BYTES );
      } catch ( IOException e ) {
         throw new UncheckedIOException( e );
      }
   }

   TrackBin( Element elem ) {
      readXml( elem );
   }

   @Override
   public void addEchoes( List<Echo> echoes ) {
      for ( Echo echo : echoes ) {
         float[] data = echo.echogram().getValues();
         // Only samples inside the echo's layer range that the mask contains are summed; each adds
         // one to count.
         for ( int i = echo.layerRange().start; i < echo.layerRange().end; i++ ) {
            if ( echo.mask().contains( i ) ) {
               valueSum += data[i];
               count++;
            }
         }
      }
   }

   @Override
   public void setFillFraction( float fillFraction ) {
      // a tracked layer is always whole
   }

   @Override
   public float getValue() {
      // Example: sum 6 over count 3 gives 2. An empty bin gives 0 instead of dividing by zero.
      return count == 0 ? 0.0f : valueSum / count;
   }

   @Override
   public int getPingCount() {
      return 0;
   }

   @Override
   public float getMinFrequency() {
      return Float.POSITIVE_INFINITY;
   }

   @Override
   public float getMaxFrequency() {
      return Float.NEGATIVE_INFINITY;
   }

   @Override
   public float getMeanFrequency() {
      return 0.0f;
   }

   @Override
   public float getMeanAngle() {
      return 0.0f;
   }

   @Override
   public void writeXml( Element elem ) {
      writeCommonXml( elem );
   }

   @Override
   public void write( DataOutputStream dos ) throws IOException {
      writeCommon( dos );
      // an observed bin's record with no pings (see the reading constructor)
      dos.writeInt( 0 );
      // Five floats after the zero ping count, matching the 5 × Float.BYTES the reading
      // constructor skips.
      dos.writeFloat( getMinFrequency() );
      dos.writeFloat( getMaxFrequency() );
      dos.writeFloat( 0f );
      dos.writeFloat( 0f );
      dos.writeFloat( 1f );
   }
}

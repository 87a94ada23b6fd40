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

   TrackBin( DataInputStream dis ) {
      try {
         read( dis );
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
   }
}

/*
 * Holds the echo value sum and sample count that every bin kind shares, and reads and writes them
 * to a dom4j element and to a binary stream. Subclasses call the common readers and writers first
 * and then handle their own fields. The binary reader and writer must agree on field order,
 * because the stream carries no names.
 */
package no.torteno.promus.lsss.grid;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

import org.dom4j.Element;

/**
 * One depth layer of a column: the sum and count of the echo values it has taken, kept in XML and in the binary
 * grid cache; the kinds of bin add their own statistics.
 */
public abstract class Bin {

   private static final String SUM_ATTRIBUTE = "sum";
   private static final String COUNT_ATTRIBUTE = "count";

   protected float valueSum;
   protected int count;

   /** Reads the fields all bins have from a bin element. */
   protected void readXml( Element elem ) {
      String sum = elem.attributeValue( SUM_ATTRIBUTE );
      String n = elem.attributeValue( COUNT_ATTRIBUTE );
      // A missing attribute reads as zero, so a bin element with no attributes gives an empty bin.
      // A malformed number throws NumberFormatException.
      valueSum = sum == null ? 0f : Float.parseFloat( sum );
      count = n == null ? 0 : Integer.parseInt( n );
   }

   protected void writeCommonXml( Element elem ) {
      elem.addAttribute( SUM_ATTRIBUTE, Float.toString( valueSum ) );
      elem.addAttribute( COUNT_ATTRIBUTE, Integer.toString( count ) );
   }

   /** Reads the fields all bins have, in the order {@link #writeCommon} writes them. */
   protected void read( DataInputStream dis ) throws IOException {
      valueSum = dis.readFloat();
      count = dis.readInt();
   }

   protected void writeCommon( DataOutputStream dos ) throws IOException {
      // Float then int, 8 bytes in all; a subclass's own record starts right after these.
      dos.writeFloat( valueSum );
      dos.writeInt( count );
   }

   public abstract void addEchoes( List<Echo> echoes );

   public abstract void setFillFraction( float fillFraction );

   /** The bin's mean value. */
   public abstract float getValue();

   public abstract int getPingCount();

   public abstract float getMinFrequency();

   public abstract float getMaxFrequency();

   public abstract float getMeanFrequency();

   public abstract float getMeanAngle();

   public abstract void writeXml( Element elem );

   public abstract void write( DataOutputStream dos ) throws IOException;
}

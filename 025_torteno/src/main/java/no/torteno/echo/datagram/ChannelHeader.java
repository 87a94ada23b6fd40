/*
 * Reads one fixed-layout channel descriptor from a ByteBuffer and exposes it as a Contact. The
 * fields are read in order: two ints, a 32-byte label, y then x, depth, then minimum, maximum,
 * scale and offset. Byte order is whatever the buffer is set to. The Contact getters return the
 * code as id and the depth as range; the last four values appear only in toString.
 */
package no.torteno.echo.datagram;

import java.nio.ByteBuffer;

import no.torteno.korona.data.format.sonar.io.ByteStrings;
import no.torteno.profos.data.Contact;
import no.torteno.tools.geo.GeoPoint;

final class ChannelHeader implements Contact {

  private final int code;
  private final int type;
  //
  private final String label;
  private final GeoPoint position;
  private final double depth;
  //
  private final double minValue;
  private final double maxValue;
  private final double scale;
  private final double offset;

  //----------------------------------------------------------------------------

  ChannelHeader(ByteBuffer buffer) {
    code = buffer.getInt();
    type = buffer.getInt();
    label = ByteStrings.readString(buffer, 32);
    double y = buffer.getDouble();
    double x = buffer.getDouble();
    // GeoPoint takes x first, while the bytes store y first.
    position = new GeoPoint(x, y);
    depth = buffer.getDouble();
    minValue = buffer.getDouble();
    maxValue = buffer.getDouble();
    scale = buffer.getDouble();
    offset = buffer.getDouble();
  }

  //----------------------------------------------------------------------------

  @Override
  public int getId() {
    return code;
  }

  //----------------------------------------------------------------------------

  @Override
  public String getLabel() {
    return label;
  }

  //----------------------------------------------------------------------------

  @Override
  public GeoPoint getPosition() {
    return position;
  }

  //----------------------------------------------------------------------------

  @Override
  public double getRange() {
    return depth;
  }

  //----------------------------------------------------------------------------

  @Override
  public String toString() {
    // Values are written in byte order, y before x, so the text lines up with the record layout.
    return code + "," + type + "," + label + "," +
            position.getY() + "," + position.getX() + "," + depth + "," +
            minValue + "," + maxValue + "," + scale + "," + offset;
  }
}

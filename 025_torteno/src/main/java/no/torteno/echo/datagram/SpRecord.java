/*
 * Decodes the SP form of the type 1 header as 27 consecutive shorts, exactly MIN_SIZE bytes. Four
 * angle fields and two scaled fields are converted on read. DatagramParser uses MIN_SIZE and
 * MAX_SIZE to tell SP from SH, then asks for the beam configuration and angle range. The frequency
 * comes from FREQUENCY_TABLE, indexed by sectorIndex, and sound speed is fixed at 1500. Bytes
 * after the 27 shorts are left unread; the parser skips them by jumping to the datagram end.
 */
package no.torteno.echo.datagram;

import java.nio.ByteBuffer;

import no.torteno.profos.data.AngleRange;
import no.torteno.profos.data.BeamConfig;
import no.torteno.tools.log.Logging;

final class SpRecord extends BeamRecord {

  static final int MIN_SIZE = 54;
  static final int MAX_SIZE = 62;
  private static final float[] FREQUENCY_TABLE = new float[]{
          27000.0F, 23000.0F, 24000.0F, 25000.0F,
          26000.0F, 27000.0F, 28000.0F, 29000.0F,
          30000.0F, 20000.0F, 21000.0F, 22000.0F
  };
  private static final AngleRange
          DOWN_RANGE = new AngleRange(0, -90);
  private static final AngleRange
          BACK_RANGE = new AngleRange(0, -180);
  short datagramVersion;
  short transducerIndex;
  /**
   * 0, 2 and 4 select the angle range, see {@link #getAngleRange()}.
   */
  short sectorType;
  short pulseMode;
  short channelNumber;
  short beamNumber;
  short beamCount;
  short sampleRate;
  short frequencyIndex;
  /**
   * Index into the frequency table.
   */
  short sectorIndex;
  short startSample;
  short sampleCount;
  /**
   * Converted to degrees by multiplying by (180.0/0x8000)
   */
  float angleStart;
  /**
   * Converted to degrees by multiplying by (180.0/0x8000)
   */
  float angleEnd;
  /**
   * Converted to degrees by multiplying by (180.0/0x8000),
   * values from 90 and up are made negative
   */
  float tilt;
  /**
   * Converted to degrees by multiplying by (180.0/0x8000)
   */
  float steerAngle;
  short gain;
  short absorption;
  short txPowerCode;
  short pulseLength;
  short bandwidth;
  short filterCode;
  float sampleInterval;
  /**
   * Unsigned value multiplied by 0.1
   */
  float rangeFactor;
  short receiverGain;
  short pingNumber;
  short dataFlags;

  //----------------------------------------------------------------------------

  SpRecord(ByteBuffer buffer) {
    datagramVersion = buffer.getShort();
    transducerIndex = buffer.getShort();
    sectorType = buffer.getShort();
    pulseMode = buffer.getShort();
    channelNumber = buffer.getShort();
    beamNumber = buffer.getShort();
    beamCount = buffer.getShort();
    sampleRate = buffer.getShort();
    frequencyIndex = buffer.getShort();
    sectorIndex = buffer.getShort();
    startSample = buffer.getShort();
    sampleCount = buffer.getShort();
    angleStart = toAngle(buffer.getShort());
    angleEnd = toAngle(buffer.getShort());
    tilt = toSignedAngle(buffer.getShort());
    steerAngle = toAngle(buffer.getShort());
    gain = buffer.getShort();
    absorption = buffer.getShort();
    txPowerCode = buffer.getShort();
    pulseLength = buffer.getShort();
    bandwidth = buffer.getShort();
    filterCode = buffer.getShort();
    // Both scaled fields treat the short as unsigned. Example: a raw 0xFFFF gives 6553.5, not a
    // negative value.
    sampleInterval = 0.1f * (buffer.getShort() & 0xffff);
    rangeFactor = 0.1f * (buffer.getShort() & 0xffff);
    receiverGain = buffer.getShort();
    pingNumber = buffer.getShort();
    dataFlags = buffer.getShort();
  }

  //----------------------------------------------------------------------------

  private static float toAngle(short angle) {
    // Maps the unsigned 16-bit value onto [0, 360). Example: 0x4000 gives 90 and 0x8000 gives 180.
    return (angle & 0xffff) * 180.0f / 0x8000;
  }

  //----------------------------------------------------------------------------

  private static float toSignedAngle(short angle) {
    float a = toAngle(angle);
    // Example: 0xC000 gives 270, which becomes -90, while 0x2000 gives 45, which is kept.
    return a < 90.0f ? a : a - 360.0f;
  }

  //----------------------------------------------------------------------------

  @Override
  BeamConfig getBeamConfig() {
    // Any sectorIndex outside the table's bounds gives a frequency of -1 instead of an exception.
    float freq = sectorIndex >= 0 &&
            sectorIndex < FREQUENCY_TABLE.length ?
            FREQUENCY_TABLE[sectorIndex] : -1;
    // The start angle is the negated end angle. Sound speed is always 1500 for SP data.
    return new BeamConfig(
            sectorType, -angleEnd,
            tilt, 1500, freq);
  }

  //----------------------------------------------------------------------------

  @Override
  AngleRange getAngleRange() {
    return switch (sectorType) {
      case 0 -> AngleRange.DEFAULT;
      case 2 -> BACK_RANGE;
      case 4 -> DOWN_RANGE;
      // The warning is logged on every call with an unknown type, not once per ping.
      default -> {
        Logging.LOG.
                warning("Unknown sector type: " + sectorType);
        yield AngleRange.DEFAULT;
      }
    };
  }
}

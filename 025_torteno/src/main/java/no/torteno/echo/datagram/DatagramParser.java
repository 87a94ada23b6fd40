/*
 * Parses one ping's raw bytes into a SonarRecord. An instance is single-use. parsePing walks the
 * little-endian buffer as length-prefixed datagrams, and each datagram holds typed records.
 * parseRecord fills the beam record, channel header, transducer position and calibration fields
 * and appends beam rows. parsePing then builds the grid and record and subtracts a stored
 * calibration gain. Faults inside a datagram become warnings, not exceptions; only a missing type
 * 1, 104 or 105 record fails the ping. Type 2 and 3 records need a type 1 record earlier in the
 * stream.
 */
package no.torteno.echo.datagram;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.torteno.korona.data.InvalidDataException;
import no.torteno.korona.data.format.sonar.calibration.CalibrationEntry;
import no.torteno.korona.data.format.sonar.calibration.CalibrationStore;
import no.torteno.profos.data.BeamConfig;
import no.torteno.profos.data.BeamType;
import no.torteno.profos.data.PositionSample;
import no.torteno.profos.data.SonarEntry;
import no.torteno.profos.data.SonarImage;
import no.torteno.profos.data.SonarLoader;
import no.torteno.profos.data.SonarRecord;
import no.torteno.tools.Maths;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.io.Buffers;
import no.torteno.tools.math.ArrayMath;

import org.jspecify.annotations.Nullable;

/**
 * Parses the sequence of datagrams from one ping,
 * which may consist of multiple messages.
 */
public final class DatagramParser {

  /**
   * Width of the blank rows used to pad gaps in the row indices.
   */
  static final int FLOAT_ROW_SIZE = 64;
  private @Nullable SonarEntry rawInput;
  // the record format given by the type 1 header
  private @Nullable SectorKind sectorKind;
  // the format of the beam data records
  private @Nullable SectorKind beamFormat;
  /**
   * The record matching beam sample data "SP" | "SH".
   */
  private @Nullable BeamRecord beamRecord;
  private @Nullable ChannelHeader header;
  private @Nullable PositionSample transducer;
  private @Nullable CalibrationRecord calibration;
  // rows of beam samples, indexed by row
  private final List<float[]> beamRows = new ArrayList<>();
  private final List<String> warnings = new ArrayList<>();

  //----------------------------------------------------------------------------

  static SonarRecord parse(
          RawPing input,
          SonarLoader sonarLoader,
          BeamType beamType) {
    // Uses a fresh parser whose warnings are discarded. Call parsePing on an instance to read
    // getWarnings afterwards.
    return new DatagramParser().parsePing(
            input, sonarLoader, beamType);
  }

  /**
   * Returns b / a / 2; for example, computeRatio(5000, 30000) gives 3.0.
   */
  static private float computeRatio(float a, float b) {
    return b / a / 2;
  }

  //----------------------------------------------------------------------------

  public List<String> getWarnings() {
    return warnings;
  }

  public SonarRecord parsePing(
          RawPing input,
          SonarLoader sonarLoader,
          BeamType beamType) {
    // A second call on the same instance throws, because fields from the first ping would remain.
    if (rawInput != null) {
      throw new IllegalStateException();
    }
    rawInput = input;
    parseDatagrams(Buffers.wrap(
            input.getData(), ByteOrder.LITTLE_ENDIAN));
    // type 1, type 104 and type 105 are required
    if (beamRecord == null || transducer == null ||
            calibration == null) {
      throw new InvalidDataException("Incomplete ping data");
    }

    BeamConfig beamConfig = beamRecord.getBeamConfig();
    float ratio = computeRatio(5000, beamConfig.getFrequency());
    // An SH header chooses the Sv or TS grid by beamType; an SP record ignores beamType. Neither
    // switch has a default, so a new BeamRecord subtype or BeamType constant needs a case here.
    float[][] grid = switch (beamRecord) {
      case ShHeaderRecord shHeader -> switch (beamType) {
        case Sv -> BeamBlockSet.toSvGrid(beamRows, shHeader, ratio);
        case TS -> BeamBlockSet.toTsGrid(beamRows, shHeader, ratio);
      };
      case SpRecord spRecord -> BeamBlock.toGrid(beamRows, spRecord);
    };

    var sonarRecord = new SonarRecord(
            beamRecord.getAngleRange(), input, calibration.getTimestampMillis(),
            beamConfig, header, transducer,
            new SonarImage(grid, ratio), sonarLoader);
    applyCalibration(sonarRecord);
    return sonarRecord;
  }

  // TODO move to its own class
  private static void applyCalibration(SonarRecord s) {
    // Loads the calibration store from the directory containing the target file, on every call.
    Path cruiseDir = s.getTarget().getFile().getParent();
    var calibrations = CalibrationStore.load(cruiseDir);
    // Zone type 0 selects "omni", and anything else selects "vertical". The lookup uses beam 0, an
    // empty id and frequency 0 at the record time. A present gain is subtracted from every grid
    // cell.
    var mode = s.getZone().getType() == 0 ? "omni" : "vertical";

    CalibrationEntry log = (CalibrationEntry) calibrations.getModes().forMode(mode)
            .forTime(s.getTimestampMillis())
            .lookup(0, "", 0, null)
            .get(CalibrationEntry.KEY);
    log.gain.ifPresent(logGain -> {
      var grid = s.getGrid().getGrid();
      for (float[] beam : grid.getValues()) {
        ArrayMath.add(beam, -logGain);
      }
    });
  }

  //----------------------------------------------------------------------------

  private void parseDatagrams(ByteBuffer buf) {
    int limit = buf.limit();
    // ignore trailing bytes
    while (buf.remaining() > 4) {
      int datagramStart = buf.position();
      int byteCount = buf.getInt();
      int end = buf.position() + byteCount;
      // An overflowing or oversized count stops the whole walk with a warning; data parsed before
      // it is kept.
      if (end < datagramStart || end > limit) {
        warnings.add("Invalid size=" + byteCount +
                " at position=" + datagramStart);
        return;
      }
      // Narrowing the limit keeps record parsing inside this datagram. The position then jumps to
      // the datagram end however far parsing got, and the full limit is restored.
      buf.limit(end);
      parseRecords(buf);
      buf.position(buf.limit());
      buf.limit(limit);
    }
  }

  //----------------------------------------------------------------------------

  private void parseRecords(ByteBuffer buf) {
    while (buf.hasRemaining()) {
      if (buf.remaining() < 4) {
        return;
      }
      // Only the low 16 bits of the 4-byte type word name the record type.
      int type = buf.getInt() & 0xffff;
      try {
        parseRecord(buf, type);
      } catch (InvalidDataException e) {
        // A failed record ends only this datagram; parseDatagrams moves on to the next one.
        warnings.add(e.getMessage());
        return;
      } catch (BufferUnderflowException e) {
        warnings.add("BufferUnderflowException");
        break;
      }
    }
  }

  //----------------------------------------------------------------------------

  private void parseRecord(ByteBuffer buf, int type) {
    switch (type) {
      case 1:
        // 1: SH/SP header, told apart by size
        int byteCount = buf.remaining() + 2;
        if (byteCount < SpRecord.MIN_SIZE ||
                byteCount > SpRecord.MAX_SIZE) {
          beamRecord = new ShHeaderRecord(buf);
          sectorKind = SectorKind.SH;
        } else {
          buf.position(buf.position() - 2);
          beamRecord = new SpRecord(buf);
          sectorKind = SectorKind.SP;
        }
        break;
      case 2:
        // 2: SH/SP data
        // depends on config
        switch (sectorKind) {
          case null ->
                  throw new InvalidDataException("Unknown data format when reading type " + type);
          case SP -> new SpDataRecord(buf);
          case SH -> new ShDataRecord(buf);
        }
        break;
      case 3:
        // 3: only for SH
        switch (sectorKind) {
          case null ->
                  throw new InvalidDataException("Unknown data format when reading type " + type);
          case SP -> throw new InvalidDataException("Type 3 for SP data");
          case SH -> new TypeThreeRecord(buf);
        }
        break;
      case 4, 20:
        // 4 and 20: beam data
        if (beamFormat == null) {
          // The format is detected once, at the first beam record, and reused for the rest of the
          // ping.
          beamFormat = detectFormat(buf);
        }
        switch (beamFormat) {
          case SP -> {
            buf.position(buf.position() - 2);
            var block = new BeamBlock(buf);
            // Blank rows fill any gap up to rowIndex, so each block lands at its own index.
            // Example: with 2 rows and rowIndex 5, three blanks are added and the block becomes
            // row 5. A rowIndex below the current size is simply appended.
            while (beamRows.size() < block.rowIndex) {
              beamRows.add(new float[FLOAT_ROW_SIZE]);
            }
            beamRows.add(block.row);
          }
          case SH -> {
            BeamBlockSet blocks = new BeamBlockSet(buf);
            // The block set consumes the rest of the datagram.
            buf.position(buf.limit());
            while (beamRows.size() < blocks.rowIndex) {
              beamRows.add(new float[FLOAT_ROW_SIZE]);
            }
            Collections.addAll(beamRows, blocks.rows);
          }
        }
        break;
      case 101:
        // 101: channel descriptor
        header = new ChannelHeader(buf);
        break;
      case 102:
        // 102: trailer
        new TrailerRecord(buf); // NOSONAR
        break;
      case 103:
        // 103: extra parameters
        new ChunkRecord(buf);
        break;
      case 104:
        // 104: position
        transducer = readTransducer(buf);
        break;
      case 105:
        // 105: calibration information
        calibration = new CalibrationRecord(buf);
        break;
      case 106:
        // 106: status
        new StatusRecord(buf);
        break;
      default:
        throw new InvalidDataException("Unknown type: " + type);
    }
  }

  //----------------------------------------------------------------------------

  private static PositionSample readTransducer(ByteBuffer buf) {
    double y = buf.getDouble();
    double x = buf.getDouble();
    GeoPoint location = new GeoPoint(x, y);
    double pitch = buf.getDouble();
    double roll = buf.getDouble();
    // The angle stored in PositionSample is derived from pitch and roll; neither is stored
    // separately.
    double angle = Maths.angleOf(pitch, roll);
    double z = buf.getDouble();
    return new PositionSample(location, angle, z);
  }

  //----------------------------------------------------------------------------

  private SectorKind detectFormat(ByteBuffer buf) { // NOSONAR
    // An SH header always means SH data. Otherwise this scans past the current datagram: the limit
    // is lifted to capacity and the following datagrams are walked by their size ints. At the
    // first type 4 or 20 record, it returns SH when the whole type word equals the type, meaning
    // the upper half is zero, and SP otherwise. A size below 8 or the end of the buffer throws.
    // The limit is restored in every case.
    if (sectorKind == SectorKind.SH) {
      return SectorKind.SH;
    }
    int limit = buf.limit();
    buf.limit(buf.capacity());
    try {
      for (int pos = limit; buf.capacity() >= pos + 8; ) {
        int chunkSize = buf.getInt(pos);
        if (chunkSize < 8) {
          break;
        }
        int chunkTypeRecordSize = buf.getInt(pos + 4);
        var chunkType = chunkTypeRecordSize & 0xffff;
        if (chunkType == 4 || chunkType == 20) {
          return chunkTypeRecordSize == chunkType ?
                  SectorKind.SH : SectorKind.SP;
        }
        // Example: size 40 at position 100 moves to 144.
        pos += 4 + chunkSize;
      }
      throw new InvalidDataException("Cannot detect beam data format");
    } finally {
      buf.limit(limit);
    }
  }
}

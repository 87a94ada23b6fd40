/*
 * Parses one ping file into a Ping. The file is mapped as little-endian and read as
 * length-prefixed blocks, each holding type-tagged records. The records fill the ping header,
 * navigation, position, sensor data and a list of beam rows. build then turns the rows into an
 * intensity grid, either through SpBeamRow for SP data or through a TVG correction chosen by echo
 * type, and applies any offset from the folder's transducer settings. Record order matters,
 * because the last type 1 header decides how later type 2, 3, 4 and 20 records are read. Each
 * parser instance can build only once.
 */
package no.torteno.beam;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.torteno.korona.data.DataException;
import no.torteno.korona.data.io.index.settings.SettingsLookup;
import no.torteno.korona.data.io.index.settings.TransducerSettings;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.EchoType;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.PingLoader;
import no.torteno.profos.model.ShipPosition;
import no.torteno.profos.model.SonarImage;
import no.torteno.tools.MathUtils;
import no.torteno.tools.files.FileUtils;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.math.ArrayMath;

import org.jetbrains.annotations.Nullable;

/** Read pings from a file.
 */
public class PingParser {
    /**
     * Length of the zero-filled rows inserted when a beam record's index is ahead of the rows
     * collected so far.
     */
    static final int ROW_LENGTH = 64;

    // Build state
    @Nullable
    private DataEntry header;
    @Nullable
    private SonarFormat lastType;
    @Nullable
    private SonarFormat format;

    @Nullable
    private PingHeader pingData;
    @Nullable
    private SurveyStation navigation;
    @Nullable
    private ShipPosition geoPosition;
    @Nullable
    private SensorData sensorData;
    /**
     * Rows in arrival order, including any zero-filled padding rows.
     */
    private final List<float[]> rows = new ArrayList<>();
    /**
     * Messages from blocks or records where parsing stopped early; these do not fail build, which
     * throws only when required records are missing.
     */
    private final List<String> warnings = new ArrayList<>();

    /** Parse ping file data.
     * @param header ping file entry
     * @param loader loader handed on to the ping
     * @param echoType Sv or TS
     * @return ping
     */
    static Ping parse(FileEntry header, PingLoader loader, EchoType echoType) {
        // A fresh parser is used because build rejects a second call on the same instance.
        return new PingParser().build(header, loader, echoType);
    }

    private static float scaleFactor(float perSecond, float speedOfSound) {
        // With the values build passes, 5000 and a getDepth() of 1500, this gives 1500 / 5000 / 2
        // = 0.15.
        return speedOfSound / perSecond / 2;
    }

    public List<String> getWarnings() {
        return warnings;
    }

    public Ping build(FileEntry file,  PingLoader loader, EchoType echoType) {
        // header is set only by build, so a non-null value means this instance was already used.
        if (header != null) {
            throw new IllegalStateException();
        }
        header = file;
        var buffer = FileUtils.mapBuffer(file.getPath2(), ByteOrder.LITTLE_ENDIAN);
        readBlocks(buffer);

        // navigation is optional and may stay null, but the other three records must have been
        // seen somewhere in the file.
        if (pingData == null || geoPosition == null || sensorData == null) {
            throw new DataException("Incomplete ping data");
        }

        final float scaleFactor
                = scaleFactor(5000, pingData.getDepth());


        final float[][] intensities;
        // format is set only when a type 4 or 20 record was read; without one, the echoType switch
        // runs on whatever rows exist.
        if (format == SonarFormat.SP) {
            intensities = SpBeamRow.toIntensities(rows, (PingHeaderV2) pingData);
        } else {
            switch (echoType) {
                case Sv:
                    intensities = TvgCorrection.toDecibelsLinear(rows, pingData, scaleFactor);
                    break;
                case TS:
                    intensities = TvgCorrection.toDecibelsCylindrical(rows, pingData, scaleFactor);
                    break;
                default:
                    throw new IllegalArgumentException(echoType.name());
            }
        }

        var ping = new Ping(pingData.getReference(),
                file,
                sensorData.getTimestamp(),
                pingData,
                navigation,
                geoPosition,
                new SonarImage(intensities, scaleFactor),
                loader);

        // Done after construction because the settings lookup needs the ping's folder, beam index
        // and timestamp.
        applyOffset(ping);

        return ping;
    }

    private static void applyOffset(Ping ping) {
        var folder = ping.getEntry().getPath().getParent();
        // Beam index 0 selects the "omni" settings and any other index selects "vertical", both
        // resolved for the ping's time. A present offset is then subtracted in place from every
        // row of the frame's grid.
        var entry = SettingsLookup.forFolder(folder)
                .mode(ping.getSample().getBeamIndex() == 0 ? "omni" : "vertical")
                .time(ping.getTimestamp())
                .select(0, "", 0, null)
                .resolve(TransducerSettings.DEFAULT);

        entry.offset.ifPresent(offset -> {
            var samples = ping.getFrame().getGrid().getValues();

            for (var row : samples) {
                // Shift the samples by the configured offset
                ArrayMath.add(row, -offset);
            }
        });
    }

    /**
     * Each block is a 4-byte length followed by that many bytes. The limit is narrowed to the
     * block end so records cannot read into the next block. Afterwards the position jumps to the
     * block end whatever readRecords consumed, and the full limit is restored. Example: length 100
     * read at position 0 gives blockEnd 104.
     */
    private void readBlocks(ByteBuffer buffer) {
        int end = buffer.limit();
        while (buffer.remaining() > 4) {
            int start = buffer.position();
            int length = buffer.getInt();
            int blockEnd = buffer.position() + length;
            // A negative length or an int overflow makes blockEnd fall below start. Either that or
            // a block past the buffer end stops all further reading.
            if (blockEnd < start || blockEnd > end) {
                warnings.add("Invalid size=" + length + " at position=" + start);
                return;
            }
            buffer.limit(blockEnd);
            readRecords(buffer);
            buffer.position(buffer.limit());
            buffer.limit(end);
        }
    }

    /**
     * A failing record ends only the current block, because readBlocks resumes at the next block
     * boundary.
     */
    private void readRecords(ByteBuffer in) {
        while (in.hasRemaining()) {
            if (in.remaining() < 4) {
                return; // Ignore trailing bytes
            }
            // Only the low 16 bits choose the record type. The upper 16 bits are either re-read by
            // the SP constructors or checked in detectFormat.
            int type = 0xFFFF & in.getInt();
            try {
                readRecord(in, type);
            } catch (DataException ex) {
                warnings.add(ex.getMessage());
                return;
            } catch (BufferUnderflowException ex) {
                warnings.add("BufferUnderflowException");
                return;
            }
        }
    }

    private void readRecord(ByteBuffer buffer, int type) {
        switch (type) {
            case 1:
                // The record size counts the upper 2 bytes of the type int. A size from 54 to 62
                // inclusive means SP: 56 bytes remaining gives 58, which is SP, while 80 remaining
                // gives 82, which is SH.
                int blocksize = 2 + buffer.remaining();
                if (blocksize < 54 || blocksize > 62) {
                    // SH80
                    pingData = new StartOfPing(buffer);
                    lastType = SonarFormat.SH;
                } else {
                    // SP
                    buffer.position(buffer.position() - 2);
                    pingData = new PingHeaderV2(buffer);
                    lastType = SonarFormat.SP;
                }
                break;
            case 2:
                // If no type 1 record was seen yet, lastType is null and the SP variant is used.
                if (lastType == SonarFormat.SH) {
                    new ShType2Record(buffer);
                } else {
                    new SpType2Record(buffer);
                }
                break;
            case 3:
                if (lastType == SonarFormat.SP) {
                    // Thrown here, this skips the rest of the block and leaves a warning.
                    throw new DataException("Type 3 for SP data");
                } else {
                    new ShType3Record(buffer);
                }
                break;
            case 101:
                navigation = new SurveyStation(buffer);
                break;
            case 102:
                new EnvironmentRecord(buffer);
                break;
            case 103:
                new TransducerHeader(buffer);
                break;
            case 104:
                geoPosition = readPosition(buffer);
                break;
            case 105:
                sensorData = new SensorData(buffer);
                break;
            case 106:
                new ExtendedHeader(buffer);
                break;
            case 4:
            case 20:
                // The format is decided at the first beam record and then kept for the rest of the
                // file.
                if (format == null) {
                    format = detectFormat(buffer);
                }
                if (format == SonarFormat.SP) {
                    buffer.position(buffer.position() - 2);

                    var row = new SpBeamRow(buffer);
                    // Edge case. Spectra seems to start from some measurement point
                    // after the start of the ping.
                    while (rows.size() < row.index) {
                        rows.add(new float[ROW_LENGTH]);
                    }
                    rows.add(row.values);
                } else {
                    var record = new TvgCorrection(buffer);
                    // Skips whatever follows the TvgCorrection record in this block.
                    buffer.position(buffer.limit());
                    // Edge case. Spectra seems to start from some measurement point
                    // after the start of the ping.
                    while (rows.size() < record.version) {
                        rows.add(new float[ROW_LENGTH]);
                    }
                    Collections.addAll(rows, record.spectra);
                }
                break;
            default:
                // An unknown type ends the current block with a warning.
                throw new DataException("Unknown type: " + type);
        }
    }

    private static ShipPosition readPosition(ByteBuffer buffer) {
        // The record is five doubles: latitude, longitude, north, east and speed. GeoPoint takes
        // longitude first, and the track is the bearing of the north/east pair.
        double lat = buffer.getDouble();
        double lon = buffer.getDouble();
        var position = new GeoPoint(lon, lat);
        double north = buffer.getDouble();
        double east = buffer.getDouble();
        var track = MathUtils.bearing(north, east);
        double speed = buffer.getDouble();
        return new ShipPosition(position, speed, track);
    }

    /** Data format, either SH or SP, detected from the next type=4 or type=20 record.
     */
    private SonarFormat detectFormat(ByteBuffer buffer) {
        // After an SH header the answer is known without scanning. Otherwise blocks are read with
        // absolute gets from the end of the current block, with the limit widened to capacity and
        // always restored in finally. The first block whose first record has type 4 or 20 decides
        // the format.
        if (lastType == SonarFormat.SH) {
            return SonarFormat.SH;
        }
        // Scan ahead for the packet type of the beam data.
        int pos = buffer.limit();
        buffer.limit(buffer.capacity());
        try {
            int skip = pos;
            while (buffer.capacity() >= skip + 8) {
                int size = buffer.getInt(skip);
                // A size below 8 cannot hold a length and a type, so scanning stops and detection
                // fails.
                if (size < 8) {
                    break;
                }
                int type2size = buffer.getInt(skip + 4);
                int type = 0xFFFF & type2size;
                if (type == 4 || type == 20) {
                    // SH only when the upper 16 bits are zero. For example, 0x00000014 gives SH,
                    // while any nonzero upper half with low bits 20 gives SP.
                    if (type2size == type) return SonarFormat.SH;
                    else return SonarFormat.SP;
                }
                skip += 4 + size;
            }
            throw new DataException("Cannot detect beam data format");
        } finally {
            buffer.limit(pos);
        }
    }
}

// Stand-in for the processing engine's per-folder calibration: the channel calibrations a data folder's
// calibration.properties gives for one beam mode.
package no.torteno.korona.data.reader.calibration.table;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Properties;
import java.util.function.Function;

import no.torteno.korona.data.file.DataFile;
import no.torteno.korona.data.source.Channel;

/**
 * Keys are MODE.CHANNEL.NAME (mode omni or vertical, channel from 1; names gain, equivalentBeamAngle,
 * effectivePulseLength, pulseLength, frequency, rangeOffset, beamWidthMode) and MODE.offset, a dB offset of all the
 * mode's samples. A folder without the file has no calibration.
 */
public class CalibrationTable {
    public static final String FILE_NAME = "calibration.properties";

    /** The calibrations of a folder, to be narrowed to one mode. */
    public static class Source {
        private final Properties properties;
        private String mode = "omni";

        Source(Properties properties) {
            this.properties = properties;
        }

        public Source forMode(String mode) {
            this.mode = mode;
            return this;
        }

        public CalibrationTable resolve(DataFile file) {
            return new CalibrationTable(properties, mode);
        }
    }

    /** One channel's calibration, or a default when the table has none. */
    public record Lookup(Optional<ChannelCalibration> calibration) {
        public ChannelCalibration orDefault(ChannelCalibration defaultValue) {
            return calibration.orElse(defaultValue);
        }
    }

    private final Properties properties;
    private final String mode;

    CalibrationTable(Properties properties, String mode) {
        this.properties = properties;
        this.mode = mode;
    }

    public static Source forFolder(Path folder) {
        return new Source(load(folder));
    }

    static Properties load(Path folder) {
        Properties properties = new Properties();
        Path file = folder.resolve(FILE_NAME);
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                properties.load(reader);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return properties;
    }

    /** The mode's dB offset, when the file gives one. */
    public Optional<Float> getOffset() {
        return value(mode + ".offset", Float::valueOf);
    }

    public Lookup lookup(Channel channel, int channelNumber) {
        String prefix = mode + "." + channelNumber + ".";
        if (properties.stringPropertyNames().stream().noneMatch(key -> key.startsWith(prefix))) {
            return new Lookup(Optional.empty());
        }
        ChannelCalibration calibration = new ChannelCalibration();
        calibration.gain = value(prefix + "gain", Float::valueOf);
        calibration.equivalentBeamAngle = value(prefix + "equivalentBeamAngle", Float::valueOf);
        calibration.effectivePulseLength = value(prefix + "effectivePulseLength", Float::valueOf);
        calibration.pulseLength = value(prefix + "pulseLength", Float::valueOf);
        calibration.frequency = value(prefix + "frequency", Float::valueOf);
        calibration.rangeOffset = value(prefix + "rangeOffset", Float::valueOf);
        calibration.beamWidthMode = value(prefix + "beamWidthMode", Integer::valueOf);
        return new Lookup(Optional.of(calibration));
    }

    private <T> Optional<T> value(String key, Function<String, T> parser) {
        return Optional.ofNullable(properties.getProperty(key)).map(String::trim).map(parser);
    }
}

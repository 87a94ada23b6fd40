// Stand-in for the processing engine's settings lookup: the transducer settings of a data folder for one beam mode,
// from the folder's calibration.properties (MODE.offset).
package no.torteno.korona.data.io.index.settings;

import java.nio.file.Path;

import no.torteno.korona.data.reader.calibration.table.CalibrationTable;
import no.torteno.korona.data.source.Channel;

import org.jetbrains.annotations.Nullable;

public class SettingsLookup {
    private final Path folder;
    private String mode = "omni";

    private SettingsLookup(Path folder) {
        this.folder = folder;
    }

    public static SettingsLookup forFolder(Path folder) {
        return new SettingsLookup(folder);
    }

    public SettingsLookup mode(String mode) {
        this.mode = mode;
        return this;
    }

    /** The settings hold for the whole folder, at any time. */
    public SettingsLookup time(long time) {
        return this;
    }

    /** The settings hold for every channel of the folder. */
    public SettingsLookup select(int channelNumber, String channelId, float frequency, @Nullable Channel channel) {
        return this;
    }

    /** The folder's settings for the mode; the default where the folder gives none. */
    public TransducerSettings resolve(TransducerSettings defaultValue) {
        var offset = CalibrationTable.forFolder(folder).forMode(mode).resolve(null).getOffset();
        return offset.isPresent() ? new TransducerSettings(offset) : defaultValue;
    }
}

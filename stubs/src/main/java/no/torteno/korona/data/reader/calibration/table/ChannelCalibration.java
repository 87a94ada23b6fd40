// Stand-in for the processing engine's calibration of one channel (sector) from a folder's calibration file: each
// value is present only when the file gives it.
package no.torteno.korona.data.reader.calibration.table;

import java.util.Optional;

/**
 * Gain and equivalent beam angle in dB, range offset in metres, frequency in Hz, pulse lengths in seconds.
 */
public class ChannelCalibration {
    public static final ChannelCalibration EMPTY = new ChannelCalibration();

    public Optional<Float> gain = Optional.empty();
    public Optional<Float> equivalentBeamAngle = Optional.empty();
    public Optional<Float> effectivePulseLength = Optional.empty();
    public Optional<Float> pulseLength = Optional.empty();
    public Optional<Float> frequency = Optional.empty();
    public Optional<Float> rangeOffset = Optional.empty();
    public Optional<Integer> beamWidthMode = Optional.empty();
}

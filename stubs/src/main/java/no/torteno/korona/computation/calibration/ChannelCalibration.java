// Stand-in for the processing engine's calibration of one channel, known by the channel's frequency.
package no.torteno.korona.computation.calibration;

public class ChannelCalibration {
    private final int frequency;

    /**
     * @param frequency the channel's frequency in Hz
     */
    public ChannelCalibration(int frequency) {
        this.frequency = frequency;
    }

    public int getFrequency() {
        return frequency;
    }
}

// Stand-in for the processing engine's channel calibrations: the calibration of each channel of the data.
package no.torteno.korona.computation.calibration;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.source.DataContext;
import no.torteno.korona.data.source.Setup;

public class ChannelCalibrations {
    private final List<ChannelCalibration> calibrations;

    public ChannelCalibrations(List<ChannelCalibration> calibrations) {
        this.calibrations = calibrations;
    }

    /** One calibration for each channel of the data, at the channel's frequency. */
    public static ChannelCalibrations of(DataContext context) {
        Setup setup = context.getSetup();
        List<ChannelCalibration> calibrations = new ArrayList<>();
        for (int i = 0; i < setup.getChannels().size(); i++) {
            calibrations.add(new ChannelCalibration(Math.round(setup.getChannels().get(i).getFrequency())));
        }
        return new ChannelCalibrations(calibrations);
    }

    /** Channel 1 first. */
    public List<ChannelCalibration> getCalibrations() {
        return calibrations;
    }
}

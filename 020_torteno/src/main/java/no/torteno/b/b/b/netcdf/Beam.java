/*
 * Wraps one beam group of the sonar group. The constructor reads the mode and conversion
 * attributes, looks up the per-ping variables, and reads the whole time variable at once. BeamData
 * later reads slices of these variables for a single ping. The reader back-reference supplies the
 * file path to entries built from this beam.
 */
package no.torteno.b.b.b.netcdf;

import ucar.nc2.Group;
import ucar.nc2.Variable;
import no.torteno.tools.netcdf.NetcdfUtils;

class Beam {
    private final NcFileReader reader;
    final String mode;
    private final String conversionEquationType;
    final Variable backscatterI;
    final Variable backscatterR;
    final Variable beamDirection;
    final Variable beamType;
    final Variable equivalentBeamAngle;
    final Variable timeOffset;
    final Variable sampleInterval;
    final long[] times;
    final Variable transducerGain;
    final Variable transmitFrequencyStart;
    final Variable transmitFrequencyStop;
    final Variable transmitDurationEquivalent;
    final Variable transmitPower;
    final int sampleCount;

    Beam(NcFileReader reader, Group group) {
        this.reader = reader;
        mode = NetcdfUtils.findAttribute(group, "beam_mode").getStringValue();
        conversionEquationType = NetcdfUtils.findAttribute(group, "conversion_equation_type").getStringValue();
        backscatterI = NetcdfUtils.findVariable(group, "backscatter_i");
        backscatterR = NetcdfUtils.findVariable(group, "backscatter_r");
        beamDirection = NetcdfUtils.findVariable(group, "beam_direction_vector");
        beamType = NetcdfUtils.findVariable(group, "beam_type");
        equivalentBeamAngle = NetcdfUtils.findVariable(group, "equivalent_beam_angle");
        timeOffset = NetcdfUtils.findVariable(group, "time_offset");
        sampleInterval = NetcdfUtils.findVariable(group, "sample_interval");
        // Holds one time per ping, kept in memory; listSamples merges on it, and BeamData takes a
        // ping's time from it by index.
        times = NetcdfUtils.readLongs(NetcdfUtils.findVariable(group, "time"));
        transducerGain = NetcdfUtils.findVariable(group, "transducer_gain");
        transmitFrequencyStart = NetcdfUtils.findVariable(group, "transmit_frequency_start");
        transmitFrequencyStop = NetcdfUtils.findVariable(group, "transmit_frequency_stop");
        transmitDurationEquivalent = NetcdfUtils.findVariable(group, "transmit_duration_equivalent");
        transmitPower = NetcdfUtils.findVariable(group, "transmit_power");
        // The length of backscatter_r's second dimension; BeamData reads one variable-length row
        // of backscatter for each index in it.
        sampleCount = backscatterR.getDimension(1).getLength();
    }

    NcFileReader getReader() {
        return reader;
    }

    int getSampleCount() {
        return sampleCount;
    }

    boolean isHorizontal() {
        return mode.equals(BeamModeNames.HORIZONTAL);
    }

    String getConversionEquationType() {
        return conversionEquationType;
    }

    /**
     * Averages the first ping's start and stop frequencies; for example, 20000 and 30000 give
     * 25000.
     */
    float getMeanFrequency() {
        float f0 = NetcdfUtils.readFloat(transmitFrequencyStart, 0);
        float f1 = NetcdfUtils.readFloat(transmitFrequencyStop, 0);
        return (f0 + f1) / 2f;
    }
}

package no.torteno.b.b.b.netcdf;

import no.torteno.tools.math.interpolation.Interpolator;

import ucar.nc2.Group;

/**
 * Sound speed is a single value. Absorption is tabulated per frequency.
 */
class Environment {
    private final float[] absorptions;
    private final float[] frequencies;
    final float soundSpeed;

    Environment(Group environment) {
        absorptions = NetcdfUtils.readFloats(NetcdfUtils.findVariable(environment, "absorption_indicative"));
        frequencies = NetcdfUtils.readFloats(NetcdfUtils.findVariable(environment, "frequency"));
        soundSpeed = NetcdfUtils.readFloat(NetcdfUtils.findVariable(environment, "sound_speed_indicative"));
    }

    /**
     * frequencies and absorptions are paired by index.
     */
    float interpolateAbsorption(float frequency) {
        return Interpolator.interpolate(frequencies, absorptions, frequency);
    }
}

/*
 * Reads the environment group's absorption table, frequency table and sound speed once at
 * construction. interpolateAbsorption interpolates absorption at a given frequency from the paired
 * tables, converting both to doubles on each call.
 */
package no.torteno.b.b.b.netcdf;

import no.torteno.tools.MathUtils;
import no.torteno.tools.math.interpolation.Interpolation;

import ucar.nc2.Group;
import no.torteno.tools.netcdf.NetcdfUtils;

class Environment {
    private final float[] absorptions;
    private final float[] frequencies;
    final float soundSpeed;

    Environment(Group environment) {
        absorptions = NetcdfUtils.readFloats(NetcdfUtils.findVariable(environment, "absorption_indicative"));
        frequencies = NetcdfUtils.readFloats(NetcdfUtils.findVariable(environment, "frequency"));
        soundSpeed = NetcdfUtils.readFloat(NetcdfUtils.findVariable(environment, "sound_speed_indicative"));
    }

    float interpolateAbsorption(float frequency) {
        return (float) Interpolation.interpolate(MathUtils.toDoubles(frequencies), MathUtils.toDoubles(absorptions), frequency);
    }
}

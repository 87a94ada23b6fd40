/*
 * Reads indicative absorption values, their matching frequencies and one indicative sound speed
 * from a NetCDF group at construction, then answers absorption for any frequency by interpolating
 * over the paired frequency and absorption arrays.
 */
package no.torteno.netcdf;

import no.torteno.tools.math.interpolation.Interpolation;
import no.torteno.tools.netcdf.NetcdfUtils;

import ucar.nc2.Group;

final class AbsorptionTable {
   private final float[] absorption;
   private final float[] frequency;
   final float soundSpeed;

   AbsorptionTable(Group group) {
      this.absorption = NetcdfUtils.readAllFloats(NetcdfUtils.requireVariable(group, "absorption_indicative"));
      this.frequency = NetcdfUtils.readAllFloats(NetcdfUtils.requireVariable(group, "frequency"));
      this.soundSpeed = NetcdfUtils.readFloat(NetcdfUtils.requireVariable(group, "sound_speed_indicative"));
   }

   float absorptionAt(float frequency) {
      return Interpolation.interpolate(this.frequency, this.absorption, frequency);
   }
}

/*
 * Holds one NetCDF beam group. Its beam mode, conversion type and ping times are read into memory
 * at construction, while the other quantities stay as Variable handles for later reads. Variables
 * fetched with requireVariable must exist; those from findVariable are optional and may be null.
 * The sample count comes from backscatter_r, and the mean transmit frequency is computed on demand
 * from the start and stop frequency variables.
 */
package no.torteno.netcdf;

import no.torteno.tools.netcdf.NetcdfUtils;

import org.jspecify.annotations.Nullable;

import ucar.nc2.Group;
import ucar.nc2.Variable;

final class BeamGroup {
   private final NetcdfReader file;
   final String beamMode;
   private final String conversionType;
   final @Nullable Variable backscatterI;
   final Variable backscatterR;
   final Variable beamDirectionX;
   final Variable beamDirectionY;
   final Variable beamDirectionZ;
   final Variable beamType;
   final Variable equivalentBeamAngle;
   final Variable sampleTimeOffset;
   final Variable sampleInterval;
   final long[] pingTime;
   final @Nullable Variable transducerGain;
   final @Nullable Variable transmitDurationEquivalent;
   final Variable transmitFrequencyStart;
   final Variable transmitFrequencyStop;
   final @Nullable Variable transmitPower;
   final @Nullable Variable transmitSourceLevel;
   final @Nullable Variable receiverSensitivity;
   final @Nullable Variable timeVariedGain;
   final @Nullable Variable gainCorrection;
   final int sampleCount;

   BeamGroup(NetcdfReader file, Group group) {
      this.file = file;
      this.beamMode = NetcdfUtils.readString(group, "beam_mode");
      this.conversionType = NetcdfUtils.readString(group, "conversion_equation_type");
      // Optional variables use findVariable and stay null when absent, while requireVariable is
      // used for the ones the group must contain.
      this.backscatterI = NetcdfUtils.findVariable(group, "backscatter_i");
      this.backscatterR = NetcdfUtils.requireVariable(group, "backscatter_r");
      this.beamDirectionX = NetcdfUtils.requireVariable(group, "beam_direction_x");
      this.beamDirectionY = NetcdfUtils.requireVariable(group, "beam_direction_y");
      this.beamDirectionZ = NetcdfUtils.requireVariable(group, "beam_direction_z");
      this.beamType = NetcdfUtils.requireVariable(group, "beam_type");
      this.equivalentBeamAngle = NetcdfUtils.requireVariable(group, "equivalent_beam_angle");
      this.sampleTimeOffset = NetcdfUtils.requireVariable(group, "sample_time_offset");
      this.sampleInterval = NetcdfUtils.requireVariable(group, "sample_interval");
      // Ping times are read in full here, unlike the other variables.
      this.pingTime = NetcdfUtils.readLongs(NetcdfUtils.requireVariable(group, "ping_time"));
      this.transducerGain = NetcdfUtils.findVariable(group, "transducer_gain");
      this.transmitFrequencyStart = NetcdfUtils.requireVariable(group, "transmit_frequency_start");
      this.transmitFrequencyStop = NetcdfUtils.requireVariable(group, "transmit_frequency_stop");
      this.transmitDurationEquivalent = NetcdfUtils.findVariable(group, "transmit_duration_equivalent");
      this.transmitPower = NetcdfUtils.findVariable(group, "transmit_power");
      this.transmitSourceLevel = NetcdfUtils.findVariable(group, "transmit_source_level");
      this.receiverSensitivity = NetcdfUtils.findVariable(group, "receiver_sensitivity");
      this.timeVariedGain = NetcdfUtils.findVariable(group, "time_varied_gain");
      this.gainCorrection = NetcdfUtils.findVariable(group, "gain_correction");
      // Length of the second dimension of backscatter_r, so that variable needs at least two
      // dimensions.
      this.sampleCount = this.backscatterR.getDimension(1).getLength();
   }

   NetcdfReader getFile() {
      return this.file;
   }

   int getSampleCount() {
      return this.sampleCount;
   }

   boolean isHorizontal() {
      // Exact, case-sensitive match against the beam_mode string.
      return this.beamMode.equals("horizontal");
   }

   String getConversionType() {
      return this.conversionType;
   }

   long getPingTime() {
      // Uses only the first ping time; an empty ping_time array throws
      // ArrayIndexOutOfBoundsException.
      return NetcdfUtils.convertTime(this.pingTime[0]);
   }

   float getMeanFrequency() {
      // Reads the first sampleCount values of the start and stop frequency variables and reduces
      // them with Geometry.mean.
      return Geometry.mean(NetcdfUtils.readFloats(this.transmitFrequencyStart, 0, this.sampleCount), NetcdfUtils.readFloats(this.transmitFrequencyStop, 0, this.sampleCount));
   }
}

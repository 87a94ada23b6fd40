/*
 * Holds one ping of one beam, read fully into memory. The constructor takes the ping time from the
 * beam's time array and looks up heading, speed and position on the platform's own time axes. It
 * then reads the backscatter rows, direction vectors and per-ping scalars at the same ping index.
 * NcFileReader.createBeamData builds it while holding the dataset lock.
 */
package no.torteno.b.b.b.netcdf;

import org.jetbrains.annotations.Nullable;

import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.math.geometry.Vector3;

import ucar.ma2.ArrayFloat;
import ucar.ma2.ArrayObject;
import no.torteno.tools.netcdf.NetcdfUtils;

class BeamData {
    final Beam beam;
    final float heading;
    final float speedGround;
    @Nullable
    final GeoPoint position;
    final long time;
    final float[][] backscatterI;
    final float[][] backscatterR;
    final Vector3[] directions;
    final String beamType;
    final float[] equivalentBeamAngle;
    final float timeOffset;
    final float sampleInterval;
    final float[] transducerGain;
    final float frequencyStart;
    final float frequencyStop;
    final float transmitDuration;
    final float transmitPower;

    BeamData(Beam beam, Platform platform, int index) {
        this.beam = beam;
        time = beam.times[index];
        // Platform.indexOf picks the latest platform time not after the ping time; an absent
        // variable gives NaN.
        heading = platform.heading != null ? NetcdfUtils.readFloat(platform.heading, platform.indexOf(platform.heading, time)) : Float.NaN;
        speedGround = platform.speedGround != null ? NetcdfUtils.readFloat(platform.speedGround, platform.indexOf(platform.speedGround, time)) : Float.NaN;
        // Position needs both coordinates; if either variable is absent, it stays null.
        if (platform.longitude != null && platform.latitude != null) {
            double longitude = NetcdfUtils.readDouble(platform.longitude, platform.indexOf(platform.longitude, time));
            double latitude = NetcdfUtils.readDouble(platform.latitude, platform.indexOf(platform.latitude, time));
            position = new GeoPoint(longitude, latitude);
        } else {
            position = null;
        }

        var sampleCount = beam.sampleCount;
        // Only the outer arrays are sized here; readBackscatter fills each row with an array whose
        // length comes from the file.
        backscatterI = new float[sampleCount][];
        backscatterR = new float[sampleCount][];
        readBackscatter(beam, index);
        directions = new Vector3[sampleCount];
        readDirections(beam, index);

        beamType = NetcdfUtils.readString(beam.beamType, index);
        equivalentBeamAngle = NetcdfUtils.readFloats(beam.equivalentBeamAngle, index, sampleCount);
        timeOffset = NetcdfUtils.readFloat(beam.timeOffset, index);
        sampleInterval = NetcdfUtils.readFloat(beam.sampleInterval, index);
        transducerGain = NetcdfUtils.readFloats(beam.transducerGain, index, sampleCount);
        frequencyStart = NetcdfUtils.readFloat(beam.transmitFrequencyStart, index);
        frequencyStop = NetcdfUtils.readFloat(beam.transmitFrequencyStop, index);
        transmitDuration = NetcdfUtils.readFloat(beam.transmitDurationEquivalent, index);
        transmitPower = NetcdfUtils.readFloat(beam.transmitPower, index);
    }

    private void readBackscatter(Beam beam, int index) {
        int[] origin = new int[] { index, 0, 0 };
        // The origin array is reused, and only its second index moves for each row. Each read
        // returns a 2-D object array whose element (0, 0) holds that row's float array.
        int[] shape = new int[] { 1, 1, -1 };
        for (int i = 0; i < backscatterI.length; i++) {
            origin[1] = i;
            var array = (ArrayFloat.D1) ((ArrayObject.D2) NetcdfUtils.readSection(beam.backscatterI, origin, shape)).get(0, 0);
            backscatterI[i] = (float[]) array.get1DJavaArray(float.class);
            array = (ArrayFloat.D1) ((ArrayObject.D2) NetcdfUtils.readSection(beam.backscatterR, origin, shape)).get(0, 0);
            backscatterR[i] = (float[]) array.get1DJavaArray(float.class);
        }
    }

    private void readDirections(Beam beam, int index) {
        int[] origin = new int[] { index, 0, 0 };
        // One read covers every direction of the ping, with three components each, instead of one
        // read per vector.
        int[] shape = new int[] { 1, beam.sampleCount, 3 };
        var dirs = (ArrayFloat.D3) NetcdfUtils.readSection(beam.beamDirection, origin, shape);
        for (int i = 0; i < directions.length; i++) {
            var x = dirs.get(0, i, 0);
            var y = dirs.get(0, i, 1);
            var z = dirs.get(0, i, 2);
            directions[i] = new Vector3(x, y, z);
        }
    }
}

/*
 * Adapts one ping's beam settings to SampleData, so they can be shown and read like other sample
 * data. All five values are fixed at construction, and getName shows them as text.
 */
package no.torteno.b.b.b.netcdf;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import no.torteno.profos.model.SampleData;
import no.torteno.tools.MathUtils;

/**
 * The settings of one netCDF ping: beam mode (0 horizontal, 2 vertical), the sector's origin
 * angle and the beams' tilt (degrees), the sound speed and the mean transmit frequency (Hz).
 */
class BeamConfig implements SampleData {
    private final int beamMode;
    private final float originAngle;
    private final float tilt;
    private final float soundSpeed;
    private final float frequency;

    BeamConfig(int beamMode, float originAngle, float tilt, float soundSpeed, float frequency) {
        this.beamMode = beamMode;
        this.originAngle = originAngle;
        this.tilt = tilt;
        this.soundSpeed = soundSpeed;
        this.frequency = frequency;
    }

    @Override
    public String getName() {
        // A new formatter on every call, so calls share no DecimalFormat; angles get two decimals,
        // so -45.5 shows as -45.50.
        NumberFormat twoDecimals = new DecimalFormat("0.00", MathUtils.formatSymbols());
        // Five lines of value, tab, label, with no trailing newline; sound speed and frequency use
        // Java's default float text, such as 1500.0.
        return beamMode + "\tSector type\n"
               + twoDecimals.format(originAngle) + "\tSector heading\n"
               + twoDecimals.format(tilt) + "\tTilt\n"
               + soundSpeed + "\tSound speed\n"
               + frequency + "\tFrequency";
    }

    /**
     * The accessors return the stored values unchanged: the origin angle as angle offset, the mode
     * as beam index, the tilt as gain, the sound speed as depth and the frequency as temperature.
     */
    @Override
    public float getAngleOffset() {
        return originAngle;
    }

    @Override
    public int getBeamIndex() {
        return beamMode;
    }

    @Override
    public float getGain() {
        return tilt;
    }

    @Override
    public float getDepth() {
        return soundSpeed;
    }

    @Override
    public float getTemperature() {
        return frequency;
    }
}

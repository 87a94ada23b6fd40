// Stand-in for the processing engine's RAW1 datagram: the power samples of one channel (sector) of one ping.
package no.torteno.korona.data.datagram;

import java.time.Instant;

import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;

/**
 * Mode 0 is an omni (horizontal) ping, 2 a vertical one; direction and tilt in degrees, frequency in Hz, power in W,
 * pulse length and sample interval in seconds, power samples in dB, one value per sample.
 */
public class RawDatagram extends Datagram implements Cloneable {
    private final Instant time;
    public long pingNumber;
    public int channelNumber;
    public short mode;
    public float direction;
    public float tilt;
    public float frequency;
    public float transmitPower;
    public float pulseLength;
    public float bandwidth;
    public float sampleInterval;
    public float soundVelocity;
    public float absorptionCoefficient;
    public float heave;
    public float roll;
    public float pitch;
    public float temperature;
    public float trawlUpperDepth;
    public float trawlOpening;
    public int sampleOffset;
    public int sampleCount;
    public int valuesPerSample = 1;
    public float[] rawSamples = new float[0];
    public int noiseFilter;
    public int beamWidthMode;
    public float equivalentBeamAngle;
    public float gain;
    public float gainCorrection;

    public RawDatagram(Instant time) {
        super("RAW1", time.toEpochMilli());
        this.time = time;
    }

    /** Reads "TIME RAW1 channel= mode= direction= tilt= frequency= power= pulse= interval= soundspeed= absorption= offset= gain= equivalentbeamangle= noisefilter= samples=p,p,...". */
    public static RawDatagram read(DatagramLine line) {
        RawDatagram dg = new RawDatagram(line.getTime());
        dg.channelNumber = (int) line.number("channel", 1);
        dg.mode = (short) line.number("mode", 0);
        dg.direction = (float) line.number("direction", 0);
        dg.tilt = (float) line.number("tilt", 0);
        dg.frequency = (float) line.number("frequency", 0);
        dg.transmitPower = (float) line.number("power", 0);
        dg.pulseLength = (float) line.number("pulse", 0);
        dg.bandwidth = (float) line.number("bandwidth", 0);
        dg.sampleInterval = (float) line.number("interval", 0);
        dg.soundVelocity = (float) line.number("soundspeed", ChannelData.SOUND_SPEED);
        dg.absorptionCoefficient = (float) line.number("absorption", 0);
        dg.sampleOffset = (int) line.number("offset", 0);
        dg.gain = (float) line.number("gain", 0);
        dg.gainCorrection = (float) line.number("gaincorrection", 0);
        dg.equivalentBeamAngle = (float) line.number("equivalentbeamangle", 0);
        dg.beamWidthMode = (int) line.number("beamwidthmode", 0);
        dg.noiseFilter = (int) line.number("noisefilter", 0);
        dg.rawSamples = line.floats("samples");
        dg.sampleCount = dg.rawSamples.length;
        return dg;
    }

    /** A copy whose fields change apart from this one's; the sample array is shared, as crop replaces it and writes none. */
    public RawDatagram copy() {
        try {
            return (RawDatagram) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public Instant getTime() {
        return time;
    }

    public void setPingNumber(long pingNumber) {
        this.pingNumber = pingNumber;
    }

    public short getMode() {
        return mode;
    }

    public short getBeamMode() {
        return mode;
    }

    public void setMode(short mode) {
        this.mode = mode;
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    public float getDirection() {
        return direction;
    }

    public float getTilt() {
        return tilt;
    }

    public float getFrequency() {
        return frequency;
    }

    public float getSoundSpeed() {
        return soundVelocity;
    }

    public float getPulseLength() {
        return pulseLength;
    }

    public float getTransmitPower() {
        return transmitPower;
    }

    public float getAbsorptionCoefficient() {
        return absorptionCoefficient;
    }

    public int getSampleOffset() {
        return sampleOffset;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    /** Metres between two samples: half the sound speed times the sample interval. */
    public float getSampleDistance() {
        return soundVelocity * sampleInterval / 2;
    }

    public int getBeamWidthMode() {
        return beamWidthMode;
    }

    public float getEquivalentBeamAngle() {
        return equivalentBeamAngle;
    }

    public float getGain() {
        return gain;
    }

    public float getGainCorrection() {
        return gainCorrection;
    }

    /** The first value of each sample. */
    public float[] getPowerSamples() {
        if (valuesPerSample == 1) {
            return rawSamples;
        }
        float[] power = new float[rawSamples.length / valuesPerSample];
        for (int i = 0; i < power.length; i++) {
            power[i] = rawSamples[i * valuesPerSample];
        }
        return power;
    }
}

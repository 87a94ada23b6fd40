// Stand-in for the processing engine's channel ping: one channel's transmit settings, motion and samples at one
// ping, built from a data format's datagram, with the data file it was read from.
package no.torteno.korona.data.ping.channel.base;

import java.time.Instant;
import java.util.List;

import no.torteno.korona.data.datagram.Datagram;
import no.torteno.korona.data.file.DataFile;

import org.jetbrains.annotations.Nullable;

/**
 * Frequency in Hz, power in W, pulse length and intervals in seconds, angles in degrees, depths in metres.
 */
public abstract class BasePing implements PingRecord {
    private final Instant time;
    private int pingNumber;
    private float onTime;
    private float frequency;
    private float transmitPower;
    private float pulseLength;
    private float bandwidth;
    private float sampleInterval;
    private float soundSpeed;
    private float absorptionCoefficient;
    private float heave;
    private float roll;
    private float pitch;
    private float temperature;
    private float trawlUpperDepth;
    private float trawlOpening;
    private int sampleOffset;
    private int sampleCount;
    private boolean modified;
    @Nullable
    private DataFile source;

    protected BasePing(Instant time) {
        this.time = time;
    }

    public abstract BasePing copy();

    public abstract PingSamples getSamples();

    public abstract List<Datagram> getDatagrams();

    public abstract String getFormatName();

    public void setPingNumber(int pingNumber) {
        this.pingNumber = pingNumber;
    }

    public void setOnTime(float onTime) {
        this.onTime = onTime;
    }

    public void setFrequency(float frequency) {
        this.frequency = frequency;
    }

    public void setTransmitPower(float transmitPower) {
        this.transmitPower = transmitPower;
    }

    public void setPulseLength(float pulseLength) {
        this.pulseLength = pulseLength;
    }

    public void setBandwidth(float bandwidth) {
        this.bandwidth = bandwidth;
    }

    public void setSampleInterval(float sampleInterval) {
        this.sampleInterval = sampleInterval;
    }

    public void setSoundSpeed(float soundSpeed) {
        this.soundSpeed = soundSpeed;
    }

    public void setAbsorptionCoefficient(float absorptionCoefficient) {
        this.absorptionCoefficient = absorptionCoefficient;
    }

    public void setHeave(float heave) {
        this.heave = heave;
    }

    public void setRoll(float roll) {
        this.roll = roll;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public void setTrawlUpperDepth(float trawlUpperDepth) {
        this.trawlUpperDepth = trawlUpperDepth;
    }

    public void setTrawlOpening(float trawlOpening) {
        this.trawlOpening = trawlOpening;
    }

    public void setSampleOffset(int sampleOffset) {
        this.sampleOffset = sampleOffset;
    }

    public void setSampleCount(int sampleCount) {
        this.sampleCount = sampleCount;
    }

    /** Marks the record as changed since it was read. */
    public void markModified() {
        modified = true;
    }

    /** The data file the record was read from. */
    public DataFile getSource() {
        if (source == null) {
            throw new IllegalStateException("ping record has no data file");
        }
        return source;
    }

    public void setSource(DataFile source) {
        this.source = source;
    }
}

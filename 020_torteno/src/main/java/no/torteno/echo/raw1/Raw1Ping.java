package no.torteno.echo.raw1;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import no.torteno.profos.model.EchoType;
import no.torteno.korona.data.datagram.RawDatagram;
import no.torteno.korona.data.datagram.Datagram;
import no.torteno.korona.data.ping.channel.base.PingRecord;
import no.torteno.korona.data.ping.channel.base.BasePing;
import no.torteno.korona.data.ping.channel.base.PingSamples;

import org.jetbrains.annotations.Nullable;

/**
 * Represents a ping in a RAW1 file
 */
public class Raw1Ping extends BasePing {
    private final RawDatagram datagram;
    @Nullable
    private PingSamples cachedPing;

    /**
     * Creates a new Raw1Ping class instance based on the provided datagram
     * @param datagram The datagram used as source for the ping. This reference is stored in the object.
     * @exception NullPointerException if datagram is null
     */
    public Raw1Ping(RawDatagram datagram) {
        super(datagram.getTime());
        // Must be set before the setPingNumber call below, because the override writes through to
        // the datagram.
        this.datagram = datagram;
        // The ping number is narrowed to int.
        setPingNumber((int) datagram.pingNumber);
        setOnTime(0.0f);
        setFrequency(datagram.frequency);
        setTransmitPower(datagram.transmitPower);
        setPulseLength(datagram.pulseLength);
        setBandwidth(datagram.bandwidth);
        setSampleInterval(datagram.sampleInterval);
        setSoundSpeed(datagram.soundVelocity);
        setAbsorptionCoefficient(datagram.absorptionCoefficient);
        setHeave(datagram.heave);
        setRoll(datagram.roll);
        setPitch(datagram.pitch);
        setTemperature(datagram.temperature);
        setTrawlUpperDepth(datagram.trawlUpperDepth);
        setTrawlOpening(datagram.trawlOpening);
        setSampleOffset(datagram.sampleOffset);
        setSampleCount(datagram.sampleCount);
    }

    @Override
    public void setPingNumber(int pingNumber) {
        // Keeps the datagram's ping number in step with this ping.
        super.setPingNumber(pingNumber);
        datagram.setPingNumber(pingNumber);
    }

    public List<Datagram> getDatagrams() {
        return Collections.<Datagram>singletonList(datagram);
    }

    public String getFormatName() {
        return "RAW1";
    }

    /**
     * The copy has its own copy of the datagram, so crop on either ping leaves the other's datagram
     * as it was.
     */
    public BasePing copy() {
        return new Raw1Ping(datagram.copy());
    }

    public PingSamples getSamples() {
        // Built on the first call and reused until crop clears it.
        PingSamples ping = cachedPing;
        if(ping == null) {
            ping = new PingSamples(this);
            fillPing(ping);
            ping.setOwner(this);
            cachedPing = ping;
        }
        return ping;
    }

    private void fillPing(PingSamples ping) {
        // A one-off builder in Sv mode produces one row. The row already starts at output position
        // 0, hence a start sample of 0.
        float[] samples = new SampleMatrixBuilder(getSource(), datagram, EchoType.Sv).buildRow(datagram);
        ping.setStartSample(0);
        ping.setValues(samples);
    }

    /**
     * Gets the datagram this Raw1Ping uses as a source
     * @return the datagram
     */
    public RawDatagram getDatagram() {
        return datagram;
    }

    /**
     * start and end are relative to the current gate, and end - start samples are kept. With
     * valuesPerSample 2, start 5 and end 10, rawSamples keeps elements 10 to 19. The cache is
     * cleared so getSamples rebuilds from the cropped data.
     */
    public void crop(int start, int end) {
        markModified();
        datagram.sampleOffset += start;
        datagram.sampleCount = end - start;
        datagram.rawSamples = Arrays.copyOfRange(datagram.rawSamples, datagram.valuesPerSample * start, datagram.valuesPerSample * end);
        setSampleOffset(datagram.sampleOffset);
        setSampleCount(datagram.sampleCount);
        cachedPing = null;
    }

    public PingRecord copyRecord() {
        return copy();
    }
}

/*
 * Adapts one RawDatagram to the raster datagram model. The constructor copies the raw header
 * fields into raster properties, and getGrid lazily turns the samples into one Sv row through
 * RawBeamGridBuilder. The wrapped datagram is edited in step by setChannel and crop.
 */
package no.torteno.beam.raw1;

import java.util.Arrays;
import java.util.List;

import no.torteno.korona.data.datagram.Datagram;
import no.torteno.korona.data.datagram.RawDatagram;
import no.torteno.profos.data.BeamType;

import org.jspecify.annotations.Nullable;

public final class Raw1Datagram extends no.torteno.korona.data.model.acoustic.raster.RasterDatagram {

    private final RawDatagram datagram;

    /**
     * Null until getGrid first builds it; crop resets it so the next call recomputes.
     */
    private no.torteno.korona.data.model.acoustic.raster.@Nullable RasterGrid cachedGrid;

    public Raw1Datagram(RawDatagram raw) {
        super(raw.getTime());
        this.datagram = raw;
        setChannel((int) raw.channel);
        setTransducerDepth(0.0f);
        setFrequency(raw.frequency);
        setTransmitPower(raw.transmitPower);
        setPulseLength(raw.pulseLength);
        setBandwidth(raw.bandwidth);
        setSampleInterval(raw.sampleInterval);
        setSoundVelocity(raw.soundVelocity);
        setAbsorptionCoefficient(raw.absorptionCoefficient);
        setHeave(raw.heave);
        setRoll(raw.roll);
        setPitch(raw.pitch);
        setTemperature(raw.temperature);
        setHeading(raw.heading);
        setTransmitMode(raw.transmitMode);
        setOffset(raw.offset);
        setCount(raw.count);
    }

    @Override
    public void setChannel(int beamNo) {
        super.setChannel(beamNo);
        // Mirrors the channel into the raw datagram, since RawBeamGridBuilder picks the beam and
        // its calibration from raw.channel.
        datagram.channel = (short) beamNo;
    }

    @Override
    public List<Datagram> getDatagrams() {
        return List.of(datagram);
    }

    @Override
    public String getType() {
        return "RAW1";
    }

    @Override
    public no.torteno.korona.data.model.acoustic.raster.RasterDatagram copy() {
        // The copy gets its own RawDatagram, so crop or setChannel on either one leaves the
        // data of the other as it was.
        return new Raw1Datagram(datagram.copy());
    }

    @Override
    public no.torteno.korona.data.model.acoustic.raster.RasterGrid getGrid() {
        no.torteno.korona.data.model.acoustic.raster.RasterGrid grid = cachedGrid;
        if (grid == null) {
            grid = new no.torteno.korona.data.model.acoustic.raster.RasterGrid(this);
            fillGrid(grid);
            grid.setSource(this);
            cachedGrid = grid;
        }
        return grid;
    }

    /**
     * Uses a fresh builder with the owner's sonar on every call, so an owner must be set. The row
     * starts at 0 and is offset + count samples wide.
     */
    private void fillGrid(no.torteno.korona.data.model.acoustic.raster.RasterGrid target) {
        RawBeamGridBuilder builder = new RawBeamGridBuilder(getOwner().getSonar(), datagram, BeamType.Sv);
        float[] values = builder.computeRow(datagram);
        target.setStart(0);
        target.setValues(values);
    }

    public RawDatagram getRaw() {
        return datagram;
    }

    @Override
    public void refresh() {
        invalidate();
    }

    /**
     * Keeps samples start to end - 1, counted from the current offset. For example, offset 100,
     * count 500 and crop(50, 300) give offset 150 and count 250, keeping data from valuesPerSample
     * × 50 to valuesPerSample × 300.
     */
    public void crop(int start, int end) {
        invalidate();
        datagram.offset += start;
        datagram.count = end - start;
        datagram.data = Arrays.copyOfRange(datagram.data, datagram.valuesPerSample * start, datagram.valuesPerSample * end);
        setOffset(datagram.offset);
        setCount(datagram.count);
        cachedGrid = null;
    }

    @Override
    public no.torteno.korona.data.model.acoustic.AcousticData duplicate() {
        return copy();
    }
}

// Stand-in for the processing engine's beam sample filter: a module that changes samples of each beam of a ping,
// looking at the same beam in the pings around it.
package no.torteno.korona.computation;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;

import org.jetbrains.annotations.Nullable;

/**
 * Each ping is filtered once the radius pings after it have been read (or the input has ended), then handed on.
 * Beams are numbered from 0 (channel 1); a ping offset of 0 is the ping being filtered, -1 the one before. Values are
 * Sv in dB, or linear when the filter asks for it; a value set is written back to the ping being filtered.
 */
public abstract class BeamSampleFilter extends SimplePingModule {
    private final int radius;
    private final FilterMode mode;
    private final boolean linear;
    private final List<Ping> window = new ArrayList<>();
    private int center;
    @Nullable private float[][] centerValues;

    protected BeamSampleFilter(int radius, FilterMode mode, boolean linear) {
        this.radius = radius;
        this.mode = mode;
        this.linear = linear;
    }

    /** Filters the samples from first up to, not including, last of the beam in the ping being filtered. */
    protected abstract void filterRange(int first, int last, int beam);

    @Override
    protected void reset() {
        window.clear();
        center = 0;
    }

    @Override
    protected void processNext() {
        while (window.size() <= center + radius && peekPing() != null) {
            window.add(nextPing());
        }
        if (center >= window.size()) {
            return;
        }
        Ping ping = window.get(center);
        List<ChannelData> beams = ping.getRecords();
        centerValues = new float[beams.size()][];
        for (int beam = 0; beam < beams.size(); beam++) {
            centerValues[beam] = values(beams.get(beam));
        }
        for (int beam = 0; beam < beams.size(); beam++) {
            filterRange(0, centerValues[beam].length, beam);
        }
        for (int beam = 0; beam < beams.size(); beam++) {
            float[] values = centerValues[beam];
            if (!linear) {
                for (int i = 0; i < values.length; i++) {
                    values[i] = ChannelData.toLinear(values[i]);
                }
            }
            beams.get(beam).setValues(values);
        }
        emitPing(ping);
        center++;
        if (center > radius) {
            window.remove(0);
            center--;
        }
    }

    private float[] values(ChannelData data) {
        return linear ? data.getValues().clone() : data.getDecibelValues();
    }

    @Nullable
    private float[] beamAt(int beam, int pingOffset) {
        if (pingOffset == 0) {
            return beam < centerValues.length ? centerValues[beam] : null;
        }
        int index = center + pingOffset;
        if (index < 0 || index >= window.size()) {
            return null;
        }
        ChannelData data = window.get(index).getChannel(beam + 1);
        return data == null ? null : values(data);
    }

    /** NaN where the ping or the sample is missing. */
    protected float getValue(int beam, int sample, int pingOffset) {
        float[] values = beamAt(beam, pingOffset);
        return values == null || sample < 0 || sample >= values.length ? Float.NaN : values[sample];
    }

    protected void setValue(int beam, int sample, float value) {
        centerValues[beam][sample] = value;
    }

    /**
     * Copies up to length samples from sample from of the beam in the ping at the offset into target at position;
     * samples before the first or after the last are skipped. Returns how many were copied.
     */
    protected int copyValues(int beam, int from, int pingOffset, float[] target, int position, int length) {
        float[] values = beamAt(beam, pingOffset);
        if (values == null) {
            return 0;
        }
        int count = 0;
        for (int i = Math.max(from, 0); i < Math.min(from + length, values.length); i++) {
            target[position + count++] = values[i];
        }
        return count;
    }
}

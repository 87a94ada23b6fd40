// Stand-in for the processing engine's kernel computation: computes each sample of a ping from a window of samples.
package no.torteno.korona.computation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.source.DataContext;

/**
 * Samples are given in dB, beams numbered from 0 (channel beam + 1). A ping is computed once the module's
 * dimensions of pings after it have arrived (the last ones at the end of the input), so the window reaches that
 * many pings back and ahead; it reads the input samples and the results replace the ping's samples.
 */
public abstract class KernelComputation extends ComputationRun implements SampleProcessor {
    private final KernelModule module;
    private final List<Ping> inputs = new ArrayList<>();
    private final List<Ping> pending = new ArrayList<>();
    private final Map<Integer, float[]> results = new HashMap<>();
    private int first;
    private int received;
    private int current;

    protected KernelComputation(KernelModule module, ModuleContainer context, DataContext data) {
        super(module, context, data);
        this.module = module;
    }

    @Override
    public Axis getAxis() {
        return module.getAxis();
    }

    /** Computes the samples from up to, but not including, to of a beam of the current ping. */
    protected abstract void processRange(int from, int to, int beam);

    @Override
    protected void processRecords(Ping ping) {
        Ping input = new Ping(ping.getTime());
        ping.streamChannelData().map(ChannelData::copy).forEach(input::add);
        inputs.add(input);
        pending.add(ping);
        received++;
        while (current + module.getDimensions() < received) {
            computeNext();
        }
    }

    @Override
    protected void finish() {
        while (current < received) {
            computeNext();
        }
    }

    private void computeNext() {
        Ping ping = pending.get(current - first);
        results.clear();
        ping.streamChannelData().forEach(data -> {
            int beam = data.getChannel() - 1;
            results.put(beam, data.getValues().clone());
            processRange(0, data.getSampleCount(), beam);
        });
        ping.streamChannelData().forEach(data -> data.setValues(results.get(data.getChannel() - 1)));
        current++;
        while (first < current - module.getDimensions()) {
            inputs.removeFirst();
            pending.removeFirst();
            first++;
        }
    }

    /** The input sample in dB of a beam at a ping offset from the current ping; NaN where there is none. */
    protected float getSample(int beam, int range, int pingOffset) {
        int index = current + pingOffset - first;
        if (index < 0 || index >= inputs.size()) {
            return Float.NaN;
        }
        ChannelData data = inputs.get(index).getChannel(beam + 1);
        if (data == null || range < 0 || range >= data.getSampleCount()) {
            return Float.NaN;
        }
        return ChannelData.toDecibels(data.getValues()[range]);
    }

    /** Sets the result in dB of a sample of a beam of the current ping. */
    protected void setSample(int beam, int range, float value) {
        results.get(beam)[range] = ChannelData.toLinear(value);
        if (module.isInPlace()) {
            inputs.get(current - first).getChannel(beam + 1).getValues()[range] = ChannelData.toLinear(value);
        }
    }

    /**
     * Copies the input samples from rangeStart on of a beam at a ping offset into target from index, at most n; gives
     * how many it copied (fewer where the ping, the beam or its samples end).
     */
    protected int fillWindow(int beam, int rangeStart, int pingOffset, float[] target, int index, int n) {
        int count = 0;
        for (int r = rangeStart; r < rangeStart + n; r++) {
            float sample = getSample(beam, r, pingOffset);
            if (!Float.isNaN(sample)) {
                target[index + count++] = sample;
            }
        }
        return count;
    }
}

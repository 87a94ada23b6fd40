// Stand-in for the processing engine's converter module: makes pings with other channels of the pings of its input.
package no.torteno.korona.computation;

import java.util.ArrayDeque;
import java.util.Deque;

import no.torteno.korona.data.datagram.BeamData;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.source.DataContext;

import org.jetbrains.annotations.Nullable;

/**
 * At the first ping of a run the converter makes its output's data context from the input's ({@link #convert});
 * then it makes an output ping of each input ping ({@link #convertPing}), with its time, number and position.
 */
public abstract class PingConverter extends SimplePingModule {
    @Nullable
    private DataContext output;

    /** Called before the first ping of a run. */
    protected void resetState() {
    }

    protected abstract DataContext convert(DataContext input);

    protected abstract void convertPing(Ping input, Ping output);

    /** Called with each input ping before it is converted. */
    protected void onPing(Ping ping) {
    }

    /** The beam data of an output ping that has none: one zero value per output channel. */
    public abstract BeamData createEmptyBeamData(BeamData data);

    /** The next input pings without taking them; the stand-in looks ahead one ping. */
    protected Deque<Ping> peekPings(int count) {
        Deque<Ping> pings = new ArrayDeque<>();
        Ping next = peekPing();
        if (count > 0 && next != null) {
            pings.add(next);
        }
        return pings;
    }

    /** The output's data context; only valid once the first ping is converted. */
    public DataContext getOutput() {
        if (output == null) {
            throw new IllegalStateException("no output yet");
        }
        return output;
    }

    @Override
    protected void reset() {
        output = null;
        resetState();
    }

    @Override
    protected void processNext() {
        if (output == null) {
            output = convert(getDataContext());
        }
        Ping input = nextPing();
        if (input == null) {
            return;
        }
        onPing(input);
        Ping result = new Ping(input.getTime());
        result.setPingNumber(input.getPingNumber());
        result.setPosition(input.getPosition());
        result.setDistance(input.getDistance());
        convertPing(input, result);
        emitPing(result);
    }
}

// Stand-in for the processing engine's filter module: takes the pings of its input one by one and writes on those
// it keeps (or changes).
package no.torteno.korona.computation;

import no.torteno.korona.data.ping.Ping;

/**
 * Each {@link #processPing()} call takes input pings with {@link #nextPing()} and writes at most the ones it keeps
 * with {@link #writePing}; the engine calls it until the input is used up.
 */
public abstract class PingProcessor extends SimplePingModule {

    /** Called before the first ping of a run. */
    protected void resetState() {
    }

    protected abstract void processPing();

    protected void writePing(Ping ping) {
        emitPing(ping);
    }

    @Override
    protected void reset() {
        resetState();
    }

    @Override
    protected void processNext() {
        processPing();
    }
}

/*
 * Lets subclasses implement a computation over one ping; both inherited methods are final, so the
 * radius is always 0.
 */
package no.privenix.api.korona;

public abstract class SinglePingModuleComputation implements ModuleComputation {

    protected SinglePingModuleComputation() {}

    @Override
    public final int getPingBufferRadius() {
        return 0;
    }

    @Override
    public final void compute(PingBuffer pingBuffer) {
        // Only the ping at index 0 reaches the subclass; any other buffer entries are ignored.
        compute(pingBuffer.getPing(0));
    }

    public abstract void compute(Ping ping);

}

package no.privenix.api.korona;

/**
 * This computation uses <b>only</b> the current ping (hence the name), which
 * means it can be largely simplified.
 * <p>
 * Note that the {@link #getPingBufferRadius()} will always be 0 (zero), and is marked {@code final} for that reason.
 */
public abstract class SinglePingModuleComputation implements ModuleComputation {

    protected SinglePingModuleComputation() {
        // Nothing to do.
    }

    @Override
    public final int getPingBufferRadius() {
        // Zero radius means no neighbouring pings are requested, so only the current ping reaches
        // the subclass.
        return 0;
    }

    @Override
    public final void compute(final PingBuffer pingBuffer) {
        // Offset 0 is the current ping; final so every subclass sees only that ping.
        compute(pingBuffer.getPing(0));
    }


    /**
     * Called each time a new ping is ready for processing.
     *
     * @param currentPing The ping being processed.
     */
    public abstract void compute(final Ping currentPing);
}

package no.torteno.tools.event;

/**
 * Where a component registers what it listens to: each listener together with the signals it runs on.
 */
public class ListenerRegistry {

    /**
     * Runs the listener each time any of the signals fires.
     */
    public void register(Runnable listener, ChangeSignal... signals) {
        for (ChangeSignal signal : signals) {
            signal.addListener(listener);
        }
    }
}

package no.torteno.prombe.lsss.engine.context;

import no.torteno.prombe.model.sonar.SonarParameters;
import no.torteno.tools.signal.Signal;

/**
 * Limit that is lowered to the setting of each selected ping.
 */
public class Limiter {

    /**
     * Starts at 1. Ping selection only ever lowers it, so it cannot exceed 1 unless setLimit is
     * called directly.
     */
    private int limit = 1;
    private final Signal listeners = new Signal();

    public Limiter(SampleSelector selector) {
        // Update the limit whenever the current ping changes.
        selector.getSelection().addListener(ping -> {
            ping.ifPresent(p -> {
                SonarParameters config = (SonarParameters) p.getSection().getSettings(SonarParameters.class);
                // Pings without sonar parameters leave the limit unchanged. For example, a limit
                // of 1 and a ping setting of 4 keep 1.
                if (config != null) {
                    setLimit(Math.min(limit, config.getLimit()));
                }
            });
        });
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        // An unchanged value fires no signal.
        if (this.limit == limit) {
            return;
        }
        this.limit = limit;
        // Signal update.
        listeners.fire();
    }

    public Signal getListeners() {
        return listeners;
    }
}

/*
 * When created, collects the active AbstractPingAnalysis modules from the container and hands that
 * list to the display view. While pings arrive, it renders every module's results and shows them
 * at most about once per second. It publishes once more at end of input.
 */
package no.privenix.analysis.session;

import java.time.Instant;
import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.SimplePingModuleComputation;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingSource;
import no.privenix.analysis.AbstractPingAnalysis;

/**
 * Periodically publishes the rendered results of the active analysis modules to the display.
 */
final class AnalysisDisplayComputation extends SimplePingModuleComputation {

    private final AnalysisDisplayModule display;
    private final List<AbstractPingAnalysis> modules;
    private Instant lastFlush = Instant.now();
    
    AnalysisDisplayComputation(AnalysisDisplayModule display, ComputationContext cc, PingSource source) {
        super(display, cc, source);
        this.display = display;
        
        // The active flag is read only here, so a module activated later is not shown by this
        // computation.
        modules = cc.getModuleContainer().getModules(AbstractPingAnalysis.class)
                .filter(m -> m.active.getBooleanValue())
                .toList();
        this.display.view.withView(v -> v.setModules(modules));
    }
    
    @Override
    protected void processPing(Ping ping) {
        Instant now = Instant.now();
        // Only publish updates once per second
        if (now.isAfter(lastFlush)) {
            publish();
            lastFlush = now.plusSeconds(1);
        }
    }

    @Override
    protected void endOfInput() {
        // This final publish shows results from pings that arrived after the last throttled
        // update.
        publish();
    }

    /**
     * Renders the active analysis outputs and sends them to the display view.
     */
    private void publish() {
        List<String> results = modules.stream()
                .map(AbstractPingAnalysis::renderResult)
                .toList();
        
        display.view.withView(v -> v.showResults(results));
    }
    
}

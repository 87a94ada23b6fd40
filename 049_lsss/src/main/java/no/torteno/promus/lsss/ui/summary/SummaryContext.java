/*
 * Bundles the engine and grow tool given at construction into one immutable holder, so the pane's
 * parts receive both through a single argument.
 */
package no.torteno.promus.lsss.ui.summary;

import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.tools.grow.GrowTool;

/**
 * What the parts of the interpretation pane share: the plug-in's engine and its grow tool.
 */
public final class SummaryContext {
    private final PromusEngine engine;
    private final GrowTool growTool;

    public SummaryContext(PromusEngine engine, GrowTool growTool) {
        this.engine = engine;
        this.growTool = growTool;
    }

    public PromusEngine getEngine() {
        return engine;
    }

    public GrowTool getGrowTool() {
        return growTool;
    }
}

/*
 * Shows a SummaryDialog built from the context, and turns the grow tool's pending-change
 * notifications into selection events carrying the current grow point. Listeners can follow
 * getSelectionEvent instead of the grow tool. getGrowParameters reads the grow tool on every call.
 */
package no.torteno.promus.lsss.browser.summary;

import javax.swing.JComponent;

import no.torteno.lsss.gui.ModulePanel;
import no.torteno.promus.lsss.school.GrowParameters;
import no.torteno.promus.lsss.tools.grow.GrowTool;
import no.torteno.promus.lsss.ui.summary.SchoolSummary;
import no.torteno.promus.lsss.ui.summary.SummaryContext;
import no.torteno.promus.lsss.ui.summary.SummaryDialog;
import no.torteno.tools.event.EventSource;

/**
 * The interpretation module's panel: the interpretation pane over the plug-in's schools. Its grow
 * parameters are the grow tool's template for new schools; the selection event fires with them
 * each time they change.
 */
public final class SummaryPane extends ModulePanel implements SchoolSummary {
    private final GrowTool growTool;
    private final SummaryDialog dialog;
    private final EventSource<GrowParameters> selectionEvent = new EventSource<>();

    SummaryPane(InterpretationModule module, SummaryContext context) {
        super(module);
        growTool = context.getGrowTool();
        dialog = new SummaryDialog(context);
        // Each pending change reads getGrowParameters again, so listeners receive the grow point
        // as it stands when the event fires.
        growTool.getPendingChanges().addListener(() -> selectionEvent.fire(getGrowParameters()));
    }

    @Override
    public GrowParameters getGrowParameters() {
        return growTool.getGrowPoint();
    }

    public EventSource<GrowParameters> getSelectionEvent() {
        return selectionEvent;
    }

    @Override
    public JComponent getComponent() {
        // The pane's component is the dialog's own, with no extra Swing wrapping.
        return dialog.getComponent();
    }
}

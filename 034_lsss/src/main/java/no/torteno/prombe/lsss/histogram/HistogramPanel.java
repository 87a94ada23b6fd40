package no.torteno.prombe.lsss.histogram;

import javax.swing.JComponent;

import no.torteno.korona.render.RenderPanel;
import no.torteno.lsss.gui.ModulePanel;
import no.torteno.lsss.paint.plot.AxisPainter;
import no.torteno.lsss.paint.plot.HistogramPainter;
import no.torteno.prombe.lsss.engine.PrombeEngine;

/**
 * Histogram view of Sv data with a value axis and a tooltip that follows the pointer.
 */
final class HistogramPanel extends ModulePanel {

    /**
     * Handles rendering to JComponent.
     */
    final RenderPanel panel;
    /**
     * Draws histogram of Sv data.
     */
    final HistogramPainter histogram;
    /**
     * Draws the axis. Maps a pixel Y coordinate to an Sv value.
     */
    final AxisPainter axis;

    HistogramPanel(final HistogramLayer layer) {
        super(layer);

        final PrombeEngine engine = layer.getEngine();

        this.panel = new RenderPanel(engine.getViewSettings().getPanelSettings());
        // The method reference is bound to the ping tracker returned now; getCurrent is called
        // on it whenever the painter asks for data.
        this.histogram = new HistogramPainter(
            layer,
            engine.getViewSettings(),
            engine.getPingTracker().getSelection(),
            engine.getPingTracker()::getCurrent);
        panel.addPainter(histogram);
        this.axis = new AxisPainter(engine.getViewSettings());
        panel.addPainter(axis);
        // The listener reads panel, histogram and axis through this object, so it is attached only
        // after all three fields are set.
        panel.getComponent().addMouseMotionListener(new HistogramMouseListener(this, engine));
    }

    /**
     * Exposes the rendering canvas for display in the GUI.
     *
     * @return GUI component to display in parent panel
     */
    @Override
    public JComponent getComponent() {
        return panel.getComponent();
    }

}

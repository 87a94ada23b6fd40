/*
 * Draws a thin filled strip along the bottom of the echogram with one rectangle for each loaded
 * data file, spanning from the file's first ping time to its last. The file list comes from the
 * current data set's FileSet, and each rectangle's times are shifted by the index's time offset.
 * The strip is rebuilt on view changes and on the data index's change set.
 */
package no.torteno.profos.view;

import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import no.torteno.korona.data.file.DataFile;
import no.torteno.korona.data.model.SummaryBuilder;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.lsss.core.data.sources.files.FileSet;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.echogram.view.EchogramView;
import no.torteno.lsss.gui.echogram.layer.EchogramLayer;
import no.torteno.lsss.ui.Painter;
import no.torteno.profos.plugin.ProfosPlugin;
import no.torteno.profos.core.work.ProfosDataIndex;
import no.torteno.tools.event.ListenerRegistry;

/**
 * Draw the range spanned by all the samples in the Profos layer.
 */
public class DepthLineLayer extends EchogramLayer {

    /**
     * Resolved once from the plugin's session when the layer is created.
     */
    private final ProfosDataIndex source;

    public DepthLineLayer(OverlayContext<ProfosPlugin> context, EchogramView view) {
        super(context, view);
        source = context.getPlugin().getProfosData().getDataIndex();
    }

    @Override
    protected void registerListeners(ListenerRegistry registry) {
        // The span is rebuilt on view changes and whenever the data index fires.
        registry.register(getRepaint(), getView().getChanges(), source.getChangeSet());
    }

    @Override
    protected Painter createPainter() {
        // The strip is 5 units high along the bottom edge of the layer.
        float bottom = getView().getHeight();
        // For a view 400 units high, the strip runs from 395 to 400.
        float top = bottom - 5;
        Path2D.Float path = new Path2D.Float();
        FileSet files = source.getCurrentDataFile().getMetadata(FileSet.class);
        if (files == null) {
            return EMPTY_PAINTER;
        }
        // Each data file becomes one rectangle. Its first and last ping times are moved to the
        // echosounder's clock before being turned into x values.
        long offset = source.getTimeOffsetProvider().getOffsetMillis();
        for (DataFile sample : files.dataFiles()) {
            SummaryBuilder.Span samples = sample.getFactory().getSummary().getSummary();
            // Files with no pings give no rectangle.
            if (samples.isEmpty()) {
                continue;
            }
            float start = getView().toX(samples.first.getTime() + offset, PingMapping.TIME);
            // A span without a last ping uses its first, which gives a rectangle of zero width.
            float end = getView().toX((samples.last != null ? samples.last : samples.first).getTime() + offset,
                    PingMapping.TIME);
            path.append(new Rectangle2D.Float(start, top, end - start, bottom - top), false);
        }
        // All rectangles go into one path, filled in a single call.
        return new FilledPathLayer(path);
    }
}

/*
 * Shades a translucent green band over the pings covered by each pelagic scatter in the work
 * files' scatter index, but only while the view's scatter overlay setting is on. Each band spans
 * the echogram's full range from top to bottom. Each scatter's ping span is resolved against the
 * depth engine's grid index, trimmed to the view's width and turned into a rectangle that
 * SchoolAreaPainter fills. The setting, view changes and work-file updates each trigger a repaint.
 */
package no.torteno.promus.lsss.browser.echogram.layers;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.SampleKey;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.promus.lsss.engine.database.ScatterTimes;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.phantom.echogram.BasePhantomOverlay;
import no.torteno.lsss.ui.Painter;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.browser.echogram.PhantomEchogram;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.engine.core.DepthEngine;
import no.torteno.promus.lsss.engine.database.PingRangeController;
import no.torteno.promus.lsss.engine.database.tables.SchoolType;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3D;
import no.torteno.tools.event.ListenerRegistry;

public final class PelagicSchoolLayer extends BasePhantomOverlay {

    /**
     * Green at alpha 102 of 255, about 40 percent opaque; SchoolAreaPainter reads it.
     */
    static final Color fillColor = new Color(0, 128, 0, 102);

    private final DepthEngine dataSource;
    private final PingRangeController database;

    public PelagicSchoolLayer(PromusPlugin plugin, OverlayContext<?> context, PhantomEchogram parent) {
        super(context, parent);
        PromusEngine engine = plugin.getEngine();
        dataSource = engine.getDepthEngine();
        database = engine.getPingRangeController();
    }

    @Override
    protected void registerListeners(ListenerRegistry dependencies) {
        dependencies.register(getRepaint(),
                getView().getSettings().scatterOverlay,
                getView().getChanges(),
                database.getWorkFiles().getUpdateEvent()
        );
    }

    @Override
    protected Painter createPainter() {
        List<Rectangle2D> rects = computeSchoolRects();
        return rects.isEmpty() ? EMPTY_PAINTER : new SchoolAreaPainter(rects);
    }

    /**
     * The start is the sample nearest the scatter's start time, and the end is the sample exactly
     * getPingCount pings later. When no start sample is found, the end is the sample nearest the
     * start time plus ten times the duration. A missing end falls back to the end of the grid
     * range and a missing start to its start. With both missing, the span is EMPTY.
     */
    private PingRange getDepthRange(Scatter3D scatter) {
        long start = ScatterTimes.getStartTime(scatter);
        PingIndex echo = dataSource.getGrid().getIndex().find(SampleKey.of(start), SampleKey.NEAREST);
        PingIndex end;
        if (echo != null) {
            end = dataSource.getGrid().getIndex().findByPing(echo.getPingIndex() + scatter.getPingCount(), SampleKey.EXACT);
        } else {
            // no sample at the start time: estimate the end from the duration
            SampleKey endTime = SampleKey.of(start + scatter.getDuration() * 10L);
            end = dataSource.getGrid().getIndex().find(endTime, SampleKey.NEAREST);
        }
        if (echo == null) {
            if (end == null) {
                return PingRange.EMPTY;
            }
            echo = dataSource.getGrid().getIndex().getRange().start;
        } else if (end == null) {
            end = dataSource.getGrid().getIndex().getRange().end;
        }
        return PingRange.ofUnsorted(echo, end);
    }

    private List<Rectangle2D> computeSchoolRects() {
        // With the overlay off, the empty list makes createPainter return EMPTY_PAINTER.
        if (!getView().getSettings().scatterOverlay.isTrue()) {
            return List.of();
        }
        List<Rectangle2D> result = new ArrayList<>();
        for (var scatter : database.getWorkFiles().getScatterIndex().asMap().get(SchoolType.PELAGIC)) {
            PingRange span = getDepthRange(scatter);
            if (!span.overlaps(getView().getVisibleRange())) {
                continue;
            }
            // Clamping trims each band to the view, and bands left with no width are skipped. For
            // example, a span mapping to x -50..30 becomes a rectangle from 0 to 30.
            float low = Math.max(getView().toX(span.lower), 0);
            float high = Math.min(getView().toX(span.upper), getView().getWidth());
            if (low >= high) {
                continue;
            }
            float yLow = getView().toY(getView().getTopRange());
            float yHigh = getView().toY(getView().getBottomRange());
            result.add(new Rectangle2D.Float(low, yLow, high - low, yHigh - yLow));
        }
        return result;
    }

}

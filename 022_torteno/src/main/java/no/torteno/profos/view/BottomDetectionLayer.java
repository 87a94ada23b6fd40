/*
 * Draws an echogram overlay with a filled circle for each target in the playback's target track
 * and a ring for the current ping's target. Each target is placed at its ping's time on x and at
 * its distance on y. Targets among the selection's entries are kept in their own path.
 * FillPaintLayer fills the non-selected circles, then the selected ones, and then strokes the
 * ring. Repaints follow view changes, active layer changes and selection changes.
 */
package no.torteno.profos.view;

import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.util.Map;
import java.util.Set;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.echogram.view.EchogramView;
import no.torteno.lsss.gui.echogram.layer.EchogramLayer;
import no.torteno.lsss.ui.Painter;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.TargetInfo;
import no.torteno.profos.plugin.ProfosPlugin;
import no.torteno.profos.core.ProfosSession;
import no.torteno.profos.core.work.ProfosDataIndex;
import no.torteno.school.SchoolRegistry;
import no.torteno.tools.event.ListenerRegistry;

/**
 * Show markers for every target point in the current range.
 */
public class BottomDetectionLayer extends EchogramLayer {
    private final SchoolRegistry model;
    /**
     * Radius of each target point circle.
     */
    private static final float RADIUS = 2.5f;
    private final ProfosDataIndex source;

    public BottomDetectionLayer(OverlayContext<ProfosPlugin> context, EchogramView view) {
        super(context, view);
        ProfosSession session = context.getPlugin().getProfosData();
        model = session.getOmniStore();
        source = session.getDataIndex();
    }

    @Override
    protected void registerListeners(ListenerRegistry registry) {
        registry.register(getRepaint(), getView().getChanges(),
                source.getPlayback().getActiveLayerChanges(),
                model.getSelection().getChangeTracker());
    }

    @Override
    protected Painter createPainter() {
        // With an empty visible range, nothing is drawn.
        if (getView().getVisibleRange().isEmpty()) {
            return EMPTY_PAINTER;
        }
        // A target counts as selected when it is among the selection's selected entries.
        Set<TargetInfo> others = model.getSelection().getEntries();
        Path2D.Float selected = new Path2D.Float();
        Path2D.Float
                notSelected = new Path2D.Float();
        // Every target of the track is visited, not only those in the visible range; addEntry
        // drops the ones whose x falls outside the view.
        for (Map.Entry<DataEntry, TargetInfo> entry : source.getPlayback().getTargetTrack().getTargets()
                .entrySet()) {
            if (others.contains(entry.getValue())) {
                addEntry(selected, entry);
            } else {
                addEntry(notSelected, entry);
            }
        }
        // Add current marker to combined fill path
        Path2D.Float highlight = new Path2D.Float();
        // The ring is built after both circle paths and kept in its own path, so it can be stroked
        // instead of filled.
        addCurrentMarker(highlight);
        // Non-selected targets are passed first and painted first, so selected ones and the
        // current ring draw over them.
        return new FillPaintLayer(this, notSelected, selected, highlight);
    }

    private void addEntry(Path2D.Float selected, Map.Entry<DataEntry, TargetInfo> entry) {
        // Entries with no echogram ping for their time are skipped.
        Ping location = source.findPingTime(entry.getKey());
        if (location == null) {
            return;
        }
        float x = x(location);
        // Only points inside the visible width get a circle.
        if (x >= 0 && x <= getView().getWidth()) {
            Ellipse2D.Float circle = new Ellipse2D.Float(x - RADIUS, y(entry.getValue()) - RADIUS, 2 * RADIUS,
                    2 * RADIUS);
            selected.append(circle, false);
        }
    }

    /**
     * Adds a ring for the current ping's target. Nothing is added when the ping, its target or its
     * echogram ping is missing.
     */
    private void addCurrentMarker(Path2D.Float highlighted) {
        // The current ping comes from the playback's current layer data, which is a PROFOS model
        // Ping, not the echogram's Ping type.
        no.torteno.profos.model.Ping p = source.getPlayback().getCurrentLayerData();
        if (p == null) {
            return;
        }
        TargetInfo bottom = p.getTarget();
        if (bottom == null) {
            return;
        }
        Ping location = source.findPingTime(p.getEntry());
        if (location == null) {
            return;
        }
        // The ring is not tested against the view width, so it is added even when x lies outside
        // the view.
        float left = x(location);
        float top = y(bottom);
        // This is an 8 by 8 box centred on the point. For example, (20, 30) gives 16..24 by
        // 26..34.
        highlighted.append(new Ellipse2D.Float(left - 4.0F, top - 4.0F, 8.0F,
                8.0F)
                , false);
    }

    /**
     * Converts the ping's time to the echogram's time value before mapping it to a pixel column.
     */
    private float x(Ping location) {
        return getView().toX(PingMapping.instantToTimeValue(location.getTime()), PingMapping.TIME);
    }

    /** A target is drawn at its distance from the transducer. */
    private float y(TargetInfo target) {
        return getView().toY((float) target.getDistance(), null);
    }
}

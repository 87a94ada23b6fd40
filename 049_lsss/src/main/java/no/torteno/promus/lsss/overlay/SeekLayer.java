/*
 * Shows the depth engine's data file set as a ProfileShape track, and a click selects the nearest
 * ping on the cursor. createTarget builds a fresh ProfileShape on each call and returns the empty
 * target when its track is empty. pickNearestValue inspects whatever target is current, so it
 * returns null until a non-empty ProfileShape exists; CircleLayer also calls it during drags.
 * Redraws follow view changes, depth engine changes, data file label changes and the transducer
 * orientation setting.
 */
package no.torteno.promus.lsss.overlay;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.List;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.ui.Painter;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.gui.map.MapModule;
import no.torteno.lsss.gui.layer.base.BaseLayer;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.config.PromusMiscConf;
import no.torteno.promus.lsss.engine.DataFileLabels;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.engine.core.DepthCursor;
import no.torteno.promus.lsss.engine.core.DepthEngine;
import no.torteno.tools.event.DependencyEmitter;

import org.jetbrains.annotations.Nullable;

public final class SeekLayer extends BaseLayer {
    
    private final DepthCursor timeline;
    private final DepthEngine mapping;

    /**
     * ProfileShape reads this to pick the grey rim for excluded pings.
     */
    final DataFileLabels dataFileLabels;
    /**
     * ProfileShape reads transducerOrientation from here to size the band.
     */
    final PromusMiscConf settings;

    public SeekLayer(final PromusPlugin plugin, final OverlayContext<?> context, final MapModule parent) {
        super(context, parent);
        PromusEngine engine = plugin.getEngine();

        this.mapping = engine.getDepthEngine();
        this.timeline = engine.getCursor();
        this.dataFileLabels = engine.getDataFileLabels();
        this.settings = engine.getSettings();
    }

    @Override
    protected void describe(final DependencyEmitter registry) {
        registry.register(getInvalidator(), List.of(getView().getViewChanges(),
                this.mapping.getChanged(),
                this.dataFileLabels.getChanged(),
                this.settings.transducerOrientation));
    }

    @Override
    public void applyCursor() {
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void handleClick(final MouseEvent e) {
        final PingIndex value = pickNearestValue(e.getPoint());
        // A null pick leaves the cursor's current selection unchanged.
        if (value != null) {
            this.timeline.select(value);
        }
    }
    
    @Nullable
    public PingIndex pickNearestValue(final Point2D controlPoint) {
        // The empty target also fails this pattern match, which gives null.
        if (!(getTarget() instanceof ProfileShape shape)) {
            return null;
        }
        return shape.marker.findNearest(controlPoint);
    }
    
    @Override
    protected Painter createTarget() {
        final ProfileShape layer = new ProfileShape(this, this.mapping.getCalendar());
        if (layer.marker.isEmpty()) {
            return emptyTarget;
        }
        return layer;
    }
    
}

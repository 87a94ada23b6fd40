/*
 * Draws a filled cyan strip along the bottom of the echogram under each ping in the engine's data
 * section. The drawable is rebuilt on echogram axis changes and on engine geometry listener
 * events. Each rebuild walks the pings, maps each ping's time range into echogram time, turns its
 * ends into pixel columns, and appends one rectangle per ping to a single path. FilledPathDrawable
 * then fills that path.
 */
package no.torteno.prombe.lsss.overlay;

import java.awt.geom.Path2D;
import java.util.List;

import no.torteno.korona.data.model.TimeRange;
import no.torteno.korona.data.model.Timestamp;
import no.torteno.korona.data.sequence.Ping;
import no.torteno.lsss.display.DisplayContext;
import no.torteno.lsss.display.Drawable;
import no.torteno.lsss.display.echogram.EchogramView;
import no.torteno.lsss.display.echogram.layers.EchogramLayer;
import no.torteno.prombe.lsss.PrombePlugin;
import no.torteno.prombe.lsss.engine.context.EngineState;
import no.torteno.tools.events.InputRegistry;
import no.torteno.tools.gui.PathUtils;
import no.torteno.tools.range.Range;

public class BlindZoneLayer extends EchogramLayer {
    private final EngineState engine;

    public BlindZoneLayer(DisplayContext context, EchogramView owner) {
        super(context, owner);
        engine = ((PrombePlugin) getPlugin(PrombePlugin.class)).getEngine().getGeometry();
    }

    @Override
    protected void registerInputs(InputRegistry hub) {
        hub.subscribeAll(getRepaintListener(), getEchogram().getAxisChanges(), engine.getListeners());
    }

    @Override
    protected Drawable createDrawable() {
        // A band 5 units high above the bottom edge, over the time range of each ping
        float height = getHeight();
        // With a height of 400 pixels the strip spans y 395 to 400. An empty ping list leaves the
        // path empty, so nothing is filled.
        float dy = height - 5.0f;
        Path2D.Float path = new Path2D.Float();
        for (Ping sample : (List<Ping>) (List) engine.getDataSection().getPings()) {
            TimeRange node = sample.getTimeRange();
            // A ping's range is in engine time and must be mapped into echogram time before the
            // time axis can place it.
            TimeRange p = engine.getContext().toEchogramRange((Range) node);
            PathUtils.appendRectangle(path,
                    getTimeAxis().toX((Timestamp) p.start),
                    dy,
                    getTimeAxis().toX((Timestamp) p.end),
                    height);
        }
        return new FilledPathDrawable(path);
    }
}

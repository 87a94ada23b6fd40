/*
 * Shows the sample selector's current level as a cyan vertical bar on the echogram and lets mouse
 * movement change that level. Drawing maps the level from engine time to echogram time and then to
 * a pixel column. Mouse movement runs the reverse route, from pixel to echogram timestamp to
 * engine time, and writes the result back to the selector. Both directions go through the shared
 * engine context held in the geometry state.
 */
package no.torteno.prombe.lsss.overlay;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;

import no.torteno.korona.data.model.Timestamp;
import no.torteno.lsss.display.DisplayContext;
import no.torteno.lsss.display.Drawable;
import no.torteno.lsss.display.echogram.EchogramView;
import no.torteno.lsss.display.echogram.layers.EchogramLayer;
import no.torteno.lsss.plot.shapes.VerticalBar;
import no.torteno.prombe.lsss.PrombePlugin;
import no.torteno.prombe.lsss.config.PrombeColors;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.context.EngineState;
import no.torteno.prombe.lsss.engine.context.SampleSelector;
import no.torteno.tools.events.InputRegistry;

public class PingPositionLayer extends EchogramLayer {

    /**
     * Width of the marker bar in pixels.
     */
    private static final float MARKER_WIDTH = 5.0f;

    private final EngineState engine;
    private final SampleSelector sampleSelector;

    public PingPositionLayer(DisplayContext context, EchogramView owner) {
        super(context, owner);
        final PrombeEngine pb = ((PrombePlugin) getPlugin(PrombePlugin.class)).getEngine();
        engine = pb.getGeometry();
        sampleSelector = pb.getSampleSelector();
    }

    @Override
    protected void registerInputs(InputRegistry hub) {
        // Rebuild the marker as the echogram axes or the selected ping change
        hub.subscribeAll(getRepaintListener(), getEchogram().getAxisChanges(), sampleSelector.getSelection());
    }

    @Override
    protected Drawable createDrawable() {
        Timestamp projectedDepth = sampleSelector.getCurrentLevel();
        // Until a level is selected the layer returns the empty drawable and draws nothing.
        if (projectedDepth == null) {
            return EMPTY;
        } else {
            Timestamp ping = engine.getContext().toEchogram(projectedDepth);
            float x = getTimeAxis().toX(ping);
            // Vertical marker at the selected ping
            return new VerticalBar(x,
                    MARKER_WIDTH,
                    getHeight(),
                    PrombeColors.CYAN);
        }
    }

    @Override
    public void setCursorVisible(boolean visible) {
        // Only a request to show the cursor is handled; a hide request leaves the current cursor
        // as it is.
        if (visible) {
            setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
        }
    }

    @Override
    public String getTooltip(Point p) {
        return "Prombe ping position";
    }

    @Override
    public void onMouseMove(MouseEvent e) {
        Timestamp depth = getTimeAxis().toTimestamp((double) e.getX());
        Timestamp time = engine.getContext().toEngine(depth);
        // This call does not redraw; the marker is rebuilt when the selector's selection
        // observable fires.
        sampleSelector.setLevel(time);
    }
}

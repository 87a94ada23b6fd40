/*
 * Draws a vertical blue line on the echogram at the ping that the engine cursor has selected, and
 * dragging the line selects the ping under the pointer. createPainter reads the cursor on each
 * repaint and returns the empty painter when nothing is selected or the line would fall outside
 * the view. The repaint is registered against view changes, cursor selection and the width
 * parameter. On the primary view, the first registration binds the width of every other marker
 * layer to this layer's width.
 */
package no.torteno.promus.lsss.browser.layer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.util.List;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.echogram.view.EchogramView;
import no.torteno.lsss.gui.echogram.PrimaryEchogramView;
import no.torteno.lsss.gui.echogram.layer.EchogramLayer;
import no.torteno.lsss.ui.Painter;
import no.torteno.lsss.view.painters.VerticalLinePainter;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;
import no.torteno.tools.param.Validators;
import no.torteno.tools.swing.SwingSupport;

public final class MarkerLineLayer extends EchogramLayer {

    /**
     * The width in pixels defaults to 3 and must stay between 1 and 10. It is the layer's only
     * parameter and also triggers a repaint when it changes.
     */
    public final IntParameter lineWidth = new IntParameter(new ParameterName("LineWidth", "Line width"), 3,
            Unit.PIXELS, Validators.between(1, 10), "With of marker line");
    
    private final PromusEngine engine;
    /**
     * The repaint action is fetched once, so the same Runnable is passed on every registration.
     */
    private final Runnable markerGroup = getRepaint();
    /**
     * This flag makes the width binding run on the first registerListeners call only, however
     * often listeners are registered again.
     */
    private boolean synced;

    public MarkerLineLayer(final PromusPlugin plugin, final OverlayContext<?> owner, final EchogramView parent) {
        super(owner, parent);
        this.engine = plugin.getEngine();
    }

    @Override
    public List<? extends Parameter<?>> getParameters() {
        return List.of(lineWidth);
    }
    
    // binds the line width of the other marker layers to this one
    private void syncOtherMarkers() {
        // Only the primary view binds its siblings, so secondary views do not also bind them.
        if (getView() instanceof PrimaryEchogramView) {
            getLayers().findAll(MarkerLineLayer.class)
                    .forEach(layer -> {
                        if (this != layer) {
                            SwingSupport.bind(layer.lineWidth, lineWidth);
                        }
                    });
        }
    }

    @Override
    protected void registerListeners(ListenerRegistry registry) {
        if (!this.synced) {
            this.synced = true;
            syncOtherMarkers();
        }
        registry.register(this.markerGroup, getView().getChanges(), engine.getCursor().getSelected(),
                lineWidth);
    }

    @Override
    protected Painter createPainter() {
        final PingIndex marker = this.engine.getCursor().getCurrentValue();
        if (marker == null) {
            return EMPTY_PAINTER;
        }
        // The ping's time is placed on the view's ping axis.
        final float offset = getView().toX(marker);
        // An offset below 0 or beyond the width is off screen. For example, in a view 800 pixels
        // wide, an offset of 812.5 draws nothing.
        if (offset < 0 || offset > getView().getWidth()) {
            return EMPTY_PAINTER;
        }

        // The line spans the full view height and uses the parameter's current width.
        return new VerticalLinePainter(offset, lineWidth.getInt(), getView().getHeight(), Color.BLUE);
    }
    
    @Override
    public void setHoverCursor(final boolean enabled) {
        // Disabling leaves the cursor as it is; only enabling sets the west-resize shape.
        if (enabled) {
            changeCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
        }
    }

    @Override
    public void onDrag(MouseEvent e) {
        // Selects the ping under the pointer.
        this.engine.getCursor().select(getView().pingAt(e.getX()));
    }
    
}

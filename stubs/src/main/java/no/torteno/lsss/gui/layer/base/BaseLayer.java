// Stand-in for the desktop host's map overlay layer: one overlay drawn over the map view.
package no.torteno.lsss.gui.layer.base;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.gui.layer.Layers;
import no.torteno.lsss.gui.map.MapModule;
import no.torteno.lsss.panel.LayerPainter;
import no.torteno.lsss.ui.Painter;
import no.torteno.tools.event.DependencyEmitter;

import org.jetbrains.annotations.Nullable;

/**
 * The host creates the layer, calls {@link #install} once and then {@link #paint} whenever the map is drawn; what it
 * draws (its target) is made anew after a source it described has fired.
 */
public abstract class BaseLayer {
    protected static final Painter emptyTarget = new Painter() {
        @Override
        public void paint(Graphics2D g) {
        }
    };

    private final OverlayContext<?> host;
    private final MapModule view;
    @Nullable
    private volatile Painter target;
    private Cursor cursor = Cursor.getDefaultCursor();

    protected BaseLayer(OverlayContext<?> host, MapModule view) {
        this.host = host;
        this.view = view;
        view.addLayer(this);
        host.getLsssContext().getLayers().add(this);
    }

    /** Every overlay layer the host has made. */
    protected Layers getLayers() {
        return host.getLsssContext().getLayers();
    }

    public MapModule getView() {
        return view;
    }

    /**
     * Marks the target for making anew.
     */
    protected Runnable getInvalidator() {
        return () -> target = null;
    }

    /**
     * Registers the sources after whose changes the target is made anew.
     */
    protected abstract void describe(DependencyEmitter emitter);

    protected abstract Painter createTarget();

    public Painter getTarget() {
        Painter current = target;
        if (current == null) {
            current = createTarget();
            target = current;
        }
        return current;
    }

    public void install() {
        describe(new DependencyEmitter());
    }

    public void paint(Graphics2D g) {
        getTarget().paint(g);
    }

    /**
     * Called after every layer has painted, for labels on top.
     */
    public void paintLabels(Graphics2D g) {
        if (getTarget() instanceof LayerPainter painter) {
            painter.paintLabels(g);
        }
    }

    /** Called when the layer becomes the active tool; sets its cursor. */
    public void applyCursor() {
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public Cursor getCursor() {
        return cursor;
    }

    /** Called for a click on the map while the layer is the active tool. */
    public void handleClick(MouseEvent event) {
    }

    /** Called while the mouse is dragged on the map and the layer is the active tool. */
    public void handleDrag(MouseEvent event) {
    }
}

// Stand-in for the desktop host's echogram overlay layer: one overlay drawn over one echogram view.
package no.torteno.lsss.gui.echogram.layer;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JPopupMenu;

import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.echogram.view.EchogramView;
import no.torteno.lsss.gui.layer.Layers;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.lsss.ui.Painter;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.param.Parameter;

import org.jetbrains.annotations.Nullable;

/**
 * The host creates the layer, calls {@link #install} once, and then {@link #paint} whenever the view is drawn. The
 * painter is made anew only after a source the layer registered has fired.
 */
public abstract class EchogramLayer {
    public static final Painter EMPTY_PAINTER = new Painter() {
        @Override
        public void paint(Graphics2D g) {
        }
    };

    private final OverlayContext context;
    private final EchogramView view;
    @Nullable
    private volatile Painter painter;
    private volatile Cursor cursor = Cursor.getDefaultCursor();

    protected EchogramLayer(OverlayContext context, EchogramView view) {
        this.context = context;
        this.view = view;
        context.getLsssContext().getLayers().add(this);
        // A host component too: plug-ins hand their overlays state through the components of their type.
        context.getLsssContext().getComponents().register(this);
    }

    /** Every overlay layer the host has made. */
    protected Layers getLayers() {
        return context.getLsssContext().getLayers();
    }

    /** Finds the host's first layer of a type when asked (it may be made after this one). */
    protected <T> Supplier<T> findLayer(Class<T> type) {
        return () -> getLayers().find(type);
    }

    protected Plugin getPlugin(Class<? extends Plugin> type) {
        return context.getLsssContext().getPlugin(type);
    }

    /** What the host handed the layer. */
    protected OverlayContext getContext() {
        return context;
    }

    public EchogramView getView() {
        return view;
    }

    /** The view's ping axis (its x pixels of ping numbers). */
    public EchogramView getXAxis() {
        return view;
    }

    /**
     * Marks the layer for painting anew.
     */
    protected Runnable getRepaint() {
        return () -> painter = null;
    }

    /**
     * Registers the sources after whose changes the layer is painted anew.
     */
    protected void registerListeners(ListenerRegistry registry) {
    }

    protected abstract Painter createPainter();

    public void install(ListenerRegistry registry) {
        registerListeners(registry);
    }

    /** The cursor the view shows while the mouse is over the layer. */
    public Cursor getCursor() {
        return cursor;
    }

    protected void changeCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    /** The host tells the layer whether the mouse hovers over what it draws. */
    public void setHoverCursor(boolean hovering) {
    }

    /** The tooltip at a point of the view, or null for none. */
    @Nullable
    public String getTooltipText(Point point) {
        return null;
    }

    /** The popup menu at a point of the view, or null for none. */
    @Nullable
    public JPopupMenu createPopupMenu(Point point) {
        return null;
    }

    /** The layer's settings the host shows beside it; none by default. */
    public List<? extends Parameter<?>> getParameters() {
        return List.of();
    }

    public boolean isDraggable() {
        return false;
    }

    public void onClick(MouseEvent event) {
    }

    public void onDrag(MouseEvent event) {
    }

    /** A mouse button is pressed over the view. */
    public void onPress(MouseEvent event) {
    }

    /** The mouse button is let go after a drag. */
    public void onRelease(MouseEvent event) {
    }

    public void paint(Graphics2D g) {
        Painter current = painter;
        if (current == null) {
            current = createPainter();
            painter = current;
        }
        current.paint(g);
    }
}

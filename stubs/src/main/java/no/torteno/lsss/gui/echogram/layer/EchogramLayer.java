// Stand-in for the desktop host's echogram overlay layer: one overlay drawn over one echogram view.
package no.torteno.lsss.gui.echogram.layer;

import java.awt.Graphics2D;

import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.echogram.view.EchogramView;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.lsss.ui.Painter;
import no.torteno.tools.event.ListenerRegistry;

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

    protected EchogramLayer(OverlayContext context, EchogramView view) {
        this.context = context;
        this.view = view;
    }

    protected Plugin getPlugin(Class<? extends Plugin> type) {
        return context.getLsssContext().getPlugin(type);
    }

    public EchogramView getView() {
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

    public void paint(Graphics2D g) {
        Painter current = painter;
        if (current == null) {
            current = createPainter();
            painter = current;
        }
        current.paint(g);
    }
}

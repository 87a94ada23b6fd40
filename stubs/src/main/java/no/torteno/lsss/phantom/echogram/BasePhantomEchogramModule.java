// Stand-in for the desktop host's phantom echogram module: a plug-in's echogram of its phantom pings, shown with the
// overlays registered on the module's class.
package no.torteno.lsss.phantom.echogram;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.gui.AreaEvent;
import no.torteno.lsss.gui.ModulePanel;
import no.torteno.lsss.gui.PanelModule;
import no.torteno.lsss.gui.echogram.layer.EchogramLayer;
import no.torteno.lsss.phantom.PhantomEchograms;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.ui.LazyView;

/**
 * The host makes the module, then each overlay registered on its class ({@link #addOverlay}); it paints the overlays
 * in their order over the module's view.
 */
public abstract class BasePhantomEchogramModule extends PanelModule {
    private final Plugin plugin;
    private final List<EchogramLayer> overlays = new ArrayList<>();
    private final LazyView<ModulePanel> panel = new LazyView<>(() -> new ModulePanel(this) {
        private final JComponent component = new JComponent() {
            @Override
            protected void paintComponent(Graphics g) {
                BasePhantomEchogramModule.this.paint((Graphics2D) g);
            }
        };

        @Override
        public JComponent getComponent() {
            return component;
        }
    });

    protected BasePhantomEchogramModule(Plugin plugin, OverlayContext<?> context) {
        super(plugin, context);
        this.plugin = plugin;
    }

    /**
     * The echogram the module shows, the same one on each call.
     */
    public abstract BasePhantomEchogramView getEchogramView();

    /**
     * Called with an area the user selected on the echogram (in the view's pixels); nothing by default.
     */
    public void doEchogramSelection(AreaEvent selection) {
    }

    /** The browser's state: busy while the plug-in's phantom files are read. */
    public PhantomBrowserState getState() {
        return new PhantomBrowserState(PhantomEchograms.isLoading(plugin));
    }

    /**
     * Once installed, the view shows the phantom pings the plug-in's phantom file managers read, and each new read.
     */
    @Override
    public void install(ListenerRegistry binder) {
        super.install(binder);
        for (PhantomFileManager manager : PhantomEchograms.getManagers(plugin)) {
            getEchogramView().setPings(manager.getData());
            manager.getStore().getChanges().addListener(getEchogramView()::setPings);
        }
    }

    public void addOverlay(EchogramLayer overlay) {
        overlays.add(overlay);
    }

    public List<EchogramLayer> getOverlays() {
        return List.copyOf(overlays);
    }

    /**
     * Paints each overlay in turn.
     */
    public void paint(Graphics2D g) {
        for (EchogramLayer overlay : overlays) {
            overlay.paint(g);
        }
    }

    /**
     * The echogram with its overlays, at the view's size.
     */
    public BufferedImage toImage() {
        BufferedImage image = new BufferedImage(getEchogramView().getWidth(), getEchogramView().getHeight(),
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setColor(java.awt.Color.WHITE);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            paint(g);
        } finally {
            g.dispose();
        }
        return image;
    }

    @Override
    public LazyView<? extends ModulePanel> getPanels() {
        return panel;
    }
}

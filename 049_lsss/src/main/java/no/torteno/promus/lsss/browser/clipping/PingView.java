/*
 * Shows, in a panel, the ping under the engine's cursor in a 3D SurfaceView, run through the
 * view's own ModuleContainer. The constructor picks the plug-in's registered ClippingController,
 * or makes one, and registers both the view and the controller with the host. The display, its
 * scene layer, its overlay controller and the optional ClippingPanel are only made when the lazy
 * panel is first built. After that, every cursor selection calls refresh(), which reruns the
 * container on the newly selected ping.
 */
package no.torteno.promus.lsss.browser.clipping;

import java.nio.file.Path;
import java.util.List;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import no.torteno.korona.computation.ModuleContainer;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.source.DataContext;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.gui.ModulePanel;
import no.torteno.lsss.gui.PanelModule;
import no.torteno.promus.depthrange.SurfaceView;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.browser.scene.SceneLayer;
import no.torteno.promus.lsss.ui.overlay.OverlayController;
import no.torteno.promus.lsss.clipping.ClippingController;
import no.torteno.promus.lsss.clipping.ClippingPanel;
import no.torteno.promus.lsss.clipping.PromusRange;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.tools.grow.GrowTool;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.ui.LazyView;

import org.jetbrains.annotations.Nullable;

/**
 * Module displaying the PROMUS ping the engine's cursor selects in 3D: the engine's 3D display
 * (SurfaceView on PromusViewer, in the engine's colours) run over that ping. The display is made
 * when the panel is first shown, and its scene is then among the host's layers (the map's sector
 * overlay centres it on a ping). Its ping is the active PROMUS range (the PROMUS data export's),
 * so the view is registered among the host's components, as is its controller (ClippingPanel: a
 * click on the display picks the grow point).
 */
public final class PingView extends PanelModule implements PromusRange, ClippingView {

    private final PromusEngine engine;
    /**
     * Holds only the display, so each run redraws just this view.
     */
    private final ModuleContainer container = new ModuleContainer();
    private final ClippingController controller;
    @Nullable
    private SurfaceView display;
    @Nullable
    private ClippingPanel clippingPanel;

    private final LazyView<ModulePanel> panel = new LazyView<>(() -> new ModulePanel(this) {
        // Built once, when the LazyView first makes the panel, which in turn makes the display.
        private final JComponent component = createComponent();

        @Override
        public JComponent getComponent() {
            return component;
        }
    });

    public PingView(PromusPlugin plugin, OverlayContext<?> context) {
        super(plugin, context);
        engine = plugin.getEngine();
        // The plug-in's controller (registered at its start, set by the stress test) when there is one.
        ClippingController registered = plugin.getLsssContext().getComponents().lookup(ClippingController.class);
        // A controller already registered is reused, so this view and the plug-in drive the same
        // one.
        controller = registered != null ? registered : new ClippingController(engine);
        plugin.getLsssContext().getComponents().register(this);
        plugin.getLsssContext().getComponents().register(controller);
    }

    @Override
    public ClippingController getControl() {
        return controller;
    }

    /**
     * From the selected ping to itself; empty while none is selected.
     */
    @Override
    public PingRange getTimeRange() {
        PingIndex index = engine.getCursor().getCurrentValue();
        // A single-ping range whose two ends are the same index.
        return index == null ? PingRange.EMPTY : PingRange.ofUnsorted(index, index);
    }

    /**
     * The display, with the ping toolbar above it when the grow tool is there to pick for.
     */
    private JComponent createComponent() {
        JPanel component = new JPanel(new BorderLayout());
        SurfaceView view = createDisplay();
        component.add(view.getComponent(), BorderLayout.CENTER);
        // Must follow createDisplay, which is where clippingPanel gets set.
        if (clippingPanel != null) {
            component.add(clippingPanel.createToolbar(), BorderLayout.NORTH);
        }
        return component;
    }

    private SurfaceView createDisplay() {
        SurfaceView view = new SurfaceView();
        // The supplier reads the engine's colour scale at each call, so later changes to the view
        // settings are picked up.
        view.setSource(() -> engine.getViewSettings().getColorScale());
        engine.getLsss().getLayers().add(new SceneLayer(view.getScene()));
        getApplication().getComponents().register(new OverlayController(view.getScene()));
        container.add(view);
        display = view;
        controller.attach(view);
        GrowTool growTool = getApplication().getComponents().lookup(GrowTool.class);
        if (growTool != null) {
            clippingPanel = new ClippingPanel(view.getScene(), engine, controller, growTool);
        }
        // Shows the current selection at once, rather than waiting for the next cursor change.
        refresh();
        return view;
    }

    @Override
    protected void registerBindings(ListenerRegistry registry) {
        registry.register(this::refresh, engine.getCursor().getSelected());
    }

    /**
     * Shows the selected ping; nothing changes while none is selected, it is not PROMUS data (holds no sonar
     * configuration) or the display is not made.
     */
    void refresh() {
        PingIndex index = engine.getCursor().getCurrentValue();
        Ping ping = index == null ? null : engine.getDepthEngine().getCalendar().getPing(index);
        // Ignores non-PROMUS pings, which have no EchoConfiguration in their setup, and any
        // selection made before the display exists.
        if (display == null || ping == null || ping.getSetup() == null
                || ping.getSetup().getComponent(no.torteno.promus.echo.EchoConfiguration.class) == null) {
            return;
        }
        // The context is reset to this one ping before every run, so the display never sees the
        // ping before it.
        container.setCurrentFile(Path.of(""), DataContext.of(List.of(ping)));
        container.run(List.of(ping));
    }

    @Override
    public LazyView<? extends ModulePanel> getPanels() {
        return panel;
    }
}

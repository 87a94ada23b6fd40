/*
 * On first show, builds a panel of two rows: a DepthSection computed from the selected ping
 * through a ModuleContainer, and an orthographic camera view holding the shader and section
 * layers' renderers. refresh feeds one ping through the container, updates both layers from it and
 * repaints the camera. It runs when the cursor selects a ping, when either layer fires, and once
 * when the display is made. registerBindings also builds an interpretation pane for the layers to
 * listen to.
 */
package no.torteno.promus.lsss.browser.slice;

import java.awt.GridLayout;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import no.torteno.korona.computation.ModuleContainer;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.source.DataContext;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.gui.ModulePanel;
import no.torteno.lsss.gui.PanelModule;
import no.torteno.promus.depthrange.DepthSection;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.browser.SectionLayer;
import no.torteno.promus.lsss.browser.ShaderLayer;
import no.torteno.promus.lsss.browser.summary.InterpretationModule;
import no.torteno.promus.lsss.browser.summary.SummaryPane;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.gl.transform.ScaleTransform;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.render.scene.OrthoCamera;
import no.torteno.tools.ui.Dialogs;
import no.torteno.tools.ui.LazyView;

import org.jetbrains.annotations.Nullable;

/**
 * Module displaying a 2D slice through the PROMUS ping the engine's cursor selects: the engine's
 * vertical section (DepthSection) of that ping, and under it, seen from the side, the section
 * layer's bounds of the selected depth extent in the ping's frame and the shader layer's sector
 * shells clipped there. The display is made when the panel is first shown.
 */
public final class SliceView extends PanelModule {

    /**
     * Kept to make an InterpretationModule in registerBindings.
     */
    private final PromusPlugin plugin;
    private final PromusEngine engine;
    private final ModuleContainer container = new ModuleContainer();
    private final SectionLayer section;
    private final ShaderLayer shading;
    private final OrthoCamera camera = new OrthoCamera(null, FloatInterval.of(-1000f, 1000f));
    /**
     * Null until createDisplay runs; refresh does nothing while it is null.
     */
    @Nullable
    private DepthSection display;

    /**
     * The anonymous panel's field initializer calls createDisplay, so the display is built exactly
     * when the LazyView first makes the panel.
     */
    private final LazyView<ModulePanel> panel = new LazyView<>(() -> new ModulePanel(this) {
        private final JComponent component = createDisplay();

        @Override
        public JComponent getComponent() {
            return component;
        }
    });

    public SliceView(PromusPlugin plugin, OverlayContext<?> context) {
        super(plugin, context);
        this.plugin = plugin;
        engine = plugin.getEngine();
        section = new SectionLayer(engine);
        // The shells' unit box is drawn 200 m to a side, as high as the view.
        shading = new ShaderLayer(engine, new ScaleTransform(200f), true);
        // The bounds renderer's lines lie within 0..500 in x and -200..200 in y.
        camera.setView(FloatInterval.of(0f, 500f), FloatInterval.of(-200f, 200f));
        camera.getRoot().add(shading.getRenderer());
        camera.getRoot().add(section.getRenderer());
    }

    private JComponent createDisplay() {
        DepthSection view = new DepthSection();
        // In the engine's colours, as the ping view.
        view.onSampleData(() -> engine.getViewSettings().getColorScale());
        // Added to the container before refresh, so container.run computes this section.
        container.add(view);
        // Assigned before the refresh below, which would otherwise return early and leave the
        // first view empty.
        display = view;
        // Two equal rows: the depth section on top, the camera canvas below.
        JPanel component = new JPanel(new GridLayout(2, 1));
        component.add(view.getComponent());
        component.add(camera.getCanvas());
        refresh();
        return component;
    }

    @Override
    protected void registerBindings(ListenerRegistry registry) {
        registry.register(this::refresh, engine.getCursor().getSelected());
        registry.register(this::refresh, section.getEvents(), shading.getEvents());
        // The layers follow the current school's context, else the grow parameters of the interpretation pane (the
        // plug-in's interpretation module's panel, made on the event thread).
        Dialogs.invokeAndWait(() -> {
            // A new InterpretationModule is made each time; get() builds its panel, which that
            // module's LazyView always makes as a SummaryPane, so the cast holds. invokeAndWait
            // holds registerBindings until both layers are registered.
            SummaryPane pane = (SummaryPane) new InterpretationModule(plugin, getContext()).getPanels().get();
            section.registerListener(registry, pane);
            shading.registerListener(registry, pane);
        });
    }

    /**
     * Shows the selected ping; nothing changes while none is selected, it is not PROMUS data (holds no sonar
     * configuration) or the display is not made.
     */
    void refresh() {
        PingIndex index = engine.getCursor().getCurrentValue();
        Ping ping = index == null ? null : engine.getDepthEngine().getCalendar().getPing(index);
        // Bails out without a display or ping, or when the ping's setup lacks an
        // EchoConfiguration, leaving the last shown ping on screen.
        if (display == null || ping == null || ping.getSetup() == null
                || ping.getSetup().getComponent(no.torteno.promus.echo.EchoConfiguration.class) == null) {
            return;
        }
        // The container gets an empty path and a data context of just this ping, then runs on that
        // one-ping list.
        container.setCurrentFile(Path.of(""), DataContext.of(List.of(ping)));
        container.run(List.of(ping));
        // The layers update from the ping after the container has run, and the camera is then
        // repainted once for both.
        section.updateFromFrame(ping, engine);
        shading.updateFromFrame(ping, engine);
        camera.repaint();
    }

    @Override
    public LazyView<? extends ModulePanel> getPanels() {
        return panel;
    }
}

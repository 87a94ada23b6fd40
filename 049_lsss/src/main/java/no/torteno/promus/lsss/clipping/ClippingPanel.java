package no.torteno.promus.lsss.clipping;

import javax.swing.JComponent;

import no.torteno.korona.model.GridModel;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.tools.grow.GrowTool;
import no.torteno.promus.lsss.ui.summary.SchoolSummary;
import no.torteno.promus.ping.PromusViewer;

/**
 * The PROMUS ping view's canvas with its pointer and keys: a click picks the strongest sample near
 * the ray through the pointer as grow point (PingPointPicker, within the grow tool's limits and the
 * shown Sv range), G grows a school from it, E opens the grow parameters first, Home resets the
 * view, S and D flip the controller's toggles. Its toolbar steps and plays the pings.
 */
public final class ClippingPanel extends ClippingFrame {

    private final PromusEngine engine;
    private final ClippingController controller;
    private final GrowTool growTool;
    private final PingToolbar toolbar;

    /**
     * @param growTool the plug-in's grow tool (its grow point's limits bound the pick).
     */
    public ClippingPanel(PromusViewer canvas, PromusEngine engine, ClippingController controller, GrowTool growTool) {
        super(canvas);
        this.engine = engine;
        this.controller = controller;
        this.growTool = growTool;
        SchoolSummary summary = growTool::getGrowPoint;
        GridModel grid = new GridModel(engine.getTaskQueue().getColorScale().getRange());
        getComponent().addMouseListener(new PingPointPicker(controller, canvas, engine.getIdGenerator(),
                engine.getSchoolRegistry(), engine.getTransform(), grid, summary));
        getComponent().addKeyListener(new PlaybackKeyShortcuts(this, controller));
        toolbar = new PingToolbar(controller);
    }

    final void handleGKey() {
        growTool.grow(getComponent(), false);
    }

    final void handleEKey() {
        growTool.grow(getComponent(), true);
    }

    final void handleHomeKey() {
        canvas.resetOrientation();
        canvas.update();
    }

    /**
     * The ping navigation and playback controls.
     */
    public JComponent createToolbar() {
        return toolbar.buildPanel();
    }

    public ClippingController getController() {
        return controller;
    }
}

/*
 * Adds the input handling to the frame's component: a point picker, key shortcuts, a toolbar and
 * one lasso selector, all working from the engine's cursor and school session. The Edit school
 * toggle switches the mouse between camera interaction and the lasso's listeners. When the lasso
 * reports a selection, the current school's aspects are recomputed with its own extended parameter
 * set, and a schools-changed event is fired so that its views follow. The package-private key
 * handlers are called from the shortcuts listener.
 */
package no.torteno.promus.lsss.clipping;

import javax.swing.JComponent;
import javax.swing.JToggleButton;

import no.torteno.korona.model.GridModel;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.grow.GrowthSession;
import no.torteno.promus.lsss.grow.School;
import no.torteno.promus.lsss.tools.grow.GrowTool;
import no.torteno.promus.lsss.ui.summary.SchoolSummary;
import no.torteno.promus.lsss.visualizer.lasso.LassoSelector;
import no.torteno.promus.ping.PromusViewer;

/**
 * The PROMUS ping view's canvas with its pointer and keys: a click picks the strongest sample near
 * the ray through the pointer as grow point (PingPointPicker, within the grow tool's limits and the
 * shown Sv range), G grows a school from it, E opens the grow parameters first, Home resets the
 * view, S and D flip the controller's toggles. Its toolbar steps and plays the pings; while its Edit school button is
 * on, the mouse draws the lasso (LassoSelector) instead of turning the camera.
 */
public final class ClippingPanel extends ClippingFrame {

    private final PromusEngine engine;
    private final ClippingController controller;
    private final GrowTool growTool;
    private final PingToolbar toolbar;
    private final JToggleButton editSchoolButton = new JToggleButton("Edit school");

    /**
     * @param growTool the plug-in's grow tool (its grow point's limits bound the pick).
     */
    public ClippingPanel(PromusViewer canvas, PromusEngine engine, ClippingController controller, GrowTool growTool) {
        super(canvas);
        this.engine = engine;
        this.controller = controller;
        this.growTool = growTool;
        // A method reference over the grow tool calls getGrowPoint on each use, so every pick sees
        // the grow point that is current at that moment rather than one captured here.
        SchoolSummary summary = growTool::getGrowPoint;
        GridModel grid = new GridModel(engine.getViewSettings().getColorScale().getRange());
        getComponent().addMouseListener(new PingPointPicker(controller, canvas, engine.getCursor(),
                engine.getDepthEngine(), engine.getTransform(), grid, summary));
        getComponent().addKeyListener(new PlaybackKeyShortcuts(this, controller));
        // Only the toolbar object is created here; its panel is built later in createToolbar.
        toolbar = new PingToolbar(controller);
        // One selector, so that the listeners removed when editing ends are those that were added.
        LassoSelector selector = new LassoSelector(this, engine.getSchools(), engine.getCursor());
        editSchoolButton.addActionListener(e -> {
            // Camera interaction is off exactly while the button is selected, so drags go to the
            // lasso instead of turning the view.
            canvas.setInteractionEnabled(!editSchoolButton.isSelected());
            if (editSchoolButton.isSelected()) {
                getComponent().addMouseListener(selector);
                getComponent().addMouseMotionListener(selector);
                getComponent().addKeyListener(selector);
            } else {
                // Hiding the box first keeps the lasso's box from staying on the canvas after its
                // listeners are detached.
                hideCursor();
                getComponent().removeMouseListener(selector);
                getComponent().removeMouseMotionListener(selector);
                getComponent().removeKeyListener(selector);
            }
        });
        // The lasso took samples out of the selected school's mask: its aspects are computed again and its views
        // redrawn.
        selector.getSelectionListeners().addListener(() -> {
            GrowthSession schools = engine.getSchools();
            School school = schools.getCurrentSchool();
            // With no current school, the lasso's change is dropped and no event fires.
            if (school != null) {
                school.applyParameters(schools.getSchoolAspects(), school.getGrowParameters().extendedParameterSet.getValue());
                schools.getSchoolsChanged().fire(school);
            }
        });
    }

    final void handleGKey() {
        // The flag is false here and true in handleEKey, so G grows at once while E shows the
        // parameters first.
        growTool.grow(getComponent(), false);
    }

    final void handleEKey() {
        growTool.grow(getComponent(), true);
    }

    final void handleHomeKey() {
        canvas.resetOrientation();
        // Redraws the canvas so that the reset orientation becomes visible.
        canvas.update();
    }

    /**
     * The ping navigation and playback controls.
     */
    public JComponent createToolbar() {
        JComponent panel = toolbar.buildPanel();
        // A Swing component has only one parent, so calling this again moves the same Edit school
        // button into the new panel.
        panel.add(editSchoolButton);
        return panel;
    }

    public ClippingController getController() {
        return controller;
    }
}

/*
 * Places a scene node under the world root and ties its visibility to the owner layer and to its
 * own toggle option. One listener serves both the owner's visibility signal and the option's
 * change signal. Each firing sets the node's visibility and enables or disables the subclass's
 * renderer to match. Subclasses also reach the owner's engine, beam configuration and canvas
 * repaint through it.
 */
package no.torteno.prombe.lsss.ping2;

import no.torteno.prombe.lsss.engine.PrombeEngine;

/**
 * Base class for ping views; a view is visible while both its owner layer
 * and its own option are on.
 */
abstract class PingViewBase extends no.torteno.tools.scene.SceneNode {
    
    private final SurveyLayer owner;
    final no.torteno.tools.options.ToggleOption view;
    
    PingViewBase(SurveyLayer owner, no.torteno.tools.options.Label label) {
        super(owner.getWorld().getScene().getRootNode(), false);
        this.owner = owner;
        this.view = new no.torteno.tools.options.ToggleOption(label, true, "");
        no.torteno.tools.event.Listener cb = this::updateVisibility;
        this.owner.getVisibilitySignal().addListener(cb);
        this.view.getChangeSignal().addListener(cb);
    }
    
    abstract no.torteno.tools.gl.render.Renderer getRenderer();

    /**
     * Visibility is not set in the constructor, only when one of the two signals fires.
     * getRenderer must return non-null by then.
     */
    private void updateVisibility() {
        boolean visible = owner.isVisible() && view.isSelected();
        setVisible(visible);
        getRenderer().setEnabled(visible);
    }
    
    SurveyLayer getOwner() {
        return owner;
    }

    PrombeEngine getEngineContext() {
        return owner.getEngine();
    }
    
    /**
     * Looks up the beam configuration through the owner's engine on each call rather than caching
     * it.
     */
    no.torteno.prombe.sonar.beams.BeamConfiguration getPingMeta() {
        return owner.getEngine().getSonarSetup().getBeamConfiguration();
    }
    
    void refreshView() {
        owner.getCanvas().repaint();
    }
    
}

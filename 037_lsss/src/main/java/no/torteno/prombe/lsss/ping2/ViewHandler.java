/*
 * Adapts SurveyLayer's model node and origin to the navigation target interface. The transform and
 * origin are read from the layer on every call rather than cached. The target is always enabled,
 * highlighting is ignored, and repaint requests go to the canvas.
 */
package no.torteno.prombe.lsss.ping2;

import no.torteno.tools.math.linear.Matrix4;
import no.torteno.tools.math.linear.Vector3;
import no.torteno.tools.scene.NavigationTarget;
import no.torteno.tools.scene.graph.SceneCanvas;

class ViewHandler implements NavigationTarget {

    final SurveyPanel surveyPanel;
    final SceneCanvas panelModel;

    ViewHandler(SurveyPanel panel, SceneCanvas panelModel) {
        this.surveyPanel = panel;
        this.panelModel = panelModel;
    }

    @Override
    public Matrix4 getTransform() {
        return surveyPanel.layer.getScene().getTransform();
    }

    @Override
    public Vector3 getOrigin() {
        return surveyPanel.layer.getOrigin();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void setHighlighted(boolean enabled) {
    }

    @Override
    public void repaint() {
        panelModel.requestRepaint();
    }
}

package no.torteno.promus.lsss.position;

import com.jogamp.opengl.glu.GLU;

import no.torteno.promus.lsss.c.a.render.DetailPanel;
import no.torteno.tools.graphics.layer.Layer;
import no.torteno.tools.graphics.layer.LayerGroup;

/**
 * Class drawing position marks on VisualizationPanel.
 *
 */
public final class PositionPainter extends DetailPanel {

    /**
     * Built once and only shown or hidden. The sphere layer, in contrast, is rebuilt on every
     * dynamic request.
     */
    private final LayerGroup lineLayer = new LayerGroup();
    private final LayerGroup sphereLayer = new LayerGroup();
    final GLU glu;

    public PositionPainter(PositionAnalysis pa) {
        super(pa);
        glu = new GLU();
        lineLayer.add(new PositionLineLayer(this));
    }


    @Override
    public Layer getStaticLayer() {
        PositionModel pm = (PositionModel) getModel().getFamily();
        lineLayer.setVisible(pm.showPositionParameters.getValue());
        return lineLayer;
    }

    @Override
    public Layer getDynamicLayer() {
        // Cleared first so repeated requests never stack more than one sphere.
        sphereLayer.clear();
        PositionModel pm = (PositionModel) getModel().getFamily();
        if (pm.showGravityCenter.getValue()) {
            sphereLayer.add(new GravityCenterSphereLayer(this));
        }
        return sphereLayer;
    }
}

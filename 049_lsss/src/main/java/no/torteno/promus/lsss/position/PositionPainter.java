/*
 * Detail panel for one PositionAnalysis that owns the GLU instance its layers draw with. The
 * selected shape is the line layer, built once and enabled on each call from
 * showPositionParameters. The hover shape is rebuilt on each call and gets a sphere only while
 * showGravityCenter is true.
 */
package no.torteno.promus.lsss.position;

import com.jogamp.opengl.glu.GLU;

import no.torteno.promus.lsss.c.a.render.DetailPanel;
import no.torteno.tools.render.scene.GroupNode;
import no.torteno.tools.render.scene.SceneNode;

/**
 * Class drawing position marks on VisualizationPanel.
 *
 */
public final class PositionPainter extends DetailPanel {

    private final GroupNode lineLayer = new GroupNode();
    private final GroupNode sphereLayer = new GroupNode();
    final GLU glu;

    public PositionPainter(PositionAnalysis pa) {
        super(pa);
        glu = new GLU();
        lineLayer.add(new PositionLineLayer(this));
    }


    @Override
    public SceneNode getSelectedShape() {
        PositionModel pm = (PositionModel) getModel().getOwner();
        lineLayer.setEnabled(pm.showPositionParameters.isTrue());
        return lineLayer;
    }

    @Override
    public SceneNode getHoverShape() {
        // Clearing first stops repeated hover calls from piling up spheres.
        sphereLayer.clear();
        PositionModel pm = (PositionModel) getModel().getOwner();
        if (pm.showGravityCenter.isTrue()) {
            sphereLayer.add(new GravityCenterSphereLayer(this));
        }
        return sphereLayer;
    }
}

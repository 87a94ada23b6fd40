/*
 * Supplies two 3D overlays for one SurfaceDistances node: a group holding the distance lines and a
 * group holding the gravity-center sphere. Each group is refreshed from the PositionModule
 * switches whenever it is requested. The GLU instance is shared with the sphere drawer.
 */
package no.torteno.promus.lsss.surface.distance;

import com.jogamp.opengl.glu.GLU;

import no.torteno.promus.lsss.aspects.DetailsView;
import no.torteno.tools.graphics.scene.RenderGroup;
import no.torteno.tools.graphics.scene.Renderable;

public class PositionRenderer extends DetailsView {

    private final RenderGroup lineDrawer;
    private final RenderGroup sphereDrawer;
    final GLU glu;

    public PositionRenderer(SurfaceDistances positionParameters) {
        super(positionParameters);
        lineDrawer = new RenderGroup();
        sphereDrawer = new RenderGroup();
        glu = new GLU();
        lineDrawer.add(new PositionLineDrawer(this));
    }

    @Override
    public Renderable getTooltip() {
        // Visibility is reapplied on each call, so the lines follow the current showPositionPars
        // value without the group being rebuilt.
        final PositionModule group = (PositionModule) getNode().getGroup();
        lineDrawer.setVisible(group.showPositionPars.getValue());
        return lineDrawer;
    }

    @Override
    public Renderable getLegend() {
        // The group is cleared first so that repeated calls hold at most one sphere drawer. When
        // showGravityCenter is off, the group is returned empty.
        sphereDrawer.clear();
        final PositionModule group = (PositionModule) getNode().getGroup();
        if (group.showGravityCenter.getValue()) {
            sphereDrawer.add(new GravityCenterSphereDrawer(this));
        }
        return sphereDrawer;
    }



}

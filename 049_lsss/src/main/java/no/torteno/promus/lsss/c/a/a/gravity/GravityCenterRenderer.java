/*
 * Serves as the detail panel for a GravityCenterResult. Each hover request clears and refills one
 * reused scene group, adding a GravityCenterPainter only while the owning movement's
 * showGravityCenter flag is set, so the group is otherwise empty. The GLU instance is shared with
 * that painter.
 */
package no.torteno.promus.lsss.c.a.a.gravity;

import com.jogamp.opengl.glu.GLU;

import no.torteno.promus.lsss.c.a.render.ComponentNode;
import no.torteno.promus.lsss.c.a.render.DetailPanel;
import no.torteno.tools.render.scene.GroupNode;
import no.torteno.tools.render.scene.SceneNode;

public final class GravityCenterRenderer extends DetailPanel {

    private final GroupNode sceneGroup = new GroupNode();

    final GLU glu = new GLU();

    final GravityCenterResult getResult() {
        return (GravityCenterResult) getModel();
    }

    @Override
    public SceneNode getHoverShape() {
        sceneGroup.clear();
        // The cast relies on the result's owner being the GravityCenterMovement that created it.
        GravityCenterMovement movement = (GravityCenterMovement) getResult().getOwner();
        if (movement.showGravityCenter.getValue()) {
            sceneGroup.add(new GravityCenterPainter(this));
        }
        return sceneGroup;
    }

    public GravityCenterRenderer(ComponentNode owner) {
        super(owner);
    }

}

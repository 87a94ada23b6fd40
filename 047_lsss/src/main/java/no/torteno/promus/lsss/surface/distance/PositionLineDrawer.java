/*
 * Draws up to three red segments, 3 pixels wide, for a SurfaceDistances node. One runs from the
 * shallowest sample along the surface vector, one runs from the bottom up to the deepest point,
 * and one runs from the laterally closest sample along the ship vector. Each offset segment ends
 * at its start point plus the stored vector.
 */
package no.torteno.promus.lsss.surface.distance;

import com.jogamp.opengl.GL2;

import no.torteno.tools.graphics.scene.Drawable;
import no.torteno.tools.math.vector.Position;

class PositionLineDrawer extends Drawable {

    final PositionRenderer owner;

    PositionLineDrawer(PositionRenderer positionRenderer) {
        super();
        owner = positionRenderer;
    }

    protected void render(GL2 gl) {
        SurfaceDistances data = (SurfaceDistances) owner.getNode();
        // The width is set before glBegin because glLineWidth is not allowed between glBegin and
        // glEnd.
        gl.glLineWidth(3);
        gl.glColor4f(1, 0, 0, 1);

        // GL_LINES joins vertices in pairs. Each block below must emit exactly two vertices or
        // none, or the later segments would pair up wrongly.
        gl.glBegin(GL2.GL_LINES);
        {
            final Position distanceToSurface = data.getDistanceToSurface();
            final Position startPosSurface = data.getStartPointDistToSurface();
            gl.glVertex3f(startPosSurface.x, startPosSurface.y, startPosSurface.z);
            gl.glVertex3f(startPosSurface.x + distanceToSurface.x,
                    +startPosSurface.y + distanceToSurface.y,
                    +startPosSurface.z + distanceToSurface.z);
            final Position bottom = data.getBottom();
            // With no bottom detection the bottom equals undefinedPoint and the whole segment is
            // skipped. Otherwise it runs vertically at the deepest point's x and y, from the
            // bottom's z to the deepest z.
            if (!bottom.equals(SurfaceDistances.undefinedPoint)) {
                Position deepestPoint = data.getDeepestPoint();
                gl.glVertex3f(deepestPoint.x, deepestPoint.y, bottom.z);
                gl.glVertex3f(deepestPoint.x, deepestPoint.y, deepestPoint.z);
            }
            final Position startVecShip = data.getStartPointVecToShip();
            final Position distanceToShip = data.getDistanceToShip();
            gl.glVertex3f(startVecShip.x, startVecShip.y, startVecShip.z);
            gl.glVertex3f(startVecShip.x + distanceToShip.x,
                    +startVecShip.y + distanceToShip.y,
                    +startVecShip.z + distanceToShip.z);
        }
        gl.glEnd();


    }
}

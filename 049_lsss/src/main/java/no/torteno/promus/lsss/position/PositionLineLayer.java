package no.torteno.promus.lsss.position;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import no.torteno.tools.graphics.scene.GlDrawable;
import no.torteno.tools.math.geometry.Vector3;

/**
 * Draws the surface, bottom and ship distance lines.
 */
final class PositionLineLayer extends GlDrawable {
    final PositionPainter owner;

    PositionLineLayer(PositionPainter owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected void draw(GL2 gl) {
        var posAnalysis = (PositionAnalysis) owner.getModel();
        gl.glLineWidth(3f);
        gl.glColor4f(1, 0, 0, 1);
        gl.glBegin(GL.GL_LINES);
        Vector3 surfaceDist = posAnalysis.getSurfaceDistance();
        var data = posAnalysis.getData();
        gl.glVertex3f(data.getX(),
                data.getY(), data.getZ());
        gl.glVertex3f(data.getX() + surfaceDist.getX(),
                data.getY() + surfaceDist.getY(),
                data.getZ() + surfaceDist.getZ());
        var bottomPoint = posAnalysis.getBottomPoint();
        // The bottom pair is skipped as a whole when no bottom was found, so the vertices stay
        // paired and the ship line keeps its own two ends.
        if (!bottomPoint.equals(PositionAnalysis.MIN_VECTOR)) {
            var deepestPoint = posAnalysis.getDeepestPoint();
            gl.glVertex3f(deepestPoint.getX(), deepestPoint.getY(),
                    bottomPoint.getZ());
            gl.glVertex3f(deepestPoint.getX(), deepestPoint.getY(),
                    deepestPoint.getZ());
        }
        var startShipVector = posAnalysis.getStartShipVector();
        var shipVector = posAnalysis.getShipVector();
        gl.glVertex3f(startShipVector.getX(), startShipVector.getY(),
                startShipVector.getZ());
        gl.glVertex3f(
                startShipVector.getX() + shipVector.getX(),
                startShipVector.getY() + shipVector.getY(),
                startShipVector.getZ() + shipVector.getZ());
        gl.glEnd();
    }
}

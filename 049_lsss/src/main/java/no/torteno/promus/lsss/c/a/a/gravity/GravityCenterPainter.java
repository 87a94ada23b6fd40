/*
 * Draws a school's gravity-center track in OpenGL from the owning GravityCenterRenderer's current
 * result. It draws a sphere at each center and a cone at the midpoint of each step longer than 5
 * units, pointing along the step. A thick line strip then joins all centers in list order. Each
 * sphere's color comes from the flag at the same index in the center flags.
 */
package no.torteno.promus.lsss.c.a.a.gravity;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.tools.graphics.scene.GlDrawable;
import no.torteno.tools.math.geometry.Matrix4;
import no.torteno.tools.math.geometry.Rotation;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;

class GravityCenterPainter extends GlDrawable {

    /**
     * Supplies both the result data and the shared GLU used for every quadric drawn here.
     */
    final GravityCenterRenderer owner;

    GravityCenterPainter(GravityCenterRenderer owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected void draw(GL2 gl) {
        List<Vector3> centers = owner.getResult().getCenters();
        if (centers.isEmpty()) {
            return;
        }
        List<Boolean> flags = owner.getResult().getCenterFlags();
        Vector3 last = null;
        int i = 0;
        for (Vector3 pt : centers) {
            // The size check lets a flag list shorter than the center list pass without error.
            // Flagged centers are drawn blue, and unflagged ones or those past the end of the
            // flags are drawn red.
            if (flags.size() > i && flags.get(i)) {
                gl.glColor3f(0, 0, .7f);
            } else {
                gl.glColor3f(.7f, 0, 0);
            }
            gl.glPushMatrix();
            gl.glTranslatef(pt.getX(), pt.getY(), pt.getZ());
            float radius = 2f;
            owner.glu.gluSphere(owner.glu.gluNewQuadric(), radius, 20, 20);
            gl.glPopMatrix();

            i++;
            float radius1 = 1f;
            float height = 3f;
            Vector3 uz = new Vector3(0, 0, 1);
            // Cone halfway between two centers, pointing in the direction of movement
            if (last != null && pt.subtract(last).length() > 5) {
                Vector3 vec = pt.subtract(last);
                Vector3 center = pt.add(last).scale(.5f);
                Rotation rotation = Rotation.between(uz, vec);
                Matrix4 tf = new Transform(center, rotation).getMatrix();
                gl.glPushMatrix();
                gl.glMultMatrixf(tf.toArray(), 0);
                // Shifting back by half the height centers the cone's length on the midpoint. The
                // cylinder tapers from radius1 at its base to zero, so its tip faces toward pt,
                // and the disk then caps the base.
                gl.glTranslatef(0, 0, -height * .5f);
                gl.glColor3f(.4f, .4f, 1);
                owner.glu.gluCylinder(owner.glu.gluNewQuadric(), radius1, 0, height, 20, 20);
                gl.glColor3f(.2f, .2f, 1);
                owner.glu.gluDisk(owner.glu.gluNewQuadric(), radius1, 0, 20, 20);
                gl.glPopMatrix();
            }
            last = pt;
        }

        gl.glColor3f(.4f, .4f, 1);
        gl.glLineWidth(4);
        gl.glBegin(GL.GL_LINE_STRIP);
        for (Vector3 pt : centers) {
            gl.glVertex3f(pt.getX(), pt.getY(), pt.getZ());
        }
        gl.glEnd();
    }
}

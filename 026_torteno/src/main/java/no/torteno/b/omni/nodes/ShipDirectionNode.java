/*
 * Draws a white arrow for the ship direction. Each draw compiles the arrow into a GL display list.
 * drawShape then calls that list after scaling it to a tenth of the owner's scale and rotating it
 * by the ping's ship direction.
 */
package no.torteno.b.omni.nodes;

import com.jogamp.opengl.GL2;

import no.torteno.sonar.data.ping.PingSample;
import no.torteno.tools.log.Loggable;

/**
 * Visual representation of the current ship direction.
 */
class ShipDirectionNode extends OmniBaseNode {
    /**
     * Name of the compiled list; 0 means no list has been generated yet.
     */
    private int displayList;

    /**
     * Declares a ship direction marker.
     * 
     * @param owner The owning graph.
     * @param nodeLoggable The logging metadata for this instance.
     */
    ShipDirectionNode(OmniView owner, Loggable nodeLoggable) {
        super(owner, nodeLoggable);
    }

    @Override
    public void draw(GL2 gl) {
        // Deletes the previous list before generating a new one, so each frame holds a single
        // list.
        if (displayList != 0) {
            gl.glDeleteLists(displayList, 1);
        }
        displayList = gl.glGenLists(1);
        gl.glNewList(displayList, GL2.GL_COMPILE);
        drawArrow(gl);
        gl.glEndList();
        super.draw(gl);
    }

    protected void drawShape(GL2 gl) {
        PingSample data = getData();
        if (data == null) {
            return;
        }

        gl.glPushMatrix();
        float scale = 0.1f * getOwner().getScale();
        gl.glScalef(scale, scale, 1.0f);
        gl.glRotated(data.getShipDirection(), 0.0, 0.0, 1.0);
        gl.glCallList(displayList);
        gl.glPopMatrix();
    }

    private static void drawArrow(GL2 gl) {
        gl.glLineWidth(3.0f);
        gl.glColor3f(1.0f, 1.0f, 1.0f);
        gl.glBegin(GL2.GL_LINES);
        // The shaft runs along the x axis from -1 to 2, with two head strokes from the tip back to
        // (1, 1) and (1, -1).
        gl.glVertex2f(-1.0f, 0.0f);
        gl.glVertex2f(2.0f, 0.0f);
        gl.glVertex2f(2.0f, 0.0f);
        gl.glVertex2f(1.0f, 1.0f);
        gl.glVertex2f(2.0f, 0.0f);
        gl.glVertex2f(1.0f, -1.0f);
        gl.glEnd();
    }

}

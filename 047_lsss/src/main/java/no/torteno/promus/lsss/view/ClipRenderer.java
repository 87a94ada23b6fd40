/*
 * Draws two clip line segments in blue with OpenGL, but only while the model has a target.
 * setFrame stores three positions that recompute reads later, and until it is called they are zero
 * vectors. recompute builds both segments along the direction perpendicular to the up vector and
 * the beam. Each ClipSegment then trims its line to a fixed box.
 */
package no.torteno.promus.lsss.view;

import com.jogamp.opengl.GL2;

import no.torteno.tools.graphics.scene.SceneObject;
import no.torteno.tools.math.vector.Position;

class ClipRenderer extends SceneObject {

    private final static float X_MIN = 0;
    private final static float X_MAX = 500;
    private final static float Y_MIN = -200;
    private final static float Y_MAX = 200;
    private Position origin = new Position(0,0,0);
    private Position direction = new Position(0,0,0);
    private Position up = new Position(0,0,0);
    private ClipSegment upperSegment = new ClipSegment(this);
    private ClipSegment lowerSegment = new ClipSegment(this);

    final ClipModel model;

    ClipRenderer(ClipModel data) {
        this.model = data;
    }

    public void setFrame(Position before, Position after, Position pivot) {
        origin = before;
        direction = after;
        up = pivot;
    }

    /**
     * Forwards the arguments to recompute in the same order: origoBefore as p0, beamDir as beam
     * and origoAfter as s.
     */
    public void update(Position origoBefore, Position beamDir, Position origoAfter) {
        recompute(origoBefore, beamDir, origoAfter);
    }

    public void recompute(Position p0, Position beam, Position s) {
        // For a unit beam, the dot product with the z axis is its z component. Beams within about
        // 8 degrees of vertical therefore get empty segments, which are drawn as a point at the
        // origin.
        if (Math.abs(beam.dot(new Position(0, 0, 1))) > 0.99) {
            upperSegment = new ClipSegment(this);
            lowerSegment = new ClipSegment(this);
            return;
        }

        Position ortho = up.cross(beam).normalize();
        // The first base point takes the up component of the stored origin and the second that of
        // the stored direction. Both points share the beam component of p0.
        Position beamProjection1 = up.scale(up.dot(origin)).add(
                beam.scale(beam.dot(p0)));
        Position beamProjection2 = up.scale(up.dot(direction)).add(
                beam.scale(beam.dot(p0)));

        // shift both points along the beam by twice the z of s
        Position pnk1 = beamProjection1.add(beam.scale(2 * s.z));
        Position pnk2 = beamProjection2.add(beam.scale(2 * s.z));
        upperSegment = new ClipSegment(this, pnk1, ortho);
        lowerSegment = new ClipSegment(this, pnk2, ortho);
    }

    @Override
    protected void draw(GL2 gl) {
        if (model.target != null) {
            gl.glColor3f(0, 0, 0.9f);
            drawSegment(gl, upperSegment);
            drawSegment(gl, lowerSegment);
        }
    }

    private void drawSegment(GL2 gl, ClipSegment seg) {
        Position origo = seg.start.add(seg.direction.scale(seg.tMin));
        Position end = seg.start.add(seg.direction.scale(seg.tMax));
        gl.glBegin(GL2.GL_LINES);
        gl.glVertex3f(origo.x, origo.y, origo.z);
        gl.glVertex3f(end.x, end.y, end.z);
        gl.glEnd();
    }


}

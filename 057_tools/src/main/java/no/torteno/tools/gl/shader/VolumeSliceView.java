/*
 * Volume node that draws the cube from -1 to 1 as a stack of blended slices. drawContent projects
 * the cube's corners onto an axis taken from the inverse transform. Between setupVolume and
 * teardownVolume, it builds and draws one SliceBuilder slice per step from -1 to 1 at low alpha.
 */
package no.torteno.tools.gl.shader;

import com.jogamp.opengl.GL2;

import java.awt.event.MouseEvent;

import no.torteno.tools.math.geometry.Vector3;

public class VolumeSliceView extends VolumeBase {

    public VolumeSliceView(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    @Override
    protected void drawContent(GL2 gl) {
        Vector3 originWorld = new Vector3(0f, 0f, 0f);
        // The difference of the two inverse-transformed points gives world +z in local
        // coordinates, with translation cancelled.
        Vector3 normalWorld = inverseTransformPoint(new Vector3(0f, 0f, 1f)).subtract(inverseTransformPoint(originWorld));

        gl.glEnable(GL2.GL_BLEND);
        gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);

        // Cube defined by its corner points
        float s = 1;
        Vector3[] box = new Vector3[]{
                  new Vector3(-s, -s, -s),
                  new Vector3(+s, -s, -s),
                  new Vector3(+s, -s, +s),
                  new Vector3(-s, -s, +s),

                  new Vector3(-s, +s, -s),
                  new Vector3(+s, +s, -s),
                  new Vector3(+s, +s, +s),
                  new Vector3(-s, +s, +s)
        };

        // Projected distance of each corner along the slice normal
        float[] dist = projectCorners(box, originWorld, normalWorld.normalize());

        setupVolume(gl);

        // Slice density:
        float slicesPerUnit = 100;

        // Greyscale
        gl.glColor4f(1f, 1f, 1f, 0.02f);
        // When ready the step is 0.01, giving about 200 slices; otherwise it is 0.001, giving
        // about 2000.
        float step = isReady() ? 1f / slicesPerUnit : 0.001f;
        for (float d = -1; d < 1; d += step) {
            SliceBuilder builder = new SliceBuilder(d, box, dist);
            drawPolygons(builder.getPolygons(), gl);
        }

        teardownVolume(gl);

        gl.glDisable(GL2.GL_BLEND);
    }

    @Override
    public boolean handleMouse(MouseEvent e) {
        return false;
    }

    @Override
    public Vector3 getMinCorner() {
        // Matches the box's lowest corner with s = 1.
        return new Vector3(-1, -1, -1);
    }
}

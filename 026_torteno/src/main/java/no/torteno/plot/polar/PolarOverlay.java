/*
 * Draws the sector mask and outline for the plot's current sample. Whenever the owner's data
 * changes, refreshImage rasterizes the sample's SectorMask into an 8-bit texture. drawSectors
 * first blends that texture through a two-color palette, then draws white range rings and the
 * configured sector wedge. On the secondary plot it also draws chords for the starboard and port
 * settings, taken relative to nadir. draw sets up the display list, texture renderer and arc
 * renderer that drawSectors relies on.
 */
package no.torteno.plot.polar;

import com.jogamp.opengl.GL2;

import java.awt.Color;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import no.torteno.profos.data.config.Settings;
import no.torteno.profos.data.ping.BeamLayout;
import no.torteno.profos.data.ping.PingSample;
import no.torteno.profos.data.ping.mask.SectorMask;
import no.torteno.profos.playback.Rasterizer;
import no.torteno.tools.gl.ArcRenderer;
import no.torteno.tools.gl.texture.ByteTexture;
import no.torteno.tools.gl.texture.Palette;
import no.torteno.tools.ui.Context;

import static com.jogamp.opengl.GL2.GL_BLEND;
import static com.jogamp.opengl.GL2.GL_LINES;
import static com.jogamp.opengl.GL2.GL_LINE_STRIP;
import static com.jogamp.opengl.GL2.GL_ONE_MINUS_SRC_ALPHA;
import static com.jogamp.opengl.GL2.GL_SRC_ALPHA;

public class PolarOverlay extends PolarLayer {
    private final ByteTexture displayList = new ByteTexture();
    private final Palette colorTable = new Palette();
    private final SectorLayer sectorLayer = new SectorLayer(displayList, colorTable);
    private final ArcRenderer circleLayer = new ArcRenderer();

    public PolarOverlay(PolarPlot owner, Context canvasHost) {
        super(owner, canvasHost);

        // The palette's two colors are white at alpha 77 of 255 (about 0.3) and 0, which is fully
        // transparent.
        IntBuffer data = IntBuffer.wrap(new int[]{new Color(255, 255, 255, 77).getRGB(), 0});
        colorTable.setColors(data);
        owner.getDataSignal().onChange(this::refreshImage);
    }

    @Override
    public void draw(GL2 gl) {
        sectorLayer.draw(gl);

        circleLayer.init(gl);
    }

    public void drawSectors(GL2 gl) {
        PingSample state = getData();
        if (state == null)
            return;

        drawWithBlend(gl);

        drawBody(gl, state);
    }

    private void drawWithBlend(GL2 gl) {
        // Standard alpha blending lets the translucent mask color show the image beneath. Blending
        // is switched off again right after, so the lines drawn later are opaque.
        gl.glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL_BLEND);

        sectorLayer.drawSector(gl, getOwner());

        gl.glDisable(GL_BLEND);
    }

    private void drawBody(GL2 gl, PingSample state) {
        gl.glColor3f(1, 1, 1);
        gl.glLineWidth(3);

        drawOuterRing(gl, state);
        drawInnerRing(gl, state);

        Settings dataset = getOwner().getDataset();
        if (getOwner().isPrimary()) {
            // The primary wedge is centered on the sample bearing turned by half a circle; the
            // secondary wedge below is centered on -pi/2, pointing straight down.
            drawSector(gl, state, dataset.primarySector.getValue(), Math.toRadians(state.getBearing()) + Math.PI);
        } else {
            drawSector(gl, state, dataset.secondarySector.getValue(), -Math.PI / 2);

            float nadir = dataset.nadir.getValue();
            // Starboard and port become offsets from nadir and are then negated into depths below
            // the origin. For example, nadir 5 and starboard 20 give 15, so the chord sits at y =
            // -15. Settings below nadir yield positive depths, which drawChord skips.
            float starboard = dataset.starboard.getValue() - nadir;
            float port = dataset.port.getValue() - nadir;
            drawChord(gl, state, -starboard);
            drawChord(gl, state, -port);
        }
    }

    // Rasterizes the sector mask of the current sample into the 8-bit overlay texture.
    private void refreshImage() {
        PingSample state = getData();
        if (state == null)
            return;

        SectorMask pixels = new SectorMask(state, getOwner().getDataset());
        BeamLayout steering = state.getLayout();
        int rows = steering.getBeamCount();
        int cols = steering.getSampleCount();
        byte[] buf = new byte[rows*cols];
        // buf starts all zero, and the mask's cells are filled with (byte) -1, which is 0xFF
        // unsigned.
        Rasterizer.fill(pixels.getCells(), buf, (byte) -1);
        displayList.setData(ByteBuffer.wrap(buf), rows, cols);
    }

    private void drawOuterRing(GL2 gl, PingSample state) {
        drawCircle(gl, state, getOwner().getDataset().outerRange.getValue());
    }

    private void drawInnerRing(GL2 gl, PingSample state) {
        drawCircle(gl, state, getOwner().getDataset().innerRange.getValue());
    }

    private void drawCircle(GL2 gl, PingSample state, float range) {
        // A range of zero or less turns the ring off.
        if (range <= 0)
            return;

        var axes = state.getSector();
        gl.glPushMatrix();
        // The unit arc is scaled to the ring's radius and turned by the sample's rotation,
        // matching the sector image.
        gl.glScalef(range, range, 1);
        gl.glRotated(state.getRotation(), 0, 0, 1);
        circleLayer.draw(gl, state.getLayout().getBeamCount(), axes.getStart(), axes.getEnd());
        gl.glPopMatrix();
    }

    private static void drawSector(GL2 gl, PingSample state, float range, double bearing) {
        if (range <= 0)
            return;

        // The setting is the sector's full width in degrees, split evenly around the bearing. For
        // example, 60 gives ±30°, about ±0.524 rad, with edges as long as the sample range.
        final double arc = Math.toRadians(range/2f);
        drawWedge(gl, bearing - arc, bearing + arc, state.getRange());
    }

    private static void drawWedge(GL2 gl, double fromAngle, double toAngle, double radius) {
        // The strip runs from one edge point through the origin to the other edge, which draws the
        // two spokes without the closing arc.
        gl.glBegin(GL_LINE_STRIP);

        gl.glVertex2d(radius * Math.cos(fromAngle), radius * Math.sin(fromAngle));
        gl.glVertex2f(0, 0);
        gl.glVertex2d(radius * Math.cos(toAngle), radius * Math.sin(toAngle));

        gl.glEnd();
    }

    // Horizontal line across the sector at the given (non-positive) depth.
    private static void drawChord(GL2 gl, PingSample state, float depth) {
        if (depth > 0)
            return;

        float maxDepth = state.getLayout().getMaxRange();
        if (-depth > maxDepth)
            return;

        // Half-width where the line y = depth meets the circle of radius maxDepth. For example,
        // maxDepth 50 and depth -30 give sqrt(2500 - 900) = 40, so the line runs from (-40, -30)
        // to (40, -30). The earlier check keeps the square root's argument non-negative.
        float width = (float) Math.sqrt(maxDepth*maxDepth - depth*depth);
        gl.glBegin(GL_LINES);
        gl.glVertex2f(-width, depth);
        gl.glVertex2f(width, depth);
        gl.glEnd();
    }

}

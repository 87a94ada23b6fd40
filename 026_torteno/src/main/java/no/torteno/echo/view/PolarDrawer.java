/*
 * Draws the outlines of polar sector runs as GL line segments. drawSectors sets up a scaled and
 * rotated frame for the ping and passes each attribute data item from the stream to drawSector.
 * drawSector draws a chord at every run edge across one sector's angular width, and radial
 * segments between neighbouring sectors wherever their run states agree. The matrix push and pop
 * enclose the whole stream, so the scale and rotation do not carry over into later drawing.
 */
package no.torteno.echo.view;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import java.util.stream.Stream;

import no.torteno.korona.graphics.polar.Sector;
import no.torteno.profos.model.sonar.AngleRange;
import no.torteno.profos.model.sonar.PingSample;
import no.torteno.profos.model.sonar.sample.AttributeData;
import no.torteno.tools.EmptyArrays;

/**
 * Helper utility to draw the sectors of a polar ping.
 */
class PolarDrawer {

    private PolarDrawer() {
    }

    static void drawSectors(GL2 gl, PingSample ping, Stream<AttributeData> citizens) {
        gl.glPushMatrix();
        AngleRange angleRange = ping.getAngleRange();
        // Begin and end are swapped into these names, so da below works out to (end - begin) /
        // sector count in radians; a 0 to 90 degree range with 90 sectors gives one degree per
        // sector.
        double startAngle = Math.toRadians(angleRange.getEnd());
        double endAngle = Math.toRadians(angleRange.getBegin());

        float sc = ping.getGeometry().getScale();
        gl.glScalef(sc, sc, 1);
        // Rotating by heading plus range begin lines up angle zero in drawSector with the first
        // sector.
        gl.glRotated(ping.getHeading() + angleRange.getBegin(), 0, 0, 1);
        double da = (startAngle - endAngle) / (double) ping.getGeometry().getSectorCount();

        //For each citizen, we draw the sectors
        citizens.forEach(citizen -> drawSector(gl, citizen, da));
        gl.glPopMatrix();
    }

    /**
     * GL_LINES consumes vertices in pairs, so every glVertex2d call below is issued as a start and
     * end pair.
     */
    private static void drawSector(GL2 gl, AttributeData xdata, double da) {
        gl.glBegin(GL.GL_LINES);
        double angle, dx, dy, ndx, ndy;

        final int s = xdata.getSampleCount();
        final Sector[] sectors = xdata.getSectors();

        //Initialization
        Sector current = sectors[sectors.length - 1];
        // Before the first pass, current holds the last array element, so sector 0 is compared
        // with the wrapped-around last sector; a null sector is treated as having no edges.
        for (int i = 0; i < sectors.length; ++i) {
            Sector next = sectors[i];
            angle = i * da;
            dx = Math.cos(angle);
            dy = Math.sin(angle);
            if (next != null) {
                angle += da;
                ndx = Math.cos(angle);
                ndy = Math.sin(angle);

                // Each run edge radius x gets a chord from this sector's start angle to the next
                // sector's start angle.
                for (int x : next.getRuns().getEdges()) {
                    gl.glVertex2d(dx * x, dy * x);
                    gl.glVertex2d(ndx * x, ndy * x);
                }
            }
            int[] inner = current != null ? current.getRuns().getEdges() : EmptyArrays.INTS;
            int[] outer = next != null ? next.getRuns().getEdges() : EmptyArrays.INTS;

            int pi = 0, pj = 0;
            boolean oi = false, oj = false;

            // Walk the edges of both sectors in order; draw the radial line
            // where both are on the same side of their edges.
            for (int start = 0, end; start < s; start = end) {
                // An exhausted edge list yields the sample count s, so the loop stops once both
                // lists are used up.
                int innerEdge = pi < inner.length ? inner[pi] : s;
                int outerEdge = pj < outer.length ? outer[pj] : s;
                // Merges the two sorted edge lists; on a tie the outer edge is taken first and the
                // inner one on the next pass, which gives a zero-length span that the start != end
                // check skips.
                if (innerEdge < outerEdge) {
                    end = innerEdge;
                    ++pi;
                    oi = !oi;
                } else {
                    end = outerEdge;
                    ++pj;
                    oj = !oj;
                }
                // The flags are compared after the flip for this span's end edge. With inner {10,
                // 20}, outer {15} and s = 100, the spans 10 to 15 and 20 to 100 are drawn, while 0
                // to 10 and 15 to 20 are skipped.
                if (oi == oj && start != end) {
                    gl.glVertex2d(start * dx, start * dy);
                    gl.glVertex2d(end * dx, end * dy);
                }
            }

            //Step to next angle.
            current = next;
        }
        gl.glEnd();
    }

}

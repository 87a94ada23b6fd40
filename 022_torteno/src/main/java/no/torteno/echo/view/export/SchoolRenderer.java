/*
 * Draws school outlines for one ping in OpenGL, as line segments in polar coordinates. drawSchool
 * sets up a transform that scales sample indexes to metres and rotates to the ping's start
 * bearing. drawSegments then walks the beams of each mask set in turn. For each beam it draws
 * short arcs at run boundaries, and radial lines where the beam's coverage differs from the
 * previous beam's. The previous beam starts as the last beam, so beam 0 is compared with it.
 */
package no.torteno.echo.view.export;

import com.jogamp.opengl.GL2;

import java.util.stream.Stream;

import no.torteno.b.b.b.mask.MaskSet;
import no.torteno.korona.util.mask.SampleMask;
import no.torteno.profos.model.AngleRange;
import no.torteno.profos.model.Ping;
import no.torteno.tools.MathUtils;

final class SchoolRenderer {

    private SchoolRenderer() {
    }

    static void drawSchool(GL2 gl, Ping ping, Stream<MaskSet> rings) {
        // The push and pop around the drawing restore the caller's matrix after the scale and
        // rotation.
        gl.glPushMatrix();

        AngleRange bearing = ping.getAngleRange();
        double startRad = Math.toRadians(bearing.getStart());
        double endRad = Math.toRadians(bearing.getEnd());
        float scale = ping.getFrame().getMetersPerPixel();

        // Vertices are given in sample-index units, so scaling by the frame's metres per pixel
        // turns them into scene distances.
        gl.glScalef(scale, scale, 1);
        // glRotated takes degrees, so the omni bearing and the sector start are added without
        // conversion.
        gl.glRotated(ping.getOmniBearing() + bearing.getStart(), 0, 0, 1);

        // Worked example: bearing 0 to 90 deg over 64 beams gives (pi/2)/64, about 0.0245 rad per
        // beam. Angles run from the rotated start bearing, beam 0 first, as the ping's sector is drawn.
        double angleStep = (endRad - startRad) / ping.getFrame().getRows();
        rings.forEach(ring -> drawSegments(gl, ring, angleStep));

        gl.glPopMatrix();
    }
    
    /**
     * Reads each beam's range array as sorted run boundaries, alternating entering and leaving the
     * school. A null beam counts as empty.
     */
    private static void drawSegments(GL2 gl, MaskSet ring, double angleStep) {
        gl.glBegin(GL2.GL_LINES);
        int horizontalCount = ring.getSampleCount();
        SampleMask[] segments = ring.getMaskArray();
        // Starting from the last beam makes beam 0 compare against it, which closes the outline
        // around the sector.
        SampleMask prevSegment = segments[segments.length - 1];
        for (int angleIndex = 0; angleIndex < segments.length; ++angleIndex) {
            SampleMask segment = segments[angleIndex];
            
            double angle = angleIndex * angleStep;
            double cosAngle = Math.cos(angle);
            double sinAngle = Math.sin(angle);
            if (segment != null) {
                // Arcs across the beam at each run boundary
                double nextAngle = angle + angleStep;
                double cosNextAngle = Math.cos(nextAngle);
                double sinNextAngle = Math.sin(nextAngle);
                var angleRange = segment.getRanges();
                for (int verticalIndex : angleRange.toArray()) {
                    gl.glVertex2d(cosAngle * verticalIndex, sinAngle * verticalIndex);
                    gl.glVertex2d(cosNextAngle * verticalIndex, sinNextAngle * verticalIndex);
                }
            }
            
            // Radial edges along the ranges where this beam and the previous one differ
            int[] prevIndexes = prevSegment != null ? prevSegment.getRanges().toArray() : MathUtils.EMPTY_INTS;
            int[] indexes = segment != null ? segment.getRanges().toArray() : MathUtils.EMPTY_INTS;
            int prevIndex = 0;
            int index = 0;
            boolean prevInside = false;
            boolean inside = false;
            int startIndex = 0;
            // Merges the two sorted boundary lists, advancing whichever boundary comes first. Each
            // step flips exactly one inside flag, so the flags being equal after a step means they
            // differed over the interval just passed. For example, with previous runs {2,5} and
            // current runs {4,8}, edges are drawn for 2..4 and 5..8.
            while (startIndex < horizontalCount) {
                int endIndex;
                int nextPrevIndex = prevIndex < prevIndexes.length ? prevIndexes[prevIndex] : horizontalCount;
                int nextIndex = index < indexes.length ? indexes[index] : horizontalCount;
                // On a tie, the current beam advances first; the previous beam's boundary then
                // yields a zero-length interval, which the startIndex check skips.
                if (nextPrevIndex < nextIndex) {
                    endIndex = nextPrevIndex;
                    ++prevIndex;
                    prevInside = !prevInside;
                } else {
                    endIndex = nextIndex;
                    ++index;
                    inside = !inside;
                }
                if (prevInside == inside && startIndex != endIndex) {
                    gl.glVertex2d(startIndex * cosAngle, startIndex * sinAngle);
                    gl.glVertex2d(endIndex * cosAngle, endIndex * sinAngle);
                }
                startIndex = endIndex;
            }            
            
            prevSegment = segment;
        }
        gl.glEnd();
    }

}

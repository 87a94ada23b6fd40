/*
 * Builds and draws the survey line for a data file set: a thin main path through the pings and two
 * wide, half-transparent side paths. The stroke width and side shift come from the first ping's
 * beam angles, rotated by the owner's angle setting and scaled to pixels by that ping's data
 * range. Pings inside the owner's exclusion ranges go to the right path and all others to the
 * left. All paths are built once in the constructor, so any change to the inputs needs a new
 * instance.
 */
package no.torteno.promus.lsss.mapoverlay;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.Objects;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.map.overlays.SurveyLineBuilder;
import no.torteno.promus.core.geometry.BeamAngles;
import no.torteno.tools.Max;
import no.torteno.tools.range.RangeSet;
import no.torteno.tools.swing.GuiUtils;
import no.torteno.tools.swing.linestrip.LineStripBuilders;
import no.torteno.tools.swing.linestrip.PathLineStripBuilder;
import no.torteno.tools.swing.linestrip.ShiftedLineStripBuilder;

final class SurveyLineDisplayData implements OverlayDisplayData
{
    final SurveyLineBuilder builder;
    private final Path2D mainPath;
    private final Path2D leftPath;
    private final Path2D rightPath;
    final PingOverlay owner;
    private final BasicStroke stroke;

    SurveyLineDisplayData(PingOverlay owner, DataFileSet dfs)
    {
        this.owner = Objects.requireNonNull(owner);
        mainPath = new Path2D.Float();
        leftPath = new Path2D.Float();
        rightPath = new Path2D.Float();

        builder = new SurveyLineBuilder(owner.getMapModule(), dfs);
        // Pixels per metre times the first ping's data range; at 2 px/m and a 100 m range the
        // scale is 200 px.
        final float pixelScale = pixelScale(dfs);
        final BeamAngles firstBeamAngles = firstBeamAngles(dfs);
        float leftOffset = leftOffset(firstBeamAngles);
        float rightOffset = rightOffset(firstBeamAngles);
        // The width spans from the left to the right offset. With offsets -0.5 and 0.5 and a scale
        // of 200 the stroke is 200 px wide, and an empty set gives a scale and width of 0.
        stroke = new BasicStroke(
                (rightOffset + Math.abs(leftOffset)) * pixelScale,
                BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

        builder.buildPath(new PathLineStripBuilder(mainPath));
        final RangeSet exclRanges = owner.exclusion.getExclusionRanges();
        // Both builders shift by half the sum of the offsets, which is 0 for a symmetric fan with
        // offsets -0.5 and 0.5.
        final ShiftedLineStripBuilder lB = new ShiftedLineStripBuilder(LineStripBuilders.coalescing(leftPath),
                (rightOffset + leftOffset) * pixelScale / 2);
        final ShiftedLineStripBuilder rB = new ShiftedLineStripBuilder(LineStripBuilders.coalescing(rightPath),
                (rightOffset + leftOffset) * pixelScale / 2);
        // Excluded pings go to the second path
        builder.buildCompositePath(i -> exclRanges.contains(i) ? rB : lB);
    }

    private float pixelScale(DataFileSet dfs)
    {
        if (dfs.isEmpty())
        {
            return 0f;
        }
        float dataRange = dfs.getPing(dfs.getTotalRange().begin()).getPingData().getDataRange();
        return (float) owner.getMapModule().getPixelsPerMeter() * dataRange;
    }

    private float leftOffset(BeamAngles firstAngles)
    {
        // BeamAngles gives radians while the setting is in degrees, so the test is done in
        // degrees. If the rotated fan straddles 90°, the sine peaks inside it and the offset is
        // the full -1.
        if (owner.angleSetting.angle.getFloatValue() + Math.toDegrees(firstAngles.getStartAngle()) < 90 &&
                owner.angleSetting.angle.getFloatValue() + Math.toDegrees(firstAngles.getEndAngle()) >= 90)
        {
            return -1;
        }

        // Otherwise the extreme lies at a fan edge. With setting 0 and edges -30° and 30°, the
        // sines are -0.5 and 0.5, the largest is 0.5, and the offset is -0.5; the 0 keeps the
        // offset from turning positive.
        return (float) -Max.of(0.0, Math.sin(Math.toRadians(owner.angleSetting.angle.getFloatValue()) + firstAngles.getStartAngle()),
                Math.sin(Math.toRadians(owner.angleSetting.angle.getFloatValue()) + firstAngles.getEndAngle()));
    }

    private float rightOffset(BeamAngles firstAngles)
    {
        // The same test mirrored at 270°, where -sin peaks, gives the full offset 1.
        if (owner.angleSetting.angle.getFloatValue() + Math.toDegrees(firstAngles.getStartAngle()) < 270 &&
                owner.angleSetting.angle.getFloatValue() + Math.toDegrees(firstAngles.getEndAngle()) >= 270)
        {
            return 1;
        }

        // For edges -30° and 30° with setting 0, the negated sines are 0.5 and -0.5, so the offset
        // is 0.5.
        return (float) Max.of(0.0, -Math.sin(Math.toRadians(owner.angleSetting.angle.getFloatValue()) + firstAngles.getStartAngle()),
                -Math.sin(Math.toRadians(owner.angleSetting.angle.getFloatValue()) + firstAngles.getEndAngle()));
    }

    private static BeamAngles firstBeamAngles(DataFileSet dfs)
    {
        if (dfs.isEmpty())
        {
            // An empty set has no first ping to take angles from.
            return BeamAngles.NONE;
        }
        return BeamAngles.of(dfs.getPing(dfs.getTotalRange().begin()));
    }

    @Override
    public void draw(Graphics2D g)
    {
        g.setColor(Color.BLUE);
        g.setStroke(GuiUtils.STROKE_2);
        g.draw(mainPath);
        // The side paths are drawn half-transparent over the main line: blue for the left path and
        // grey for the right.
        g.setColor(new Color(0, 0, 230, 128));
        g.setStroke(stroke);
        g.draw(leftPath);
        g.setColor(new Color(153, 153, 153, 128));
        g.setStroke(stroke);
        g.draw(rightPath);
    }

    @Override
    public boolean intersects(Rectangle2D cursorRect)
    {
        // Only the thin main line counts for hover, not the wide side paths.
        return GuiUtils.intersects(mainPath, cursorRect);
    }
}

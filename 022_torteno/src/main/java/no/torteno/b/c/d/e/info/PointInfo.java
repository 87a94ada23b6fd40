/*
 * Builds the HTML hover text for a point in an OmniTool's scene: range along the tilted beam,
 * horizontal distance, depth, and the cell's beam, sample and value. It adds the nearest target
 * and, for a school under the point, its ids, ping count and a nested table of mean value, area
 * and depth. The nested table gives these for the whole school and for the current ping. The
 * tool's visible bounds, when present, are reported as a selection rectangle in metres. Missing
 * data leaves rows null rather than ending the description.
 */
package no.torteno.b.c.d.e.info;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import no.torteno.profos.model.Ping;
import no.torteno.profos.model.Cell;
import no.torteno.profos.model.TargetInfo;
import no.torteno.grid.transform.ProfileUtils;
import no.torteno.school.view.SchoolTools;
import no.torteno.school.School;
import no.torteno.aspect.PerPingList;
import no.torteno.aspect.area.AreaAllPingsAspect;
import no.torteno.aspect.area.AreaPerPingAspect;
import no.torteno.aspect.center.CenterPerPingAspect;
import no.torteno.aspect.center.DepthAllPingsAspect;
import no.torteno.school.stats.SecondValueBuilder;
import no.torteno.school.stats.SvValueBuilder;
import no.torteno.omni.node.shape.OmniScene;
import no.torteno.tools.MathUtils;
import no.torteno.tools.swing.HtmlTableBuilder;

import org.jspecify.annotations.Nullable;

final class PointInfo {

    private final OmniTool tool;

    PointInfo(OmniTool tool) {
        this.tool = tool;
    }

    @Nullable String describe(Point eventPosition) {
        OmniScene scene = tool.getScene();
        // No description is built without a current ping; the caller gets null.
        if (scene.getCurrentPing() == null) {
            return null;
        }

        String range = null;
        String beamIndex = null;
        String sampleIndex = null;
        String value = null;
        String schoolId = null;
        String schoolMatchingId = null;
        String target = null;
        String schoolPingCount = null;
        String meanPerPing = null;
        String meanPerSchool = null;
        String areaPerPing = null;
        String areaPerSchool = null;
        String depthPerPing = null;
        String depthPerSchool = null;

        Ping ping = scene.getCurrentPingNode();
        Point2D pixel = scene.screenToPing(eventPosition);
        // Horizontal is the straight distance from the ping origin over both coordinates; for
        // example, (6, 8) gives 10.0, and a tilt of 60 degrees turns that into a range of 20.0.
        // With no ping node, depth becomes NaN and range stays null.
        double horizontalDistance = Math.hypot(pixel.getX(), pixel.getY());
        double depth = ping != null ? ProfileUtils.depthAt(pixel, ping, scene.getTransducerSettings()) : Double.NaN;
        School school = null;
        if (ping != null) {
            // Range is that distance along the tilted beam (the sample data's gain holds the tilt);
            // with a tilt of 60 degrees the point above reads 100.0.
            range = MathUtils.format("%.1f", horizontalDistance / Math.cos(Math.toRadians(ping.getSample().getGain())));
            // The scene finds the cell from the screen position. A point outside every cell leaves
            // beam, sample, value and school null.
            Cell sample = scene.cellAt(eventPosition);
            if (sample != null) {
                int beam = sample.getBeam();
                int sampleNumber = sample.getSample();
                float sampleValue = ping.getFrame().getFrameGrid().getValueAt(sample);
                school = tool.getData().findSchool(ping.getEntry(), sample);
                beamIndex = String.valueOf(beam);
                sampleIndex = String.valueOf(sampleNumber);
                value = MathUtils.format("%.1f", sampleValue);
            }
        }

        // A school is only found inside the ping branch above, so ping is non-null here when the
        // per-ping entry is looked up.
        if (school != null) {
            schoolId = Integer.toString(school.getId());
            schoolMatchingId = SchoolTools.formatSchoolId(school);
            schoolPingCount = Integer.toString(school.getMask().getMasks().size());
            // Whole-school figures come from the school's own aspects, and per-ping figures from
            // its aspect entry for this ping's data entry. A school with no entry for this ping
            // fills only the per-school column.
            meanPerSchool = MathUtils.format("%.1f", school.getAspect(SvValueBuilder.class).getSv());
            areaPerSchool = MathUtils.format("%.1f", school.getAspect(AreaAllPingsAspect.class).getArea());
            depthPerSchool = MathUtils.format("%.1f", school.getAspect(DepthAllPingsAspect.class).getMeanDepth());

            PerPingList perPing = school.getAspectEntry(ping.getEntry());
            if (perPing != null) {
                meanPerPing = MathUtils.format("%.1f", perPing.findAspect(SecondValueBuilder.class).getSv());
                areaPerPing = MathUtils.format("%.1f", perPing.findAspect(AreaPerPingAspect.class).getArea());
                depthPerPing = MathUtils.format("%.1f", perPing.findAspect(CenterPerPingAspect.class).getDepth());
            }
        }

        TargetInfo targetSample = SchoolTools.findNearestSample(eventPosition, scene);
        if (targetSample != null) {
            target = targetSample.getName() + " (" + targetSample.getId() + ")";
        }

        // When no school is under the point, the nested table's header cells get the unavailable
        // class, since its data columns are then empty.
        String td = school != null ? "<td>" : "<td class=unavailable>";

        HtmlTableBuilder html = new HtmlTableBuilder();
        Rectangle2D selection = tool.getVisibleBounds();
        if (selection != null) {
            // Sides are scaled by the scene zoom, so a 40 by 30 rectangle at zoom 0.25 reads 10 m
            // and 7.5 m with a diagonal of 12.5 m.
            float meterPerPixel = tool.getScene().getZoom();
            double width = selection.getWidth() * meterPerPixel;
            double height = selection.getHeight() * meterPerPixel;
            String format = MathUtils.tickPattern(meterPerPixel);

            html.header("Selection rectangle:")
                    .row(" - Left/Right [m]", MathUtils.format(format, width))
                    .row(" - Up/Down [m]", MathUtils.format(format, height))
                    .row(" - Diagonal [m]", MathUtils.format(format, Math.hypot(width, height)))
                    .separator();
        }

        // The raw fragments open a bordered table inside a row spanning both columns, the
        // three-value rows fill it, and the last fragment closes it, so they must stay in this
        // order.
        return html
                .row("Range", range)
                .row("Horizontal", MathUtils.format("%.1f", horizontalDistance))
                .row("Depth", MathUtils.format("%.1f", depth))
                .row("Beam", beamIndex)
                .row("Sample", sampleIndex)
                .row(tool.getPlayback().getLoader().getEchoType().getValue().toString(), value)
                .row("Target", target)
                .row("School id", schoolId)
                .row("School matching id", schoolMatchingId)
                .row("School ping count", schoolPingCount)
                .raw("<tr><td colspan=2><table border=1>")
                .raw("<tr>" + td + "Parameter</td>" + td + "Per school</td>" + td + "Per ping</td></tr>")
                .row("Mean value", meanPerSchool, meanPerPing)
                .row("Area", areaPerSchool, areaPerPing)
                .row("Depth", depthPerSchool, depthPerPing)
                .raw("</table></td></tr>")
                .build();
    }
}

/*
 * Builds the HTML tooltip for a mouse point on the omni chart. The point is converted to a chart
 * position that gives range and depth. The sample under the cursor supplies beam, sample index and
 * value, and the school containing that sample supplies the per-school and per-ping figures. The
 * nearest flag fills the target row. A selection-rectangle section comes first when a rectangle is
 * set, and values left null are passed to the table builder as they are.
 */
package no.torteno.omni.display;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import no.torteno.profos.data.sample.AttributeValue;
import no.torteno.profos.data.sample.Flag;
import no.torteno.profos.data.sample.PingSample;
import no.torteno.school.visualizer.SchoolHelper;
import no.torteno.b.omni.nodes.OmniView;
import no.torteno.school.School;
import no.torteno.profos.school.aspect.SpeciesEntry;
import no.torteno.profos.school.aspect.area.PingArea;
import no.torteno.profos.school.aspect.area.SchoolArea;
import no.torteno.profos.school.aspect.depth.PingDepth;
import no.torteno.profos.school.aspect.depth.SchoolDepth;
import no.torteno.profos.school.aspect.mean.PingMean;
import no.torteno.profos.school.aspect.mean.SchoolMean;
import no.torteno.tools.Util;
import no.torteno.tools.swing.HtmlTableBuilder;

import org.jetbrains.annotations.Nullable;

class TooltipTextBuilder
{
    private final OmniPingView plugin;

    TooltipTextBuilder(OmniPingView plugin)
    {
        this.plugin = plugin;
    }

    @Nullable
    String buildTooltip(Point mouse)
    {
        OmniView chart = plugin.getChart();

        // With no chart data the method returns null before any lookups are made.
        if (chart.getData() == null) {
            return null;
        }

        String beam = null;
        String bin = null;
        String sv = null;
        String schoolId = null;
        String schoolIdMatching = null;
        String targetInfo = null;
        String schoolPings = null;
        String pingSA = null;
        String schoolSA = null;
        String pingArea = null;
        String schoolArea = null;
        String pingDepth = null;
        String schoolDepth = null;

        PingSample sample = chart.getPingSample();
        Point2D rt = chart.toPosition(mouse);
        // Range is the straight-line distance of the chart position from the origin; for example,
        // position (3, 4) gives a range of 5.
        double range = Util.hypot(rt.getX(), rt.getY());
        double depth = chart.getDepth(rt);
        School school = null;

        // Beam, sample, value and school stay null when there is no ping sample or no sample lies
        // under the cursor.
        if ( sample != null ) {
            AttributeValue av = chart.getSampleAt(mouse);
            if (av != null) {
                int beamIndex = av.getBeam();
                int binIndex = av.getSample();
                float value = sample.getBeams().getValues().get(av);

                // The school lookup uses the ping id together with the beam and sample position
                // under the cursor.
                school = plugin.getSchools().findSchool(sample.getId(), av);
                beam = String.valueOf(beamIndex);
                bin = String.valueOf(binIndex);
                sv = Util.format("%.1f", value);
            }
        }

        if ( school != null ) {
            schoolId = Integer.toString(school.getNumber());
            schoolIdMatching = SchoolHelper.formatSchoolNumber(school);
            schoolPings = Integer.toString(school.getMask().getPings().size());
            schoolSA = Util.format("%.1f", school.getAspect(SchoolMean.class).getValue());
            schoolArea = Util.format("%.1f", school.getAspect(SchoolArea.class).getValue());
            schoolDepth = Util.format("%.1f", school.getAspect(SchoolDepth.class).getValue());

            // sample cannot be null here, because school is only set inside the sample branch.
            SpeciesEntry entry = school.getSpeciesEntry(sample.getId());

            // Per-ping figures exist only when the school has a species entry for this ping;
            // otherwise the Per ping column stays null.
            if ( entry != null ) {
                pingSA = Util.format("%.1f", ((PingMean)entry.getAspect(PingMean.class)).getValue());
                pingArea = Util.format("%.1f", ((PingArea)entry.getAspect(PingArea.class)).getValue());
                pingDepth = Util.format("%.1f", ((PingDepth)entry.getAspect(PingDepth.class)).getMeanValue());
            }
        }

        Flag flag = SchoolHelper.findNearestSchool(mouse, chart);

        if ( flag != null ) {
            targetInfo = flag.getName() + " (" + flag.getId() + ")";
        }

        // The header cells of the nested table get the unavailable class when there is no school
        // under the cursor.
        String bg = school != null ? "<td>" : "<td class=unavailable>";
        HtmlTableBuilder builder = new HtmlTableBuilder();

        Rectangle2D rect = plugin.getSelectionRect();

        if (rect != null) {
            float scale = plugin.getChart().getScale();
            // The rectangle sides are scaled by the chart scale into metres. For example, a 100 by
            // 50 rectangle at scale 0.2 gives 20 m by 10 m, and a diagonal of about 22.4 m.
            double w = rect.getWidth() * scale, h = rect.getHeight() * scale;
            String format = Util.formatFor(scale);

            builder.heading("Selection rectangle:")
                    .row(" - Left/Right [m]", Util.format(format, w))
                    .row(" - Up/Down [m]", Util.format(format, h))
                    .row(" - Diagonal [m]", Util.format(format, Util.hypot(w, h))).separator();
        }

        // The value row is labelled with the current beam data type. The three-column table of
        // parameter, per school and per ping is written as raw nested HTML around the builder
        // rows.
        return builder.row("Range", Util.format("%.1f", range))
                .row("Depth", Util.format("%.1f", depth))
                .row("Beam", beam)
                .row("Sample", bin)
                .row(plugin.getSettings().getCollection().beamDataType().get().toString(), sv)
                .row("Target", targetInfo)
                .row("School id", schoolId)
                .row("School matching id", schoolIdMatching)
                .row("School ping count", schoolPings)
                .html("<tr><td colspan=2><table border=1>")
                .html("<tr>" + bg + "Parameter</td>" + bg + "Per school</td>" + bg + "Per ping</td></tr>")
                .row("Mean value", schoolSA, pingSA)
                .row("Area", schoolArea, pingArea)
                .row("Depth", schoolDepth, pingDepth)
                .html("</table></td></tr>")
                .build();
    }
}

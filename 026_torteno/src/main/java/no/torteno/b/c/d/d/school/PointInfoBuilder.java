/*
 * Builds the hover tooltip for a screen point in the school view. It maps the point to data
 * coordinates and derives range and depth from it. It then looks up the attribute value under the
 * cursor to get beam, sample, density and the enclosing school, finds the nearest flagged target,
 * and adds the size of any selection rectangle. Values that cannot be found stay null and are
 * still passed as rows.
 */
package no.torteno.b.c.d.d.school;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import no.torteno.profos.data.ping.AttributeValue;
import no.torteno.profos.data.ping.Flag;
import no.torteno.profos.data.ping.PingSample;
import no.torteno.profos.data.ping.lookup.AttributeLookup;
import no.torteno.school.visualizer.SchoolHelper;
import no.torteno.b.vertical.nodes.VerticalView;
import no.torteno.school.School;
import no.torteno.tools.Utils;
import no.torteno.tools.swing.TooltipBuilder;

import org.jetbrains.annotations.Nullable;

class PointInfoBuilder {

    private final SchoolView school;

    PointInfoBuilder(final SchoolView school) {
        this.school = school;
    }

    @Nullable
    String buildTooltip(final Point pt) {
        final VerticalView nodeManager = school.getLayerManager();
        // Without a current sample there is nothing to describe, so no tooltip is produced.
        if (nodeManager.getCurrentSample() == null) {
            return null;
        }

        // Each value is set only when its lookup below succeeds.
        String beam = null, sample = null, density = null, target = null, schoolId = null, schoolMatch = null, schoolPingCount = null;

        final PingSample ping = nodeManager.getPing();
        final Point2D pos = nodeManager.screenToData(pt);
        // Range is the straight-line distance of the data point from the origin, e.g. x=3, y=4
        // gives 5.0.
        final double range = Utils.hypot(pos.getX(), pos.getY());
        final double depth = nodeManager.valueAt(pos);

        final AttributeLookup lookup = nodeManager.getAttributes();
        School selectedSchool = null;
        if (ping != null && lookup != null) {
            final AttributeValue value = lookup.getValueAt(pos);
            if (value != null) {
                beam = String.valueOf(value.getBeam());
                sample = String.valueOf(value.getSample());
                // Density is the attribute value converted through the ping's attribute scale and
                // shown with one decimal.
                density = Utils.format("%.1f", ping.getAttributes().getScale().valueOf(value));

                // find enclosing school volume, if any...
                selectedSchool = school.getSchools().findSchool(ping.getAttribute(), value);
            }
        }
        // The school rows are filled only when the value lies inside a school; the ping count is
        // the number of pings in that school's mask.
        if (selectedSchool != null) {
            schoolId = Integer.toString(selectedSchool.getNumber());
            schoolMatch = SchoolHelper.formatSchoolNumber(selectedSchool);
            schoolPingCount = Integer.toString(selectedSchool.getMask().getPings().size());
        }

        // target at the cursor position, if any...
        final Flag nearestTarget = SchoolHelper.findNearestSchool(pt, nodeManager);
        if (nearestTarget != null) {
            target = nearestTarget.getName() + " (" + nearestTarget.getId() + ")";
        }
        final TooltipBuilder tip = new TooltipBuilder();
        final Rectangle2D r = school.getSelectionRect();
        // The rectangle's size is multiplied by the current zoom, e.g. 10 by 20 at zoom 0.5 gives
        // 5 and 10 with a diagonal of about 11.2. The format string for these rows is chosen from
        // the zoom.
        if (r != null) {
            final float zoom = school.getLayerManager().getZoom();
            final double w = r.getWidth() * zoom;
            final double h = r.getHeight() * zoom;
            final String dist = Utils.distanceFormat(zoom);
            tip
                    .heading("Selection rectangle:")
                    .row(" - Left/Right [m]", Utils.format(dist, w))
                    .row(" - Up/Down [m]", Utils.format(dist, h))
                    .row(" - Diagonal [m]", Utils.format(dist, Utils.hypot(w, h)))
                    .separator();
        }

        // The density row is labelled with the text of the currently selected collection value.
        return tip
                .row("Range", Utils.format("%.1f", range))
                .row("Depth", Utils.format("%.1f", depth))
                .row("Beam", beam)
                .row("Sample", sample)
                .row(school.getSettings().getCollection().getValues().getSelected().toString(), density)
                .row("Target", target)
                .row("School id", schoolId)
                .row("School matching id", schoolMatch)
                .row("School ping count", schoolPingCount)
                .build();
    }
}

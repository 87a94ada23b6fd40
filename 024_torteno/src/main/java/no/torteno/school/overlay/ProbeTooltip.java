/*
 * Builds the hover tooltip for the school overlay from a mouse position. The position is mapped to
 * map coordinates, which give range, horizontal offset and depth. If a sample and grid mapper
 * exist, it is mapped to a beam/sample cell, which gives the data value and any school at that
 * cell. The nearest target ping and any active selection rectangle are added. All of it is written
 * as labelled rows in a table tooltip.
 */
package no.torteno.school.overlay;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import no.torteno.profos.data.ping.PolarPoint;
import no.torteno.profos.data.ping.ProfilePoint;
import no.torteno.profos.data.ping.Sample;
import no.torteno.profos.data.ping.polar.PolarGridMapper;
import no.torteno.school.items.SchoolUtils;
import no.torteno.vertical.nodes.VerticalViewNode;
import no.torteno.profos.model.PingEntity;
import no.torteno.tools.Utils;
import no.torteno.tools.math.MathUtils;
import no.torteno.tools.swing.TableToolTipBuilder;

import org.jspecify.annotations.Nullable;

final class ProbeTooltip {

    /**
     * Source of the view, model, settings and selection rectangle used for each tooltip.
     */
    private final SchoolOverlay layer;

    /**
     * Constructs the tooltip builder.
     *
     * @param layer The main overlay layer
     */
    ProbeTooltip(SchoolOverlay layer) {
        this.layer = layer;
    }

    /**
     * Create a tooltip representing the data point at the given position.
     *
     * @param point The position in java coordinates
     * @return The full tooltip or null if no useful tooltip can be created
     */
    @Nullable final String buildTooltip(Point point) {
        VerticalViewNode node = this.layer.getView();
        // Without a source the view has nothing to describe, so no tooltip is shown.
        if (node.getSource() == null) {
            return null;
        }
        // These stay null when no cell, school or target is found, and are passed as null row
        // values.
        String beamString = null;
        String sampleString = null;
        String valueString = null;
        PolarPoint closestPing;
        String schoolId = null;
        String schoolMatchingId = null;
        String closestPingString = null;
        String schoolPingCount = null;

        // Get pointed value
        Sample sample = node.getSample();
        Point2D cell = node.javaToMap(point);
        // Slant range from the origin; a cell at x 3, y 4 gives range 5.0.
        double range = MathUtils.hypot(cell.getX(), cell.getY());
        // Horizontal distance ignores side, so x -3 and x 3 both give 3.0.
        double horizontal = Math.abs(cell.getX());
        double depth = node.getDepth(cell);

        PolarGridMapper distance = node.getGridMapper();
        PingEntity hoveredSchool = null;
        // Cell lookup needs both the current sample and a grid mapper; otherwise beam, sample,
        // value and school remain null.
        if (sample != null && distance != null) {
            ProfilePoint p = distance.getCell(cell);
            // A null cell means the pointer lies outside the sampled grid.
            if (p != null) {
                int beam = p.getBeamIndex();
                int beamSample = p.getSampleIndex();
                float value = sample.getData().getValues().getValue(p);
                // The school is looked up on the sample's own ping, so only a school present at
                // that cell is reported.
                hoveredSchool = this.layer.getModel().findSchool(sample.getPingId(), p);
                beamString = String.valueOf(beam);
                sampleString = String.valueOf(beamSample);
                valueString = Utils.format("%.1f", value);
            }
        }

        // Get school pings
        if (hoveredSchool != null) {
            schoolId = Integer.toString(hoveredSchool.getId());
            schoolMatchingId = SchoolUtils.getSchoolLabel(hoveredSchool);
            // The ping count is the number of grids the school holds.
            schoolPingCount = Integer.toString(hoveredSchool.getGrids().asMap().size());
        }

        // Determine pointed ping
        closestPing = SchoolUtils.findNearestPing(point, node);
        if (closestPing != null) {
            // The target appears as its label followed by its id in parentheses.
            closestPingString = closestPing.getLabel() + " (" + closestPing.getId() + ")";
        }

        // Rows are appended in order, so any selection block appears above the position rows.
        TableToolTipBuilder tooltip = new TableToolTipBuilder();

        // Selection rectangle info
        Rectangle2D selectionRect = this.layer.getSelectionRectangle();
        if (selectionRect != null) {
            // Convert the Rectangle2D to readable info.
            // Example left/right 12 m, up/down 34 m, diagonal 42 m
            float scale = this.layer.getView().getPixelSize();
            // Width and height are in pixels and are converted to metres with the pixel size; 100
            // by 50 pixels at 0.2 gives 20 by 10 and a diagonal of about 22.4.
            double width = selectionRect.getWidth() * scale;
            double height = selectionRect.getHeight() * scale;
            // The number of decimals follows the pixel size, so finer zoom shows more precision.
            String format = Utils.getPrecisionString(scale);

            tooltip
                .addLine("Selection rectangle:")
                .addRow(" - Left/Right [m]", Utils.format(format, width))
                .addRow(" - Up/Down [m]", Utils.format(format, height))
                .addRow(" - Diagonal [m]", Utils.format(format, MathUtils.hypot(width, height)))
                .addVerticalSpace();
        }

        // Build the tooltip
        return tooltip.addRow("Range", Utils.format("%.1f", range))
                .addRow("Horizontal", Utils.format("%.1f", horizontal))
                .addRow("Depth", Utils.format("%.1f", depth))
                .addRow("Beam", beamString)
                .addRow("Sample", sampleString)
                .addRow(this.layer.getSettings().getDisplay().getValueParameter().getValue().toString(), valueString)
                .addRow("Target", closestPingString)
                .addRow("School id", schoolId)
                .addRow("School matching id", schoolMatchingId)
                .addRow("School ping count", schoolPingCount)
                .build();
    }

}

/*
 * Builds the HTML hover text for a point on the vertical map. It converts the screen point to ping
 * coordinates and reports range, horizontal distance and depth. When the point falls in a cell of
 * the current ping, it adds that cell's beam, sample and value and the school owning it. The
 * nearest target sample is added too, and, when the editor holds a selection rectangle, that
 * rectangle's size in metres.
 */
package no.torteno.b.c.d.e.editor;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import no.torteno.profos.model.Ping;
import no.torteno.profos.model.Cell;
import no.torteno.profos.model.TargetInfo;
import no.torteno.school.view.SchoolTools;
import no.torteno.school.School;
import no.torteno.vertical.overlay.VerticalView;
import no.torteno.tools.MathUtils;
import no.torteno.tools.swing.HtmlTableBuilder;

import org.jspecify.annotations.Nullable;

final class SchoolPointInfo {

    private final SchoolEditor editor;

    SchoolPointInfo(SchoolEditor editor) {
        this.editor = editor;
    }

    @Nullable String describe(Point eventPosition) {
        VerticalView view = editor.getMap();
        // No description is built without a current ping; the caller gets null.
        if (view.getCurrentPing() == null) {
            return null;
        }

        String beamIndex = null;
        String sampleIndex = null;
        String value = null;
        String schoolId = null;
        String schoolMatchingId = null;
        String target = null;
        String schoolPingCount = null;

        Ping ping = view.getCurrentPingNode();
        Point2D pixel = view.screenToPing(eventPosition);
        // Range is the straight distance from the ping origin and horizontal is the absolute x.
        // For example, a point at (30, -40) gives range 50.0 and horizontal 30.0.
        double range = Math.hypot(pixel.getX(), pixel.getY());
        double horizontalDistance = Math.abs(pixel.getX());
        double depth = VerticalView.depthAt(pixel, view.getTransducerSettings());

        School school = null;
        // The cell lookup needs both a ping node and its geometry. If either is missing, or the
        // point lies outside every cell, the beam, sample, value and school rows stay null.
        if (ping != null && view.getPingGeometry() != null) {
            Cell cell = view.getPingGeometry().toCell(pixel);
            if (cell != null) {
                int beam = cell.getBeam();
                int sample = cell.getSample();
                float sampleValue = ping.getFrame().getFrameGrid().getValueAt(cell);
                school = editor.getData().findSchool(ping.getEntry(), cell);
                beamIndex = String.valueOf(beam);
                sampleIndex = String.valueOf(sample);
                value = MathUtils.format("%.1f", sampleValue);
            }
        }

        if (school != null) {
            schoolId = Integer.toString(school.getId());
            schoolMatchingId = SchoolTools.formatSchoolId(school);
            // The ping count is the number of masks stored in the school's mask.
            schoolPingCount = Integer.toString(school.getMask().getMasks().size());
        }

        TargetInfo targetSample = SchoolTools.findNearestSample(eventPosition, view);
        if (targetSample != null) {
            target = targetSample.getName() + " (" + targetSample.getId() + ")";
        }

        HtmlTableBuilder html = new HtmlTableBuilder();
        Rectangle2D selection = editor.getSelection();
        if (selection != null) {
            // Selection sides are scaled by the zoom, so a 200 by 100 rectangle at zoom 0.5 shows
            // 100 m and 50 m with a diagonal near 111.8 m. tickPattern picks the number format
            // from the same zoom.
            float meterPerPixel = editor.getMap().getZoom();
            double width = selection.getWidth() * meterPerPixel;
            double height = selection.getHeight() * meterPerPixel;
            String format = MathUtils.tickPattern(meterPerPixel);
            html.header("Selection rectangle:")
                    .row(" - Left/Right [m]", MathUtils.format(format, width))
                    .row(" - Up/Down [m]", MathUtils.format(format, height))
                    .row(" - Diagonal [m]", MathUtils.format(format, Math.hypot(width, height)))
                    .separator();
        }

        // The value row is labelled with the name of the echo type the loader currently uses.
        return html
                .row("Range", MathUtils.format("%.1f", range))
                .row("Horizontal", MathUtils.format("%.1f", horizontalDistance))
                .row("Depth", MathUtils.format("%.1f", depth))
                .row("Beam", beamIndex)
                .row("Sample", sampleIndex)
                .row(editor.getPlayback().getLoader().getEchoType().getValue().toString(), value)
                .row("Target", target)
                .row("School id", schoolId)
                .row("School matching id", schoolMatchingId)
                .row("School ping count", schoolPingCount)
                .build();
    }
}

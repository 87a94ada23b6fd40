/*
 * Builds the hover tooltip text for the ping view from the sample selector's current ping and the
 * mouse point. PingTool turns the point into a position. That position then gives a sample-frame
 * depth and a channel/sample hit, whose Sv value is read. An active drag selection adds the
 * rectangle's size in metres.
 */
package no.torteno.prombe.lsss.ping;

import java.awt.Point;
import java.util.Date;

import no.torteno.korona.data.echo.Ping;
import no.torteno.korona.data.echo.raw.channel.ChannelData;
import no.torteno.prombe.lsss.engine.grow.PingPoint;
import no.torteno.prombe.lsss.engine.context.Transform;
import no.torteno.tools.Formats;
import no.torteno.tools.graphics.SelectionTracker;
import no.torteno.tools.math.geom.Vector3;
import no.torteno.tools.swing.InfoTable;

class PingInfoFormatter {

    private final PingTool tool;

    PingInfoFormatter(PingTool tool) {
        this.tool = tool;
    }

    /**
     * Returns a fixed message when no ping is selected. Otherwise, any field that can't be
     * resolved stays null when it is passed to the table.
     */
    String buildInfoText(Point p) {
        Ping ping = tool.getEngine().getSampleSelector().getSelected();
        if (ping == null) {
            return "No ping selected";
        }
        PingPoint psp = tool.findPingAt(p);
        String nchannel = null;
        String nsample = null;
        String depth = null;
        String sv = null;
        Vector3 pos = tool.pointToPosition(p);
        Vector3 el = Transform.toSampleFrame(ping, pos);
        if (el != null) {
            // Depth is the negated sample-frame z, so a z of -12.3 shows as 12.30.
            depth = Formats.format("%.2f", -el.z);
        }
        if (psp != null) {
            nchannel = Integer.toString(psp.channel());
            nsample = Integer.toString(psp.sampleIndex());
            ChannelData gs = ping.getChannel(psp.channel());
            if (gs != null) {
                float[] values = gs.getSv();
                // The Sv array is indexed directly by the hit's sample index.
                sv = Formats.format("%.3f", Float.valueOf(values[psp.sampleIndex()]));
            }
        }
        final InfoTable show = new InfoTable()
                .addTitle(new Date(ping.getTime()).toString())
                .addSpacer();
        SelectionTracker msf = tool.getMouseHandler();
        if (msf.getStart() != null && msf.getEnd() != null) {
            // Both drag corners are mapped to positions, and the absolute difference gives the
            // rectangle's extent in x and y, plus its diagonal.
            final Vector3 cross = tool.pointToPosition(msf.getStart())
                    .subtract(tool.pointToPosition(msf.getEnd()))
                    .abs();
            show.addTitle("Selection rectangle:");
            show.addRow(" - Athwart [m]", Formats.format("%.2f", cross.x));
            show.addRow(" - Vertical [m]", Formats.format("%.2f", cross.y));
            show.addRow(" - Diagonal [m]", Formats.format("%.2f", cross.length()));
            show.addSpacer();
        }
        return show.addRow("Channel", nchannel)
                .addRow("Sample", nsample)
                .addRow("Range [m]", Formats.format("%.2f", pos.length()))
                .addRow("Depth [m]", depth)
                .addRow("Sv [dB]", sv)
                .build();
    }

}

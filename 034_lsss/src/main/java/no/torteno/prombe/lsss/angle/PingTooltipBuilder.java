/*
 * Builds the HTML tooltip text for a canvas point over the current ping. It resolves the point
 * into a ping point and local depth through PingDisplay, then reads the Sv value of that sample
 * from the channel data. An active selection rectangle adds its athwart, vertical and diagonal
 * size, taken from the difference of its two corners in view coordinates.
 */
package no.torteno.prombe.lsss.angle;

import java.awt.Point;
import java.util.Date;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.prombe.lsss.engine.core.EngineGeometry;
import no.torteno.prombe.lsss.engine.grow.PingPoint;
import no.torteno.tools.MathUtils;
import no.torteno.tools.graphics.Selection;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.swing.HtmlTableBuilder;

final class PingTooltipBuilder {
  private final PingDisplay owner;

  PingTooltipBuilder(PingDisplay owner) {
    this.owner = owner;
  }

  String buildTooltip(Point p) {
    Ping ping = owner.getEngine()
        .getPingTracker()
        .getCurrent();

    if (ping == null) {
      return "No ping selected";
    }
    PingPoint selection = owner.findSchoolAt(p);
    String channel = null;

    if (selection != null) {
      // Channel and sample stay null when no ping point lies under the cursor.
      channel = Integer.toString(selection.channel());
    }
    String sample = null;
    String depthText = null;

    Vector3 pointCoordinates = owner.pointToCoordinates(p);
    Vector3 localCoord = EngineGeometry.localPointAt(
        ping,
        pointCoordinates);

    if (localCoord != null) {
      // Depth is the negated local z, the same rule the shared cursor uses.
      float depth = -localCoord.z;

      depthText = MathUtils.format(
          "%.2f",
          depth);
    }
    String sv = null;

    if (selection != null) {
      sample = Integer.toString(selection.sampleIndex());

      ChannelData channelData = ping.getChannel(selection.channel());

      if (channelData != null) {
        float[] k = channelData.getDecibelValues();

        // Sv is the decibel value at the hit sample index, formatted to three decimals.
        sv = MathUtils.format("%.3f", k[selection.sampleIndex()]);
      }
    }
    HtmlTableBuilder tooltip = new HtmlTableBuilder()
        .row(Date.from(ping.getTime()).toString())
        .separator();
    Selection selectionRect = owner.getMouseHandler().getSelection();

    if (selectionRect != null) {
      Vector3 corner1 = owner.pointToCoordinates(selectionRect.getStart());
      Vector3 corner2 = owner.pointToCoordinates(selectionRect.getEnd());
      // Absolute per-axis difference, so corner order does not matter: corners (2,5) and (5,1)
      // give 3 and 4, and a diagonal of 5.
      Vector3 diff = corner1.subtract(corner2).abs();

      tooltip
          .row("Selection rectangle:")
          .row(" - Athwart [m]", MathUtils.format("%.2f", diff.x))
          .row(" - Vertical [m]", MathUtils.format("%.2f", diff.y))
          .row(" - Diagonal [m]", MathUtils.format("%.2f", diff.length()))
          .separator();
    }
    return tooltip
        .row("Channel", channel)
        .row("Sample", sample)
        .row("Range [m]", MathUtils.format("%.2f", pointCoordinates.length()))
        .row("Depth [m]", depthText)
        .row("Sv [dB]", sv)
        .build();
  }
}

/*
 * Static helpers over a school's parameter results and a ping's selected samples, with no shared
 * state. buildTooltip walks the serializer's all-ping groups and, when the given ping has values,
 * its per-ping groups, turning each field's JSON into escaped two-column HTML rows. sectorArea and
 * coverageMetric walk each beam's flattened run boundaries against the ping's channel ranges to
 * give an area and an outline length. beamCorners rotates a box's half extents around its center
 * and offsets the corners from the school's location.
 */
package no.torteno.prombe.lsss.engine.schools;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.html.HtmlEscapers;

import java.awt.geom.Point2D;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.prombe.lsss.engine.parameter.ParameterGroup;
import no.torteno.prombe.lsss.engine.parameter.ParameterSerializer;
import no.torteno.prombe.lsss.engine.parameter.ParameterValues;
import no.torteno.prombe.lsss.engine.parameter.SampleValue;
import no.torteno.prombe.beams.SectorGrid;
import no.torteno.tools.MathUtils;
import no.torteno.tools.geo.GeoMath;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.math.geometry.Vector2;
import no.torteno.tools.param.Unit;

import org.jetbrains.annotations.Nullable;

/**
 * Helpers for schools and selected samples: tooltip rendering, sector area, outline
 * length and box corners.
 */
public final class PingCalculator {

    private PingCalculator() {
    }

    /**
     * Builds the HTML parameter table shown as a school tooltip.
     */
    public static String buildTooltip(School school, @Nullable PingIndex ping,
                                      ParameterSerializer serializer) {
        var results = school.getParameterResult();
        var allPingValues = results.values;
        // A null ping, or one with no per-ping results, leaves pingValues null, so the tooltip
        // shows only the all-ping section.
        var pingValues = ping == null ? null : results.pingValues.get(ping);
        var tooltip = new StringBuilder();
        tooltip.append("<html><table cellpadding=0 cellspacing=0><tr><td>All pings:</td></tr>");
        appendRows(tooltip, serializer.getAllPingGroups(), allPingValues);

        if (pingValues != null) {
            tooltip.append("<tr><td style='margin-top: 5px;'>Per ping:</td></tr>");
            appendRows(tooltip, serializer.getPingGroups(), pingValues);
        }
        tooltip.append("</table>");

        return tooltip.toString();
    }

    // Two-column table rows from the same descriptors as the JSON export; nested values
    // flatten to dot-joined rows.
    private static <C extends SampleValue> void appendRows(StringBuilder tooltip, List<? extends ParameterGroup<C>> groups, C values) {
        // Top-level groups label rows with the field's display name alone; other groups prefix it
        // with the group's display name, so a field Mean in a group Depth becomes Depth.Mean
        // before any nested keys are added.
        groups.forEach(group -> group.getFields()
                .forEach(field -> flattenJson(group.isTopLevel()
                                ? field.getName().getDisplayName()
                                : group.getName().getDisplayName() + "." + field.getName().getDisplayName(),
                        field.toJson(values))
                        .forEach((label, value) -> appendRow(tooltip, label, value,
                                field.getUnit()))));
    }

    /**
     * Recurses into object nodes and extends the label with each child key, so {"x":1,"y":{"z":2}}
     * under label a yields a.x=1 and a.y.z=2; the LinkedHashMap keeps the node's field order, and
     * any non-object node becomes a single row from asText.
     */
    private static Map<String, String> flattenJson(String label, JsonNode value) {
        if (value instanceof ObjectNode object) {
            var flattened = new LinkedHashMap<String, String>();
            object.fields().forEachRemaining(child -> flattened.putAll(
                    flattenJson(label + "." + child.getKey(), child.getValue())));
            return flattened;
        }
        return Map.of(label, value.asText());
    }

    private static void appendRow(StringBuilder tooltip, String rawName, String value, Unit unit) {
        // An empty unit symbol leaves the label bare; otherwise the symbol is appended in
        // brackets, as in Depth [m].
        String label = unit.getSymbol().isEmpty() ? rawName : rawName + " [" + unit.getSymbol() + "]";
        tooltip.append("<tr><td style='white-space: nowrap; margin-right: 10px;'>")
                .append(escapeHtml(label)).append("</td><td align=right>")
                .append(escapeHtml(value)).append("</td></tr>");
    }

    private static String escapeHtml(String s) {
        // &nbsp; keeps each cell on one line.
        return HtmlEscapers.htmlEscaper().escape(s).replace(" ", "&nbsp;");
    }

    /**
     * Approximates the area covered by the selected samples as the sum of their annular sectors.
     */
    public static double sectorArea(SectorGrid sectorGrid, Ping ping, BeamSet clusterBeams) {
        // Running total over all beams; it stays 0 when no beam has selected samples or no
        // selected beam has a channel in the ping.
        double maxArea = 0;
        var beams = clusterBeams.getBeams();
        for (int i = 0; i < beams.length; i++) {
            var beam = beams[i];
            if (beam == null || beam.isEmpty()) {
                continue;
            }
            // Mask index i belongs to channel i + 1, the same 1-based mapping BeamSet uses.
            var channel = ping.getChannel(i + 1);
            if (channel == null) {
                continue;
            }
            double angle = Math.toRadians(sectorGrid.getWidth(i + 1));
            int[] sections = beam.getRanges().toArray();
            // The flattened ranges come as start/end pairs, so each pass consumes two entries.
            for (int sectionIdx = 0; sectionIdx < sections.length; ) {
                int startSample = sections[sectionIdx++];
                int sentinel = sections[sectionIdx++];
                double startDist = channel.getRangeAt(startSample);
                double sentinelDist = channel.getRangeAt(sentinel);
                // Annular sector area (r2² − r1²)·θ/2: a run from range 10 to 20 on a 2° beam (θ ≈
                // 0.0349 rad) adds (400 − 100)·0.0349/2 ≈ 5.24.
                maxArea += ((sentinelDist * sentinelDist) - (startDist * startDist)) * angle / 2;
            }

        }
        return maxArea;
    }

    /**
     * Estimates the outline length of the selected samples: the arcs at the run boundaries
     * of each beam, the outer edge of the first beam, and the edges between neighbouring
     * beams where only one side is selected.
     */
    public static double coverageMetric(SectorGrid sectorGrid, Ping ping,
                                        BeamSet clusterBeams) {
        // Every beam is measured with the first channel's sample spacing and sample count, so a
        // radius is the sample index times that spacing; with no channel the outline is 0.
        var firstChannel = ping.getFirstChannelData();
        if (firstChannel == null) {
            return 0;
        }
        double sampleSize = firstChannel.getSampleDistance();
        double result = 0;

        var beams = clusterBeams.getBeams();

        // The first beam's selected run lengths form its outer radial edge, which has no neighbour
        // on that side to compare against.
        var firstBeamAtLevel = beams[0];
        if (firstBeamAtLevel != null) {
            result += firstBeamAtLevel.getRanges().stream()
                    .mapToInt(range -> range.end - range.start).sum() * sampleSize;
        }

        for (int i = 0; i < beams.length; i++) {
            var beam = beams[i];
            var next = i + 1 < beams.length ? beams[i + 1] : null;
            int[] samples = beam != null ? beam.getRanges().toArray() : MathUtils.EMPTY_INTS;
            int[] nextSamples = next != null ? next.getRanges().toArray() : MathUtils.EMPTY_INTS;
            double angle = Math.toRadians(sectorGrid.getWidth(i + 1));
            // Each run boundary is an arc across the beam's width at that radius: boundaries 5 and
            // 10 with spacing s add θ·5s and θ·10s.
            for (int sample : samples) {
                result += angle * (sample * sampleSize);
            }
            int sampleIdx = 0;
            int nextSampleIdx = 0;
            boolean insideBeam = false;
            boolean insideNextBeam = false;
            int sampleCount = firstChannel.getSampleCount();
            int end;
            // Merge-walks both beams' boundaries in order, stepping to the nearer one each time;
            // an exhausted beam reports sampleCount, so the walk ends there. For a beam run [5,10)
            // and no next beam, the step to 5 adds nothing, the step to 10 adds 5 spacings, and
            // the final step to sampleCount adds nothing. The last beam always compares against an
            // empty neighbour, so its whole selection counts as edge.
            for (int level = 0; level < sampleCount; level = end) {
                int sampleLevel = sampleIdx < samples.length ? samples[sampleIdx] : sampleCount;
                int nextSampleLevel = nextSampleIdx < nextSamples.length ? nextSamples[nextSampleIdx] : sampleCount;
                if (sampleLevel < nextSampleLevel) {
                    end = sampleLevel;
                    sampleIdx++;
                    insideBeam = !insideBeam;
                } else {
                    // Ties take this branch; the other boundary is consumed on the next step with
                    // level equal to end, which the level != end check skips.
                    end = nextSampleLevel;
                    nextSampleIdx++;
                    insideNextBeam = !insideNextBeam;
                }
                // The states are already toggled, so equal states mean exactly one side was
                // selected between level and end.
                if (insideBeam == insideNextBeam && level != end) {
                    result += (end - level) * sampleSize;
                }
            }
        }
        return result;
    }

    /// Calculates the four corners of a school's box as geographic positions
    public static List<GeoPoint> beamCorners(School school) {
        ParameterValues values = school.getParameterResult().values;
        // The rotation is in degrees; ltdUnit points along the box's x extent, and utdUnit is
        // ltdUnit turned 90° counterclockwise for the y extent.
        double utdRad = Math.toRadians(values.rotation);
        float utdX = (float) Math.cos(utdRad);
        float utdY = (float) Math.sin(utdRad);
        Vector2 ltdUnit = new Vector2(utdX, utdY);
        Vector2 utdUnit = new Vector2(-utdY, utdX);
        Vector2 utdCenter = new Vector2(values.center.x, values.center.y);
        Vector2 utdExtent = new Vector2(values.extent.x, values.extent.y);

        // Corners as offsets from the box origin
        Vector2 utdC0 = utdCenter.subtract(ltdUnit.scale(utdExtent.x / 2)).subtract(utdUnit.scale(utdExtent.y / 2));
        // With rotation 0, center (0,0) and extent (4,2), the corners are (−2,−1), (2,−1), (2,1)
        // and (−2,1), going round the box in order.
        Vector2 utdC1 = utdCenter.add(ltdUnit.scale(utdExtent.x / 2)).subtract(utdUnit.scale(utdExtent.y / 2));
        Vector2 utdC2 = utdCenter.add(ltdUnit.scale(utdExtent.x / 2)).add(utdUnit.scale(utdExtent.y / 2));
        Vector2 utdC3 = utdCenter.subtract(ltdUnit.scale(utdExtent.x / 2)).add(utdUnit.scale(utdExtent.y / 2));

        GeoPoint origin = values.location;

        // Each corner is applied as an offset from the school's location, so center is taken
        // relative to that location.
        return List.of(
                GeoMath.offset(origin, new Point2D.Double(utdC0.x, utdC0.y)),
                GeoMath.offset(origin, new Point2D.Double(utdC1.x, utdC1.y)),
                GeoMath.offset(origin, new Point2D.Double(utdC2.x, utdC2.y)),
                GeoMath.offset(origin, new Point2D.Double(utdC3.x, utdC3.y)));
    }
}

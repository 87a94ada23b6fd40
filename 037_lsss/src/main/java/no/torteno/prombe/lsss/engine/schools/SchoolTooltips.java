/*
 * Builds HTML tooltips from a school's parameters and computes the swept area of masked echoes.
 * tooltipText lists the whole-school values and, when a ping is given and has values, that ping's
 * values. appendRows names each binding, flattenJson expands nested JSON into dotted names, and
 * appendRow writes an escaped table row with an optional unit. computeIntegral is separate from
 * the tooltip path and sums annular sector areas per masked interval.
 */
package no.torteno.prombe.lsss.engine.schools;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.html.HtmlEscapers;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingTime;
import no.torteno.korona.data.ping.channel.beam.BeamGeometry;
import no.torteno.korona.graphics.masks.BeamMask;
import no.torteno.prombe.lsss.engine.report.model.DistributionValues;
import no.torteno.prombe.lsss.engine.report.model.ParamBase;
import no.torteno.prombe.lsss.engine.report.model.ParamValues;
import no.torteno.prombe.lsss.engine.report.model.ParameterMap;
import no.torteno.prombe.lsss.engine.report.model.ParameterSection;
import no.torteno.prombe.lsss.engine.report.model.ParameterSerializer;
import no.torteno.prombe.sonar.config.SonarConfig;
import no.torteno.tools.labels.Unit;

import org.jetbrains.annotations.Nullable;

public class SchoolTooltips {

  private SchoolTooltips() {
  }

  /**
   * Produce tooltip text with HTML.
   *
   * @param school    school reference
   * @param ping      ping that we are on now
   * @param serializer parameter serializer instance
   *
   * @return Text.
   */
  public static String tooltipText(School school, @Nullable PingTime ping,
      ParameterSerializer serializer) {
    ParameterMap parameters = school.getParameters();
    ParamValues everywhere = parameters.boxValues;
    // A null ping, or a ping without stored values, leaves out the per-ping block.
    DistributionValues perPing = ping == null ?
        null : parameters.pingValues.get(ping);

    StringBuilder b = new StringBuilder("<html><table cellpadding=0 cellspacing=0>");
    b.append("<tr><td>All pings:</td></tr>");
    appendRows(b, serializer.getSections(), everywhere);
    if (perPing != null) {
      b.append("<tr><td style='margin-top: 5px;'>Per ping:</td></tr>");
      appendRows(b, serializer.getBindings(), perPing);
    }
    b.append("</table>");

    return b.toString();
  }

  private static <C extends ParamBase> void appendRows(
      StringBuilder b, List<? extends ParameterSection<C>> sections, C content) {
    sections.forEach(s -> {
      s.getBindings().forEach(p -> {
        JsonNode node = p.toJson(content);
        // Rows of a top-level section use the binding's name alone; others are prefixed with the
        // section name, for example "shape.length".
        String paramName = s.isTopLevel() ?
            p.getKey().b() : s.getKey().b() + "." + p.getKey().b();
        flattenJson(paramName, node).forEach(
            (name, value) -> appendRow(b, name, value, p.getUnit()));
      });
    });
  }

  /**
   * Object nodes recurse with dotted keys, and everything else becomes one entry of its text. For
   * example, key "depth" with {"min":3,"max":9} yields depth.min=3 and depth.max=9, and
   * LinkedHashMap keeps the field order.
   */
  private static Map<String, String> flattenJson(String key, JsonNode v) {
    if (v.isObject()) {
      Map<String, String> orderedMap = new LinkedHashMap<>();
      ((ObjectNode) v).fields().forEachRemaining(entry -> {
        Map<String, String> children = flattenJson(key + "." + entry.getKey(), entry.getValue());
        orderedMap.putAll(children);
      });
      return orderedMap;
    } else {
      // Scalar value?
      return Collections.singletonMap(key, v.asText());
    }
  }

  private static void appendRow(StringBuilder b, String key, String value, Unit unit) {
    String unitSuffix = unit == Unit.NONE ? "" : " [" + unit.getSymbol() + "]";
    b.append("<tr><td style='white-space: nowrap; margin-right: 10px;'>").
        append(escapeHtml(key + unitSuffix)).append("</td><td align=right>").append(
        escapeHtml(value)).append("</td></tr>");
  }

  /**
   * Spaces become non-breaking so that labels and values stay on one line in the cell.
   */
  private static String escapeHtml(String value) {
    return HtmlEscapers.htmlEscaper().escape(value).replace(" ", "&nbsp;");
  }

  /**
   * Compute area of echoes contained in an echogram subset.
   *
   * @param config   sonar configuration with the beam widths
   * @param ping     echogram with data
   * @param pingMask echo mask
   *
   * @return Area covered by the masked samples.
   */
  public static double computeIntegral(SonarConfig config, Ping ping, PingBeams pingMask) {
    // Each interval from a to b in a beam of angular width θ adds the sector area (r(b)² −
    // r(a)²)·θ/2. For example, ranges 10 and 20 with θ = 0.1 rad add (400 − 100)·0.1/2 = 15.
    double sa = 0.0;
    BeamMask[] arrays = pingMask.getBeams();
    for (int i = 0; i < arrays.length; i++) {
      BeamMask mask = arrays[i];
      if (mask == null || mask.isEmpty()) {
        continue;
      }
      // Beams are 1-based, and a beam without geometry contributes nothing.
      BeamGeometry channel = ping.getGeometry(i + 1);
      if (channel == null) {
        continue;
      }

      double theta = Math.toRadians(config.getBeamWidth(i + 1));
      // The interval array holds flat from/to sample-index pairs, so its length is even and the
      // loop consumes two entries each time.
      int[] limits = mask.getIntervals().toArray();
      for (int r = 0; r < limits.length; ) {
        int from = limits[r++];
        int to = limits[r++];
        float v1 = channel.getRange(from);
        float v2 = channel.getRange(to);
        sa += (v2 * v2 - v1 * v1) * theta / 2.0;
      }
    }
    return sa;
  }

}

/*
 * Exports the schools that overlap the current ping view to a JSON file. runTask lets the user
 * choose the file and opens a buffered stream, and writeExport fills it. writeExport maps the view
 * range, filters the registry's schools by overlap, sorts them by ntDate and streams each school's
 * parameters. The output has an info header and a schools array. Each school holds an allPings
 * object built from the section-level values and a perPing array with one timestamped object per
 * ping.
 */
package no.torteno.prombe.lsss.engine.schools;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.LsssApplication;
import no.torteno.lsss.actions.export.ExportAction;
import no.torteno.lsss.actions.export.ExportFile;
import no.torteno.lsss.actions.export.json.ExportHeader;
import no.torteno.prombe.lsss.PrombePlugin;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.report.model.ParamBase;
import no.torteno.prombe.lsss.engine.report.model.ParameterBinding;
import no.torteno.prombe.lsss.engine.report.model.ParameterMap;
import no.torteno.prombe.lsss.engine.report.model.ParameterSection;
import no.torteno.prombe.lsss.engine.report.model.ParameterSerializer;
import no.torteno.tools.Progress;
import no.torteno.tools.concurrent.TaskMonitor;
import no.torteno.tools.events.Listener;
import no.torteno.tools.json.JsonWriter;
import no.torteno.tools.labels.Label;
import no.torteno.tools.range.Interval;

public class SchoolExportTask extends ExportAction {

  public SchoolExportTask(LsssApplication engine) {
    super(engine, new Label("PrombeSchoolExport", "Prombe schools"), "Prombe schools in current ping range");
  }

  @Override
  @SneakyThrows
  protected void runTask(TaskMonitor monitor, Progress steps) {
    // The file's path is read only after chooseFiles has been given the file.
    ExportFile file = new ExportFile(getLabel().getId(), ".json");
    chooseFiles("", new ExportFile[]{file});

    try (OutputStream out = new BufferedOutputStream(Files.newOutputStream(file.getPath()))) {
      writeExport(monitor, steps, out, getObjectMapper());
    }
  }

  @SneakyThrows
  public void writeExport(TaskMonitor monitor, Progress steps, OutputStream out, ObjectMapper mapper) {
    PingRange range = getApplication().getPingView().getPingRange();
    // An empty view range writes nothing at all, not even the enclosing object.
    if (range.isEmpty()) {
      return;
    }

    PrombePlugin plugin = getApplication().getPlugins().get(PrombePlugin.class);
    PrombeEngine engine = plugin.getEngine();
    SchoolRegistry registry = engine.getResultSink();
    // The view range is converted through the engine geometry's mapping before it is compared with
    // the schools' own ranges.
    PingRange psponderRange = engine.getGeometry().getMapping().mapRange((Interval) range);
    try (JsonGenerator gen = createGenerator(mapper, out)) {
      gen.writeStartObject();
      gen.writeObjectField("info", buildInfo(registry.getSerializer()));
      gen.writeFieldName("schools");
      gen.writeStartArray();
      JsonWriter ser = new JsonWriter(gen);
      List<School> filtered = registry.getSchools().stream().
          filter(s -> psponderRange.overlaps((Interval) s.getRange())).sorted(SchoolRegistry.byDate()).collect(
          Collectors.toList());
      Listener step = steps.stepListener(filtered.size());
      for (School s : filtered) {
        // On cancellation the method returns before the array and the object are closed.
        if (monitor.isCancelled()) {
          return;
        }
        step.listen();
        ParameterMap params = s.getParameters();
        ser.writeObject(() -> {
          ser.writeObjectField("parameters", () -> {
            // Whole-school values use the serializer's sections, while per-ping values use its
            // bindings, matching the two value types.
            ser.writeObjectField("allPings", () -> writeParameters(
                gen, registry.getSerializer().getSections(), params.boxValues));
            ser.writeArrayField("perPing", () -> {
              for (var pingParams : params.pingValues.entrySet()) {
                ser.writeObject(() -> {
                  // Times are written as ISO-8601 instants in UTC.
                  gen.writeStringField("time", DateTimeFormatter.ISO_INSTANT.
                      format(pingParams.getKey().toInstant()));
                  writeParameters(
                      gen, registry.getSerializer().getBindings(), pingParams.getValue());
                });
              }
            });
          });
        });
      }
      gen.writeEndArray();
      gen.writeEndObject();
    }
  }

  /**
   * Collects a unit id for every binding name from both sections and bindings; a name that appears
   * in both keeps the unit of the last one seen.
   */
  private ExportHeader buildInfo(ParameterSerializer serializer) {
    ExportHeader info = new ExportHeader("2.3.0",
        getLabel().getId());
    Consumer<ParameterSection<?>> addUnits = s -> {
      s.getBindings().forEach(b -> {
        info.units.put(b.getName(), b.getUnit().getId());
      });
    };
    serializer.getSections().forEach(addUnits);
    serializer.getBindings().forEach(addUnits);
    return info;
  }

  /**
   * Bindings of top-level sections go straight into the current JSON object; any other section
   * wraps its bindings in a nested object named by the first part of its key.
   */
  @SneakyThrows
  private static <C extends ParamBase> void writeParameters(
      JsonGenerator gen, List<? extends ParameterSection<C>> sections, C content) {
    for (ParameterSection<C> section : sections) {
      if (!section.isTopLevel()) {
        gen.writeObjectFieldStart(section.getKey().a());
      }
      for (ParameterBinding<C, ?> binding : section.getBindings()) {
        gen.writeFieldName(binding.getName());
        gen.writeTree(binding.toJson(content));
      }
      if (!section.isTopLevel()) {
        gen.writeEndObject();
      }
    }
  }

}

/*
 * Writes the schools whose periods overlap the viewer's visible ping range as one JSON document:
 * an info object holding parameter units, then a schools array. export creates the output file and
 * hands a buffered stream to writeSchools, which filters and sorts the schools, advances progress
 * once per school and checks for cancellation before each one. Nested blocks go through
 * JsonBlockWriter, while writeSections emits each school's all-ping and per-ping values through
 * the same generator.
 */
package no.torteno.prombe.lsss.engine.schools;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;

import lombok.SneakyThrows;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.tasks.export.ExportFile;
import no.torteno.lsss.tasks.export.ExportTask;
import no.torteno.lsss.tasks.export.info.ExportInfo;
import no.torteno.prombe.lsss.PrombeApp;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.parameter.ParameterGroup;
import no.torteno.prombe.lsss.engine.parameter.ParameterSerializer;
import no.torteno.prombe.lsss.engine.parameter.SampleValue;
import no.torteno.tools.progress.ProgressMonitor;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.json.JsonBlockWriter;
import no.torteno.tools.param.ParameterName;

/**
 * Exports the schools in the current ping range as a single `.json` file: an info object
 * with the units of all parameters, followed by one object per school with its all-ping
 * and per-ping parameters.
 */
public final class SchoolExportTask extends ExportTask {

    private final PrombeEngine engine;

    public SchoolExportTask(PrombeApp app) {
        super(app, new ParameterName("PrombeSchoolExport", "PROMBE schools"),
                "PROMBE schools in current ping range");
        engine = app.getEngine();
    }

    @Override
    protected void export(CancelToken monitor, ProgressMonitor rootProgress) {
        // Any failure, including one from preparing the file, is rethrown unchanged through
        // sneakyThrow; failures during writing close the stream first.
        try {
            var writeTo = new ExportFile(getKey().getName(), ".json");
            prepareOutput("", writeTo);
            try (var os = new BufferedOutputStream(Files.newOutputStream(writeTo.getPath()))) {
                writeSchools(monitor, rootProgress, os, getObjectWriter());
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Writes the current ping range's schools to the stream. Separate from
     * {@link #export} so the export can be written to an arbitrary stream.
     */
    @SneakyThrows
    public void writeSchools(CancelToken monitor, ProgressMonitor rootProgress, OutputStream os, ObjectWriter w) {
        PingRange range = getApp().getViewer().getVisibleRange();
        // With no visible pings nothing is written, so the stream and the exported file stay empty
        // rather than holding an empty schools array.
        if (range.isEmpty()) {
            return;
        }
        SchoolCollection schoolCollection = engine.getSchoolRegistry();
        var schools = engine.getSession();
        // The viewer's range is converted through the session timeline so that it can be compared
        // with school periods, which the filter below tests by overlap.
        PingRange idxRange = schools.getTimeline().toPrombeRange(range);
        try (JsonGenerator dest = createGenerator(w, os); ) {
            dest.writeStartObject();
            dest.writeObjectField("info", buildInfo(schoolCollection.getSerializer()));
            dest.writeFieldName("schools");
            dest.writeStartArray();
            var schoolsWriter = new JsonBlockWriter(dest);
            // Sorting with the collection's comparator fixes the output order regardless of the
            // registry's iteration order.
            List<School> sorted = schoolCollection.getSchools().stream()
                    .filter(school -> {
                        var schoolRange = school.getPeriod();
                        return idxRange.overlaps(schoolRange);
                    })
                    .sorted(SchoolCollection.comparator())
                    .toList();
            // The counter is sized to the filtered schools and advanced once per school, before
            // that school is written.
            var progress = rootProgress.counter(sorted.size());
            for(School school : sorted) {
                // Cancelling returns mid-array without writing the remaining schools; the try
                // block still closes the generator.
                if (monitor.isCancelled()) {
                    return;
                }
                progress.changed();
                var results = school.getParameterResult();
                schoolsWriter.writeObject(() -> {
                    schoolsWriter.writeObject("parameters",
                            () -> {
                                schoolsWriter.writeObject("allPings",
                                        () -> writeSections(dest, schoolCollection.getSerializer()
                                                .getAllPingGroups(), results.values));
                                // Each per-ping entry is an object holding the ping's instant in
                                // its toString form, followed by that ping's parameter sections.
                                schoolsWriter.writeArray("perPing", () -> {
                                    for (var ping : results.pingValues.entrySet()) {
                                        schoolsWriter.writeObject(() -> {
                                            dest.writeStringField("time", ping.getKey().getInstant().toString());
                                            writeSections(dest, schoolCollection.getSerializer().getPingGroups(), ping.getValue());
                                        });        
                                    }});
                                        
                            });
                    });
            }
            dest.writeEndArray();
            dest.writeEndObject();
        }
    }

    private ExportInfo buildInfo(ParameterSerializer serializer) {
        ExportInfo info = new ExportInfo(
                "2.3.0",
                getKey().getName());
        // Records the display unit of every parameter, keyed by its label.
        Consumer<ParameterGroup<?>> addUnits = group ->
                group.getFields().forEach(field ->
                        info.units.put(field.getLabel(), field.getUnit().getSymbol()));
        // Fields from both group lists are written into the same units map, keyed by field label.
        serializer.getAllPingGroups().forEach(addUnits);
        serializer.getPingGroups().forEach(addUnits);
        return info;
    }

    @SneakyThrows
    private static <C extends SampleValue> void writeSections(
            JsonGenerator dest, List<? extends ParameterGroup<C>> groups, C values) {
        // Fields of a non-top-level group are nested inside an object named after the group, while
        // top-level fields sit directly in the enclosing object. Keys are field labels, not the
        // display names used in the tooltip.
        for (ParameterGroup<C> group : groups) {
            if (!group.isTopLevel()) {
                dest.writeObjectFieldStart(group.getName().getName());
            }
            for (var field : group.getFields()) {
                dest.writeFieldName(field.getLabel());
                dest.writeTree(field.toJson(values));
            }
            if (!group.isTopLevel()) {
                dest.writeEndObject();
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The cast to T is erased, so t is thrown as it is; at the call site T is inferred as
        // RuntimeException, and the declared return type lets callers write throw sneakyThrow(t)
        // so the compiler sees the path end.
        throw (T) t;
    }
}

/*
 * Exports the samples of the selected schools to one JSON file. export opens the output file and
 * hands its stream to writeJson. writeJson writes a top-level object with an "info" block and a
 * "schools" array, building each school with buildSchool from its per-ping masks, in order of
 * school id. The beam type option chooses which school registry is read. The loader's echo type
 * decides whether beam values go into the sv or ts field, and which unit is listed. Cancellation
 * is checked for each mask entry and after each school, and a cancelled run stops writing further
 * schools.
 */
package no.torteno.profos.export;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectWriter;
import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import lombok.SneakyThrows;
import no.torteno.b.b.b.mask.MaskSet;
import no.torteno.korona.util.mask.SampleMask;
import no.torteno.lsss.tasks.export.ExportFile;
import no.torteno.lsss.tasks.export.ExportTask;
import no.torteno.lsss.tasks.export.info.ExportInfo;
import no.torteno.profos.core.ProfosSession;
import no.torteno.profos.export.json.BeamData;
import no.torteno.profos.export.json.PingData;
import no.torteno.profos.export.json.SchoolData;
import no.torteno.profos.model.BeamType;
import no.torteno.profos.model.EchoType;
import no.torteno.profos.model.Ping;
import no.torteno.profos.plugin.ProfosPlugin;
import no.torteno.school.School;
import no.torteno.school.SchoolRegistry;
import no.torteno.tools.MathUtils;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.observable.Listener;
import no.torteno.tools.param.ChoiceParameter;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.progress.ProgressMonitor;

/**
 * Export selected samples to JSON format.
 *
 */
public class SampleDataExporter extends ExportTask {

    /**
     * User option that selects which beam type's school registry is exported. It defaults to OMNI
     * and offers every BeamType value.
     */
    private final ChoiceParameter<BeamType> typeOption = new ChoiceParameter<>(new ParameterName("Type"),
            BeamType.OMNI, "", BeamType.values());
    private final ProfosSession context;

    public SampleDataExporter(ProfosPlugin plugin) {
        super(plugin, new ParameterName("ProfosSampleData", "Profos sample data"), "Sample data for selected schools");
        this.context = plugin.getProfosData();
    }

    @Override
    protected List<? extends Parameter<?>> getOptions() {
        return List.of(typeOption);
    }

    @Override
    @SneakyThrows
    protected void export(CancelToken monitor, ProgressMonitor progress) {
        // The output file is named after this task's key and given a .json extension.
        ExportFile output = new ExportFile(getKey().getName(), ".json");
        prepareFiles("", new ExportFile[]{output});
        // The buffered stream is closed by try-with-resources after writeJson returns, and also
        // when it throws. SneakyThrows lets checked I/O exceptions pass without being declared.
        try (OutputStream stream = new BufferedOutputStream(Files.newOutputStream(output.getPath()))) {
            writeJson(monitor, progress, stream, getObjectWriter());
        }
    }

    /**
     * Write content of pings as JSON object to stream.
     *
     * @param monitor progress monitor
     * @param progress progress member
     * @param output target stream
     * @param mapper Jackson object mapper
     */
    @SneakyThrows
    public void writeJson(CancelToken monitor, ProgressMonitor progress,
            OutputStream output, ObjectWriter mapper) {
        try (JsonGenerator jg = createGenerator(mapper, output)) {
            jg.writeStartObject();
            jg.writeObjectField("info", buildInfo());
            jg.writeFieldName("schools");
            jg.writeStartArray();
            // Collect selected schools
            SchoolRegistry registry = context.getStore(typeOption.getValue());
            // Sorting by id gives a fixed school order in the file, whatever the order of the
            // selection.
            List<School> work = registry.getSelection().getSchools().stream()
                    .sorted(Comparator.comparingInt(School::getId)).toList();
            // The progress total is the number of mask entries over all schools. For example,
            // schools with 3 and 5 entries give 8. buildSchool ticks once per entry, including
            // entries whose ping is missing, so the count can reach its total.
            Listener mon = progress.counter(
                    work.stream().mapToInt(school -> school.getMask().getMasks().size()).sum());


            for (School school : work) {
                SchoolData schoolData = buildSchool(school, registry, monitor, mon);
                // Cancellation is checked after the whole school is built, so a school built while
                // cancelling is dropped rather than written.
                if (monitor.isCancelled()) {
                    return;
                }
                jg.writeObject(schoolData);
            }
            jg.writeEndArray();
            jg.writeEndObject();
        }
    }

    private ExportInfo buildInfo() {
        ExportInfo info = new ExportInfo("2.1.0", getKey().getName());
        info.parameters.put(typeOption.getName(),
                typeOption.getValue());
        info.units.put("sampleDistance", "m");
        // Only the unit of the active echo type is added, so the info block lists the unit of the
        // one value field that beams will carry.
        switch (context.getPlayback().getLoader().getEchoType().getValue()) {
            case Sv -> info.units.put("sv", "dB");
            case TS -> info.units.put("ts", "dB re 1 m^2");
        }
        info.comments.add("Beams are numbered starting at 0");
        return info;
    }

    private SchoolData buildSchool(School school, SchoolRegistry registry, CancelToken monitor, Listener mon) {
        // The echo type is read once per school, and every beam of that school stores its values
        // in the same field.
        EchoType kind = context.getPlayback().getLoader().getEchoType().getValue();
        SchoolData schoolData = new SchoolData(school.getId());
        school.getMask().getMasks().forEach((attr, mask) -> {
            // Returning from the lambda only skips this entry. The remaining entries are still
            // visited, but each returns at once.
            if (monitor.isCancelled()) {
                return;
            }
            mon.changed();
            // Entries whose ping is not in the registry's schedule produce no ping data, although
            // they were already counted for progress.
            Ping ping = registry.getSchedule().getPing(attr);
            if (ping == null) {
                return;
            }
            PingData pingData = new PingData(ping);
            schoolData.pings.add(pingData);
            // The grid is indexed by beam first, then by sample.
            float[][] values = ping.getFrame().getFrameGrid().getValues();
            for (int beam = 0; beam < mask.getBeamCount(); beam++) {
                SampleMask part = mask.getMaskArray()[beam];
                if (part == null) {
                    continue;
                }
                // The intervals are flattened into start/end pairs. The end is exclusive, because
                // the copy loop below runs while index < to.
                int[] range = part.getIntervals().toArray();
                if (range.length == 0) {
                    continue;
                }
                int startSample = range[0];
                BeamData beamData = new BeamData(beam, startSample);
                pingData.beams.add(beamData);
                float[] source = values[beam];
                // Array length is to the last sample
                float[] data = new float[range[range.length - 1] - startSample];
                int pos = 0;
                // Each pass consumes one start/end pair, so the flattened array must have an even
                // length.
                while (pos < range.length) {
                    int from = range[pos++];
                    int to = range[pos++];
                    for (int index = from; index < to; index++) {
                        data[index - startSample] = (float) MathUtils.round(source[index],
                                100.0);
                    }
                    // Gaps between the intervals are filled with NaN
                    if (pos < range.length) {
                        // This fills the slots from this interval's end up to the next interval's
                        // start. In the example above, that is slots 3 and 4.
                        Arrays.fill(data, to - startSample,
                                range[pos] - startSample, Float.NaN);
                    }
                }
                // Only the field for the active echo type is set. The other field stays null and
                // is left out of the JSON by BeamData's NON_NULL inclusion.
                switch (kind) {
                    case Sv -> beamData.sv = data;
                    case TS -> beamData.ts = data;
                }
            }
        });
        return schoolData;
    }
}

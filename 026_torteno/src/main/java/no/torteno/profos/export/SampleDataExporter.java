package no.torteno.profos.export;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableList;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import lombok.SneakyThrows;
import no.torteno.korona.grid.mask.BeamMask;
import no.torteno.lsss.application.export.ExportFile;
import no.torteno.lsss.application.export.Exporter;
import no.torteno.lsss.application.export.info.ExportInfo;
import no.torteno.profos.model.data.MenuItemKind;
import no.torteno.profos.model.data.PingSample;
import no.torteno.profos.model.data.SampleKind;
import no.torteno.profos.model.data.SampleValues;
import no.torteno.profos.data.ProfosModule;
import no.torteno.profos.export.json.BeamData;
import no.torteno.profos.export.json.PingData;
import no.torteno.profos.export.json.SchoolData;
import no.torteno.echo.view.SchoolExporter;
import no.torteno.school.School;
import no.torteno.school.SchoolRegistry2;
import no.torteno.tools.Numbers;
import no.torteno.tools.Progress;
import no.torteno.tools.event.ProgressTracker;
import no.torteno.tools.option.ChoiceOption;
import no.torteno.tools.option.Option;
import no.torteno.tools.option.OptionKey;
import no.torteno.tools.task.TaskMonitor;

/**
 * Export selected samples to JSON format.
 *
 */
public class SampleDataExporter extends Exporter {

    /**
     * Chooses which kind of grow registry and ping is exported; the chosen value is also written
     * to the info parameters.
     */
    private final ChoiceOption<MenuItemKind> typeOption = new ChoiceOption(new OptionKey("Type"),
            MenuItemKind.DEFAULT, "", MenuItemKind.values());
    private final ProfosModule context;

    public SampleDataExporter(ProfosModule context) {
        super(context.getPlugin(), new OptionKey("ProfosSampleData", "Profos sample data"), "Sample data for selected schools");
        this.context = context;
    }

    @Override
    protected List<? extends Option<?>> options() {
        return ImmutableList.of(typeOption);
    }

    @Override
    @SneakyThrows
    protected void exportTo(TaskMonitor monitor, Progress progress) {
        // One file named after this exporter, with a .json suffix; the stream is closed when
        // writing ends.
        ExportFile output = new ExportFile(getDescriptor().getName(), ".json");
        prepareFiles("", new ExportFile[]{output});
        try (OutputStream stream = new BufferedOutputStream(Files.newOutputStream(output.getPath()))) {
            writeJson(monitor, progress, stream, getObjectMapper());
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
    public void writeJson(TaskMonitor monitor, Progress progress,
            OutputStream output, ObjectMapper mapper) {
        // The generator is closed on every exit, including the early return when the task is
        // cancelled.
        try (JsonGenerator jg = createGenerator(mapper, output)) {
            jg.writeStartObject();
            jg.writeObjectField("info", buildInfo());
            jg.writeFieldName("schools");
            jg.writeStartArray();
            // Collect selected schools
            SchoolRegistry2 registry = context.getGrow(typeOption.getValue());
            List<School> work = SchoolExporter.collectIndices(registry.getSelection().getSelected());
            // The progress total is the number of ping masks over all schools, since buildSchool
            // reports once per mask. For example, schools with 3 and 5 masks give a total of 8.
            ProgressTracker mon = progress.start(
                    work.stream().mapToLong(school -> school.getMask().getPingMasks().size()).sum());


            for (School school : work) {
                SchoolData schoolData = buildSchool(school, registry, monitor, mon);
                // Cancellation is checked after each school is built, so a school built during
                // cancellation is not written.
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
        ExportInfo info = new ExportInfo("2.1.0", getDescriptor().getName());
        info.parameters.put(typeOption.getKey(),
                typeOption.getValue());
        info.units.put("sampleDistance", "m");
        // The unit entry matches the configured sample kind, which is the only array buildSchool
        // fills on each beam.
        switch (context.getExtractor().getConfiguration().getSampleFormat().getKind()) {
            case SV -> info.units.put("sv", "dB");
            case TS -> info.units.put("ts", "dB re 1 m^2");
        }
        info.comments.add("Beams are numbered starting at 0");
        return info;
    }

    /**
     * Builds one school, with one PingData per ping mask that has a ping, and one BeamData per
     * beam with at least one interval.
     */
    private SchoolData buildSchool(School school, SchoolRegistry2 registry, TaskMonitor monitor, ProgressTracker mon) {
        SampleKind kind = context.getExtractor().getConfiguration().getSampleFormat().getKind();
        SchoolData schoolData = new SchoolData(school.getNumber());
        // A return inside this lambda only skips the current ping. After cancellation, each
        // remaining ping is skipped at once.
        school.getMask().getPingMasks().forEach((attr, mask) -> {
            if (monitor.isCancelled()) {
                return;
            }
            // Progress is reported before the null-ping check, so skipped pings still count toward
            // the total set in writeJson.
            mon.listen();
            PingSample ping = registry.getDefaultPlan()
                    .getEntry(attr).getPing(typeOption.getValue());
            // Pings with no sample for the chosen type are left out of the school.
            if (ping == null) {
                return;
            }
            PingData pingData = new PingData(ping);
            schoolData.pings.add(pingData);
            SampleValues values = ping.getData().getValues();
            // Beams with no mask or no intervals are left out, so beam numbers in the output can
            // have gaps.
            for (int beam = 0; beam < mask.getBeamCount(); beam++) {
                BeamMask part = mask.getBeams()[beam];
                if (part == null) {
                    continue;
                }
                // The array is read as pairs: start, end, start, end. Each end is exclusive, as
                // the copy loop stops before it.
                int[] range = part.getIntervals().toArray();
                if (range.length == 0) {
                    continue;
                }
                int startSample = range[0];
                BeamData beamData = new BeamData(beam, startSample);
                pingData.beams.add(beamData);
                float[] source = values.getBeam(beam);
                // Array length is to the last sample
                float[] data = new float[range[range.length - 1] - startSample];
                int pos = 0;
                while (pos < range.length) {
                    int from = range[pos++];
                    int to = range[pos++];
                    for (int index = from; index < to; index++) {
                        data[index - startSample] = Numbers.round(source[index],
                                100.0f);
                    }
                    // Gaps between the intervals are filled with NaN
                    if (pos < range.length) {
                        // This fills from the end of this interval up to the start of the next
                        // one.
                        Arrays.fill(data, to - startSample,
                                range[pos] - startSample, Float.NaN);
                    }
                }
                // Only the array for the configured kind is set, and the other stays null.
                switch (kind) {
                    case SV -> beamData.sv = data;
                    case TS -> beamData.ts = data;
                }
            }
        });
        return schoolData;
    }
}

/*
 * Summarizes an NC file for the DataFileFactory base. summarize opens a reader, builds the
 * time-ordered metadata list and adds an end record one time unit after the last ping. It then
 * builds SurveyInfo from the horizontal beam's sample count and mean frequency. The constructor
 * passes that summary to super, and createSource opens a NetcdfSurvey on the same path.
 */
package no.torteno.b.b.b.netcdf;

import java.nio.file.Path;
import java.util.Collections;

import no.torteno.korona.data.DataException;
import no.torteno.korona.data.ping.DataMetadata;
import no.torteno.korona.data.model.SummaryBuilder;
import no.torteno.korona.data.model.survey.header.Frequency;
import no.torteno.korona.data.model.survey.header.SurveyInfo;
import no.torteno.korona.data.file.DataFileFactory;
import no.torteno.korona.data.file.DataOptions;
import no.torteno.korona.data.file.DataSummary;
import no.torteno.korona.data.util.DataDefaults;
import no.torteno.tools.MathUtils;
import no.torteno.tools.concurrent.CancelToken;

class NetcdfFileFactory extends DataFileFactory {
    private final Path path;

    NetcdfFileFactory(Path path) {
        super(summarize(path));
        this.path = path;
    }

    public DataOptions createSource(DataDefaults defaults, CancelToken cancel) {
        return new NetcdfSurvey(path);
    }

    static DataSummary summarize(Path path) {
        // The reader is closed on every exit, including the DataException below.
        try (var reader = new NcFileReader(path)) {
            var list = reader.toSamples();
            // A file with no pings makes get(0) throw IndexOutOfBoundsException.
            var first = list.get(0);
            var last = MathUtils.lastOf(list);

            // Create END record
            var end = new DataMetadata(MathUtils.checkedCount(last.getTime() + 1L), last.getIndex() + 1L, last.getDistance(),
                    last.getPosition());

            var hBeam = reader.getHorizontalBeam();
            if (hBeam == null) {
                // Files without a horizontal beam are refused, since the header takes its sample
                // count and frequency from that beam.
                throw new DataException("No horizontal beam group in " + path);
            }

            var metadata = buildMetadata(hBeam.getSampleCount(), hBeam.getMeanFrequency());
            return new DataSummary(metadata, SummaryBuilder.build(first, end), Collections.singletonList(path));
        }
    }

    private static SurveyInfo buildMetadata(long sampleCount, float meanFrequency) {
        var metadata = new SurveyInfo(sampleCount);
        metadata.setSurveyName("Netcdf Survey ???");
        metadata.setTransectName("Netcdf Transect ???");
        metadata.setSounderName("Netcdf Sounder ???");
        metadata.setVersion("Netcdf Version ???");
        metadata.getFrequencies().add(buildFrequency(meanFrequency));
        return metadata;
    }

    /** The header's frequency is in kHz, the transmit frequencies in Hz. */
    private static Frequency buildFrequency(float frequency) {
        var f = new Frequency();
        // Example: a mean of 38000 Hz is stored as 38.
        f.setFrequency(frequency / 1000);
        f.setLabel("Netcdf: " + f.getFrequency() + " kHz");
        return f;
    }
}

/*
 * Opens a reader that stays open for the survey's life. At construction it computes the merged
 * beam list, the metadata list and one DataRow per metadata entry, and the getters return all of
 * these as they are. close releases the reader.
 */
package no.torteno.b.b.b.netcdf;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import no.torteno.korona.data.model.DataRow;

import no.torteno.korona.data.model.DataExtras;
import no.torteno.korona.data.model.DataInfo;
import no.torteno.korona.data.ping.DataMetadata;
import no.torteno.korona.data.model.DataSource;
import no.torteno.korona.data.model.DataSource;
import no.torteno.korona.data.model.survey.header.SurveyInfo;
import no.torteno.korona.data.file.DataOptions;
import no.torteno.tools.concurrent.CancelToken;

import org.jetbrains.annotations.Nullable;

public class NetcdfSurvey extends DataOptions {
    private final NcFileReader reader;
    private final List<BeamSample> beams;
    private final List<DataMetadata> samples;
    private final DataInfo metadata;
    private final List<DataRow> records;

    NetcdfSurvey(Path path) {
        this.reader = new NcFileReader(path);
        this.beams = reader.listSamples();
        this.samples = reader.toSamples();
        // summarize opens the file again through its own reader, which it closes before returning.
        SurveyInfo info = NetcdfFileFactory.summarize(path).getSurveyInfo();
        this.metadata = new DataInfo(info);
        // Each row pairs the shared SurveyInfo with one metadata entry, in the same order as
        // samples.
        this.records = samples.stream().map(s -> new DataRow(info, s)).collect(Collectors.toList());
    }

    @Override
    public List<? extends DataMetadata> getSamples() {
        return samples;
    }

    public List<BeamSample> getBeams() {
        return beams;
    }

    @Nullable
    public DataExtras getExtras() {
        return null;
    }

    public List<DataRow> getRecords() {
        return records;
    }

    public void close() {
        reader.close();
    }

    @Override
    public DataInfo getMetadata() {
        return metadata;
    }

    /**
     * The metadata and cancel arguments are not used; every reader is built on the survey's own
     * metadata.
     */
    public DataSource createReader(DataMetadata metadata, CancelToken cancel) {
        return new DataSource(getMetadata());
    }
}

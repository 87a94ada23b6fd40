/*
 * Adapts one file to the file source's data-file interface. A subclass supplies the file's pings
 * through readSamples, and getFactory turns them into a summary and a data source. The pings are
 * read the first time they are needed and then kept for the instance, so the summary and every
 * source the factory creates share the same list. The summary records the ping count and the first
 * and last ping.
 */
package no.torteno.profos.common.data;

import java.nio.file.Path;
import java.util.List;

import no.torteno.korona.data.file.DataFile;
import no.torteno.korona.data.file.DataFileFactory;
import no.torteno.korona.data.file.DataOptions;
import no.torteno.korona.data.file.DataSummary;
import no.torteno.korona.data.model.DataInfo;
import no.torteno.korona.data.model.SummaryBuilder;
import no.torteno.korona.data.model.survey.header.SurveyInfo;
import no.torteno.korona.data.ping.DataMetadata;
import no.torteno.korona.data.util.DataDefaults;
import no.torteno.tools.concurrent.CancelToken;

/**
 * A PROFOS file as a data file of the file source: one path, with a ping at each of the times it holds.
 */
public abstract class ProfosDataFile extends DataFile {

    private final Path path;
    /**
     * Null until samples() first runs; from then on it holds the list readSamples returned, and
     * every later call reuses it.
     */
    private List<DataMetadata> samples;

    protected ProfosDataFile(Path path) {
        this.path = path;
    }

    /** The file's pings (time in epoch milliseconds, position), in file order. */
    protected abstract List<DataMetadata> readSamples();

    @Override
    public Path getPath() {
        return path;
    }

    @Override
    public List<Path> getPaths() {
        return List.of(path);
    }

    @Override
    public DataFileFactory getFactory() {
        List<DataMetadata> pings = samples();
        SurveyInfo info = new SurveyInfo(pings.size());
        // An empty file still gets a summary, built from two nulls, so getFirst and getLast are
        // never called on an empty list.
        DataSummary summary = new DataSummary(info, pings.isEmpty() ? SummaryBuilder.build(null, null)
                : SummaryBuilder.build(pings.getFirst(), pings.getLast()), getPaths());
        return new DataFileFactory(summary) {
            @Override
            public DataOptions createSource(DataDefaults defaults, CancelToken cancel) {
                return new DataOptions() {
                    @Override
                    public List<? extends DataMetadata> getSamples() {
                        return pings;
                    }

                    @Override
                    public DataInfo getMetadata() {
                        return new DataInfo(info);
                    }
                };
            }
        };
    }

    /**
     * Synchronized so that two threads asking at once read the file only once; if readSamples
     * returns null, it is called again on the next request.
     */
    private synchronized List<DataMetadata> samples() {
        if (samples == null) {
            samples = readSamples();
        }
        return samples;
    }
}

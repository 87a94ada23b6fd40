// Stand-in for the processing engine's index reader: the summary of an .idx file (its header and first and last
// ping).
package no.torteno.korona.data.io.index;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.List;

import no.torteno.korona.data.DataStore;
import no.torteno.korona.data.file.DataSummary;
import no.torteno.korona.data.model.SummaryBuilder;

public final class IndexReader {

    private IndexReader() {
    }

    /**
     * @param paths the files the index covers
     * @throws UncheckedIOException when it can't be read; an index without a header is a DataException
     */
    public static DataSummary read(Path idxFile, List<Path> paths, DataStore store) {
        IndexFile index;
        try {
            index = IndexFile.read(idxFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<IndexRecord> records = index.getRecords();
        SummaryBuilder.Span span = records.isEmpty() ? SummaryBuilder.build(null, null)
                : SummaryBuilder.build(records.get(0), records.get(records.size() - 1));
        return new DataSummary(index.getHeader().toSurveyInfo(), span, paths);
    }
}

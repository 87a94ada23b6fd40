// Stand-in for the processing engine's index reader: the summary of an .idx file (its header, first ping and end
// record, just after its last ping).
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
        if (records.isEmpty()) {
            return new DataSummary(index.getHeader().toSurveyInfo(), SummaryBuilder.build(null, null), paths);
        }
        IndexRecord last = records.get(records.size() - 1);
        IndexRecord end = new IndexRecord(last.getTime() / 1000 + 1, last.getSequence() + 1, last.getDistance(),
                last.getPosition(), last.getFileIndex() + 1);
        SummaryBuilder.Span span = SummaryBuilder.build(records.get(0), end);
        return new DataSummary(index.getHeader().toSurveyInfo(), span, paths);
    }
}

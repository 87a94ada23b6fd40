// Stand-in for the processing engine's index file: an .idx file read back (see IndexWriter for its form).
package no.torteno.korona.data.io.index;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.DataException;
import no.torteno.korona.data.DataStore;
import no.torteno.korona.data.meta.Navigation;
import no.torteno.korona.data.util.DataDefaults;
import no.torteno.tools.geo.GeoPoint;

import org.jetbrains.annotations.Nullable;

public class IndexFile {
    private final FileHeader header;
    private final List<IndexRecord> records;

    private IndexFile(FileHeader header, List<IndexRecord> records) {
        this.header = header;
        this.records = records;
    }

    /** Reads the file; one that can't be read or has no header is a DataException. */
    public static IndexFile open(DataDefaults defaults, Path file, DataStore store) {
        try {
            return read(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static IndexFile read(Path file) throws IOException {
        FileHeader header = null;
        List<HeaderItem> items = new ArrayList<>();
        List<IndexRecord> records = new ArrayList<>();
        for (String line : Files.readAllLines(file)) {
            if (line.startsWith("# ")) {
                String[] parts = line.substring(2).split(" ", 2);
                HeaderItem item = new HeaderItem(parts[0], parts.length > 1 ? parts[1] : "");
                if (item.name().equals("time")) {
                    header = new FileHeader(Long.parseLong(item.value()));
                } else {
                    items.add(item);
                }
            } else if (!line.isBlank()) {
                String[] v = line.trim().split("\\s+");
                GeoPoint position = new GeoPoint(Double.parseDouble(v[4]), Double.parseDouble(v[3]));
                records.add(new IndexRecord(Long.parseLong(v[0]), Long.parseLong(v[1]), Double.parseDouble(v[2]),
                        Double.isNaN(position.getLatitude()) ? null : position, Long.parseLong(v[5])));
            }
        }
        if (header == null) {
            throw new DataException("No index header in " + file);
        }
        FileHeader found = header;
        items.forEach(found::read);
        return new IndexFile(found, records);
    }

    public FileHeader getHeader() {
        return header;
    }

    public List<IndexRecord> getRecords() {
        return records;
    }

    /** The positions of the pings, when the index gives any. */
    @Nullable
    public Navigation getNavigation() {
        List<GeoPoint> positions = records.stream().map(IndexRecord::getPosition).filter(p -> p != null).toList();
        return positions.isEmpty() ? null : new Navigation(positions);
    }
}

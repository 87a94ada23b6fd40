// Stand-in for the processing engine's index writer: writes an .idx file, in the stand-in's text form: header lines
// "# NAME VALUE", then one line a ping "SECONDS SEQUENCE DISTANCE LATITUDE LONGITUDE FILEINDEX".
package no.torteno.korona.data.io.index;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import no.torteno.tools.geo.GeoPoint;

public class IndexWriter implements AutoCloseable {
    private final BufferedWriter out;

    public IndexWriter(Path file) throws IOException {
        out = Files.newBufferedWriter(file);
    }

    public void writeHeader(HeaderItem item) throws IOException {
        out.write("# " + item.name() + " " + item.value() + "\n");
    }

    public void write(IndexRecord record) throws IOException {
        GeoPoint position = record.getPosition() != null ? record.getPosition() : new GeoPoint();
        out.write(String.format(Locale.ROOT, "%d %d %s %s %s %d%n", record.getTime() / 1000, record.getSequence(),
                record.getDistance(), position.getLatitude(), position.getLongitude(), record.getFileIndex()));
    }

    @Override
    public void close() throws IOException {
        out.close();
    }
}

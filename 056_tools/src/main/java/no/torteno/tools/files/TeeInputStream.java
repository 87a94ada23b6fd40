/*
 * Copies every byte read from the source into the sink as it passes, so the sink receives exactly
 * what the reader consumed. Only the read methods feed the sink. skip, mark, reset and close go
 * straight to the source, so skipped bytes never reach the sink and bytes read again after reset
 * are written a second time. Closing closes only the source and leaves the sink open.
 */
package no.torteno.tools.files;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A (splitting) adapter for an {@link InputStream}, passing the underlying bytes to a given {@link OutputStream} as they are read.
 * In practice, this can make the source behave as if it was read twice.
 */
public class TeeInputStream extends InputStream {
    private final InputStream source;
    private final OutputStream sink;

    /**
     * Constructs an adapter acting as a newly opened stream to the source.
     *
     * @param source    the stream to pass data from
     * @param sink      the destination for data
     */
    public TeeInputStream(final InputStream source, final OutputStream sink) {
        this.source = source;
        this.sink = sink;
    }

    @Override
    public int read() throws IOException {
        final int chunk = source.read();
        if (chunk >= 0) {
            // Only real bytes are copied; the -1 returned at end of stream is not written.
            sink.write(chunk);
        }
        return chunk;
    }

    @Override
    public int read(final byte[] buffer) throws IOException {
        // Routed through the three-argument read so that bulk reads are copied in only one place.
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(final byte[] buffer, final int offset, final int length) throws IOException {
        final int count = source.read(buffer, offset, length);
        // A count of zero or -1 means nothing was read, so nothing is written.
        if (count > 0) {
            sink.write(buffer, offset, count);
        }
        return count;
    }

    @Override
    public long skip(final long n) throws IOException {
        return source.skip(n);
    }

    @Override
    public int available() throws IOException {
        return source.available();
    }

    @Override
    public void close() throws IOException {
        source.close();
    }

    @Override
    public void mark(final int readlimit) {
        source.mark(readlimit);
    }

    @Override
    public void reset() throws IOException {
        source.reset();
    }

    @Override
    public boolean markSupported() {
        return source.markSupported();
    }


}

// Stand-in for the processing engine's summary builder: the span of a data file from its first ping to its end record.
package no.torteno.korona.data.model;

import no.torteno.korona.data.ping.DataMetadata;

import org.jetbrains.annotations.Nullable;

public final class SummaryBuilder {

    /** The first ping and the end record (just after the last ping); both null when the file has no pings. */
    public static final class Span {
        public final DataMetadata first;
        public final DataMetadata last;

        Span(DataMetadata first, DataMetadata last) {
            this.first = first;
            this.last = last;
        }

        public boolean isEmpty() {
            return first == null;
        }
    }

    private SummaryBuilder() {
    }

    public static Span build(@Nullable DataMetadata first, @Nullable DataMetadata end) {
        return new Span(first, end);
    }
}

package no.torteno.echo.view;

import java.util.Objects;
import java.util.stream.Stream;

import no.torteno.korona.data.record.Record;
import no.torteno.korona.data.source.DataSource;
import no.torteno.profos.model.sonar.ResultSource;
import no.torteno.tools.geo.GeoPoint;

/**
 * Target positions taken from the records of a data source. Records without a
 * position are skipped.
 */
public class TargetSource implements ResultSource {
    private final DataSource source;

    public TargetSource(DataSource source) {
        this.source = source;
    }

    @Override
    public Stream<GeoPoint> targets() {
        // A new stream is built on every call, because a Stream can be consumed only once.
        return this.source.getTable().rows()
                .map(Record::getPosition)
                .filter(Objects::nonNull);
    }

}

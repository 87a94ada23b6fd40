/*
 * Supplies the data source's target positions as a stream for the ping model, skipping targets
 * that have no position.
 */
package no.torteno.echo.view.export;

import java.util.Objects;
import java.util.stream.Stream;

import no.torteno.korona.data.model.DataSource;
import no.torteno.korona.data.target.Target;
import no.torteno.profos.model.TargetProvider;
import no.torteno.tools.geo.GeoPoint;

public final class SchoolTargets implements TargetProvider {
    
    private final DataSource source;

    public SchoolTargets(DataSource source) {
        this.source = source;
    }
    
    @Override
    public Stream<GeoPoint> getPositions() {
        return source.getData().getTargets().stream()
                .map(Target::getPosition)
                .filter(Objects::nonNull);
    }
    
}

package no.torteno.aspect;

import java.util.List;

import no.torteno.aspect.area.AreaAllPingsSource;
import no.torteno.aspect.area.AreaPerPingSource;
import no.torteno.aspect.box.BoxAllPingsSource;
import no.torteno.aspect.box.BoxPerPingSource;
import no.torteno.aspect.center.CenterAllPingsSource;
import no.torteno.aspect.center.CenterPerPingSource;
import no.torteno.profos.model.BeamType;
import no.torteno.school.processing.aspect.id.MatchingIdSource;

/**
 * Which aspects are computed for the schools of a beam type: area, bounding box and centre, per ping and
 * over all pings, and the pairing with a school of the other beam type. Both beam types have the same aspects.
 */
public final class AspectDefinition {

    private static final AspectDefinition DEFAULT = new AspectDefinition(
            List.of(new AreaAllPingsSource(), new BoxAllPingsSource(), new CenterAllPingsSource(), new MatchingIdSource()),
            List.of(new AreaPerPingSource(), new BoxPerPingSource(), new CenterPerPingSource()));

    private final List<AllPingsSource> allSources;
    private final List<PerPingSource> perPingSources;

    private AspectDefinition(List<AllPingsSource> allSources, List<PerPingSource> perPingSources) {
        this.allSources = allSources;
        this.perPingSources = perPingSources;
    }

    public static AspectDefinition forType(BeamType type) {
        return DEFAULT;
    }

    public List<AllPingsSource> getAllSources() {
        return allSources;
    }

    public List<PerPingSource> getPerPingSources() {
        return perPingSources;
    }
}

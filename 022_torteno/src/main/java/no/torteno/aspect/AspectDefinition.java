/*
 * Holds two fixed pairs of source lists, built once and shared, and forType picks one pair by beam
 * type. Each pair holds the sources of aspects computed once over all pings and the sources of
 * aspects computed per ping. The omni and vertical definitions differ only in their size sources.
 * The all-pings aspects are computed from the finished per-ping ones, so each all-pings source
 * here has its per-ping counterpart in the same definition.
 */
package no.torteno.aspect;

import java.util.List;

import no.torteno.aspect.area.AreaAllPingsSource;
import no.torteno.aspect.area.AreaPerPingSource;
import no.torteno.aspect.box.BoxAllPingsSource;
import no.torteno.aspect.box.BoxPerPingSource;
import no.torteno.aspect.center.CenterAllPingsSource;
import no.torteno.aspect.center.CenterPerPingSource;
import no.torteno.profos.model.BeamType;
import no.torteno.school.dimensions.VerticalSizeParam;
import no.torteno.school.dimensions.VerticalSizeValue;
import no.torteno.school.processing.aspect.file.FileSource;
import no.torteno.school.processing.aspect.id.IdDetailSource;
import no.torteno.school.processing.aspect.id.IdSource;
import no.torteno.school.processing.aspect.id.MatchingIdSource;
import no.torteno.school.processing.aspect.motion.MotionSource;
import no.torteno.school.processing.aspect.pings.PingsSource;
import no.torteno.school.processing.aspect.size.omni.OmniSizeDetailSource;
import no.torteno.school.processing.aspect.size.omni.SizeSource;
import no.torteno.school.processing.aspect.time.TimeItemSource;
import no.torteno.school.processing.aspect.time.TimeRangeSource;
import no.torteno.school.stats.SecondValue;
import no.torteno.school.stats.SvValue;

/**
 * Which aspects are computed for the schools of a beam type, in the order of their columns: time, id, pings
 * (over all pings), file (per ping), size (omni: along beam and ring; vertical: height and width), area,
 * bounding box, centre and depth, motion (over all pings), mean Sv, and the pairing with a school of the other
 * beam type. The all-pings motion and sizes read the per-ping centre and sizes.
 */
public final class AspectDefinition {

    /**
     * Omni schools take SizeSource over all pings and OmniSizeDetailSource per ping; every other
     * source is the same as in VERTICAL.
     */
    private static final AspectDefinition OMNI = new AspectDefinition(
            List.of(new TimeRangeSource(), new IdSource(), new PingsSource(), new SizeSource(), new AreaAllPingsSource(),
                    new BoxAllPingsSource(), new CenterAllPingsSource(), new MotionSource(), new SvValue(),
                    new MatchingIdSource()),
            List.of(new TimeItemSource(), new FileSource(), new IdDetailSource(), new OmniSizeDetailSource(),
                    new AreaPerPingSource(), new BoxPerPingSource(), new CenterPerPingSource(), new SecondValue()));

    /**
     * Vertical schools take VerticalSizeValue and VerticalSizeParam for size; every beam type
     * except OMNI gets this definition.
     */
    private static final AspectDefinition VERTICAL = new AspectDefinition(
            List.of(new TimeRangeSource(), new IdSource(), new PingsSource(), new VerticalSizeValue(),
                    new AreaAllPingsSource(), new BoxAllPingsSource(), new CenterAllPingsSource(), new MotionSource(),
                    new SvValue(), new MatchingIdSource()),
            List.of(new TimeItemSource(), new FileSource(), new IdDetailSource(), new VerticalSizeParam(),
                    new AreaPerPingSource(), new BoxPerPingSource(), new CenterPerPingSource(), new SecondValue()));

    private final List<AllPingsSource> allSources;
    private final List<PerPingSource> perPingSources;

    /**
     * Private, so OMNI and VERTICAL are the only instances.
     */
    private AspectDefinition(List<AllPingsSource> allSources, List<PerPingSource> perPingSources) {
        this.allSources = allSources;
        this.perPingSources = perPingSources;
    }

    public static AspectDefinition forType(BeamType type) {
        // Every BeamType value other than OMNI maps to VERTICAL.
        return type == BeamType.OMNI ? OMNI : VERTICAL;
    }

    /**
     * The lists come from List.of, so callers cannot change them.
     */
    public List<AllPingsSource> getAllSources() {
        return allSources;
    }

    public List<PerPingSource> getPerPingSources() {
        return perPingSources;
    }
}

/*
 * Selects, from all registered schools, those whose mask overlaps a grown mask map on at least one
 * of the pings the grown map covers.
 */
package no.torteno.selection.grow.ops;

import java.util.List;

import no.torteno.b.b.b.mask.MaskSet;
import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.school.School;
import no.torteno.school.SchoolRegistry;
import no.torteno.school.detection.MaskMap;
import no.torteno.school.detection.SchoolParameters;

/**
 * Finds the existing schools a grown school overlaps on any ping: those it merges into.
 */
final class CandidateFilter {

    private final SchoolRegistry registry;
    private final ProfosTransducerSettings settings;
    private final SchoolParameters parameters;

    CandidateFilter(SchoolRegistry registry, ProfosTransducerSettings settings, SchoolParameters parameters) {
        this.registry = registry;
        this.settings = settings;
        this.parameters = parameters;
    }

    List<School> findCandidates(MaskMap grown) {
        // Returns an unmodifiable list in the order getSchools gives. It is empty when the grown
        // map has no pings, since anyMatch over nothing is false.
        return registry.getSchools().stream().filter(school -> overlaps(school.getMask(), grown)).toList();
    }

    private static boolean overlaps(MaskMap school, MaskMap grown) {
        return grown.getMasks().entrySet().stream().anyMatch(entry -> {
            // Pings the school lacks are skipped, so overlap is tested only where both maps have a
            // mask.
            MaskSet mask = school.getMask(entry.getKey());
            return mask != null && mask.overlaps(entry.getValue());
        });
    }
}

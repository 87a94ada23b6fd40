/*
 * Pairs a school with the school in the parent registry whose bounding box overlaps it by the
 * largest area. A pair is stored only when each school is the other's best overlap. The partner's
 * id goes into each school's MatchingIdItem, and -1 marks a school as unmatched. Changing an id
 * fires the registry's removed-schools event. Any school that loses its old partner is reset to -1
 * and resolved again, so one change can spread to several schools.
 */
package no.torteno.school;

import java.awt.geom.Rectangle2D;

import no.torteno.aspect.box.BoxAllPingsAspect;
import no.torteno.school.processing.aspect.id.MatchingIdItem;

import org.jspecify.annotations.Nullable;

/**
 * Pairs a school with the school of the partner registry that it overlaps most.
 */
final class SchoolOverlapResolver {

    private final School school;

    /**
     * Constructor.
     *
     * @param school the changed school
     */
    SchoolOverlapResolver(School school) {
        this.school = school;
    }

    /**
     * Pairing is mutual. The partner this school overlaps most must also overlap it most.
     */
    void resolve() {
        var partner = findBestOverlap(school);
        if (partner == null) {
            clearAssignment();
            return;
        }

        assignTo(partner);
    }

    private void clearAssignment() {
        setAssignment(school, -1);
    }

    private void assignTo(School partner) {
        // Repeats the search from the partner's side, which enforces the mutual rule stated on
        // resolve.
        var match = findBestOverlap(partner);
        if (match == null) {
            clearAssignment();
            return;
        }

        // If the partner prefers another school, this school is left unmatched.
        if (match != school) {
            // The other school overlaps a different school better.
            clearAssignment();
            return;
        }

        // Both ids are set so that each school points at the other.
        setAssignment(school, partner.getId());
        setAssignment(partner, school.getId());
    }

    private static void setAssignment(School school, int id) {
        var match = school.getAspect(MatchingIdItem.class);
        final int oldPairId = match.getId();
        // An unchanged id returns early, so a pairing that is already in place fires no event and
        // starts no further resolving.
        if (oldPairId == id) {
            return;
        }

        match.setId(id);
        school.getRegistry().getRemovedSchools().fire(school);

        // The old partner is looked up before it is released, so it can be reset to -1 and paired
        // again.
        final School oldPair = school.getRegistry().getParent().getSchool(
                oldPairId);
        if (oldPair != null) {
            oldPair.getAspect(MatchingIdItem.class).setId(-1);
            oldPair.getRegistry().getRemovedSchools().fire(
                    oldPair);
            new SchoolOverlapResolver(oldPair).resolve();
        }
    }

    private static @Nullable School findBestOverlap(School school) {
        var box = school.getAspect(BoxAllPingsAspect.class).getBounds();
        // Starting at 0 with a strict comparison means boxes that only touch or lie apart are
        // never chosen, and a tie keeps the candidate found first.
        double bestOverlap = 0;
        School bestMatch = null;
        for (var candidate : school.getRegistry().getParent().getSchools()) {
            var overlap = overlapArea(
                    box,
                    candidate.getAspect(BoxAllPingsAspect.class).getBounds());
            if (overlap > bestOverlap) {
                bestOverlap = overlap;
                bestMatch = candidate;
            }
        }
        return bestMatch;
    }

    private static double overlapArea(Rectangle2D one, Rectangle2D two) {
        // For example, [0,4]x[0,2] and [2,6]x[1,3] give width min(4,6)-max(0,2)=2 and height
        // min(2,3)-max(0,1)=1, so the area is 2.
        double width = Math.min(one.getMaxX(), two.getMaxX())
                - Math.max(one.getMinX(), two.getMinX());
        if (width <= 0) {
            return 0;
        }
        double height = Math.min(one.getMaxY(), two.getMaxY())
                - Math.max(one.getMinY(), two.getMinY());
        if (height <= 0) {
            return 0;
        }
        return width * height;
    }
}

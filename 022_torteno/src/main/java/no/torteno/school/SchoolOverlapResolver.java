package no.torteno.school;

import java.awt.geom.Rectangle2D;

import no.torteno.aspect.box.BoxAllPingsAspect;
import no.torteno.school.processing.aspect.id.MatchingIdItem;

import org.jspecify.annotations.Nullable;

/**
 * Pairs a school with the school of the partner registry that it overlaps most.
 */
final class SchoolOverlapResolver {

    private final School s;

    /**
     * Constructor.
     *
     * @param s the changed school
     */
    SchoolOverlapResolver(School s) {
        this.s = s;
    }

    /**
     * Pairing is mutual. The partner school that s overlaps most must also overlap s most.
     */
    void resolve() {
        var full = findBestOverlap(s);
        if (full == null) {
            clearAssignment();
            return;
        }

        assignTo(full);
    }

    private void clearAssignment() {
        setAssignment(s, -1);
    }

    private void assignTo(School full) {
        var match = findBestOverlap(full);
        if (match == null) {
            clearAssignment();
            return;
        }

        // If the partner prefers another school, s is left unmatched.
        if (match != s) {
            // The other school overlaps a different school better.
            clearAssignment();
            return;
        }

        setAssignment(s, full.getId());
        setAssignment(full, s.getId());
    }

    private static void setAssignment(School s, int id) {
        var match = s.getAspect(MatchingIdItem.class);
        final int oldPairId = match.getId();
        // An unchanged id is a no-op, which also ends the cascade of re-resolving.
        if (oldPairId == id) {
            return;
        }

        match.setId(id);
        s.getProject().getRemovedSchools().fire(s);

        // The previous partner loses its pairing and is resolved again, which may cascade to
        // further schools.
        final School oldPair = s.getProject().getParent2().getSchool(
                oldPairId);
        if (oldPair != null) {
            oldPair.getAspect(MatchingIdItem.class).setId(-1);
            oldPair.getProject().getRemovedSchools().fire(
                    oldPair);
            new SchoolOverlapResolver(oldPair).resolve();
        }
    }

    private static @Nullable School findBestOverlap(School s) {
        var sBox = s.getAspect(BoxAllPingsAspect.class).getBounds();
        // Starting at 0 means boxes that only touch or don't meet never match. On ties the first
        // candidate wins.
        double bestOverlap = 0;
        School bestMatch = null;
        for (var candidate : s.getProject().getParent2().getSchools()) {
            var overlap = overlapArea(
                    sBox,
                    candidate.getAspect(BoxAllPingsAspect.class).getBounds());
            if (overlap > bestOverlap) {
                bestOverlap = overlap;
                bestMatch = candidate;
            }
        }
        return bestMatch;
    }

    private static double overlapArea(Rectangle2D one, Rectangle2D two) {
        // For example, (0,0)-(4,3) and (2,1)-(6,5) give width min(4,6)-max(0,2)=2 and height 2, so
        // the area is 4.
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

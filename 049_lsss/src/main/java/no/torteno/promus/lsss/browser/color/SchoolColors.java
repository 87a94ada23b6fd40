/*
 * Supplies fixed colours for drawing schools, plus colorOf, which picks a school's colour from its
 * completed state.
 */
package no.torteno.promus.lsss.browser.color;

import java.awt.Color;

import no.torteno.promus.lsss.grow.School;

/**
 * The colours the views draw schools in: a school still growing, a completed one, and the schools
 * selected beside the current one (the selection's end points).
 */
public final class SchoolColors {
    public static final Color GROWING_COLOR = Color.ORANGE;
    public static final Color COMPLETED_COLOR = new Color(0, 160, 0);
    public static final Color ENDPOINT_COLOR = Color.MAGENTA;

    private SchoolColors() {
    }

    /**
     * Decided by isCompleted alone: a completed school gets the green (0, 160, 0) and every other
     * school orange.
     */
    public static Color colorOf(School school) {
        return school.isCompleted() ? COMPLETED_COLOR : GROWING_COLOR;
    }
}

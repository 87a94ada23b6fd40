/*
 * Links a school to its screen outline, which SelectionTool builds and SelectionPainter draws and
 * hit-tests.
 */
package no.torteno.promus.lsss.overlay;

import java.awt.geom.Path2D;

import no.torteno.promus.lsss.school.School;

/**
 * A school with its outline on screen.
 *
 */
class SelectionItem
{
    private final School  feature;
    final Path2D outline;

    SelectionItem(School w, Path2D outline)
    {
        feature = w;
        this.outline = outline;
    }

    /**
     * Static accessor, so SelectionPainter can use it as a method reference in its stream.
     */
    static School schoolOf(SelectionItem it)
    {
        return it.feature;
    }
}

// Stand-in for the processing engine's colour scale (no.torteno.korona.color.scale): a colormap over a value range.
package no.torteno.korona.color.scale;

import no.torteno.korona.color.Colormap;
import no.torteno.tools.event.ChangeSignal;
import no.torteno.tools.range.FloatInterval;

/**
 * Colours values by a colormap stretched over a range (the lowest colour at the range's start); tells its
 * listeners when either changes.
 */
public final class ColorScale {

    private final ChangeSignal changes = new ChangeSignal();
    private Colormap colorMap;
    private FloatInterval range;

    public ColorScale(Colormap colorMap, FloatInterval range) {
        this.colorMap = colorMap;
        this.range = range;
    }

    public Colormap getColorMap() {
        return colorMap;
    }

    public void setColorMap(Colormap colorMap) {
        this.colorMap = colorMap;
        changes.fire();
    }

    public FloatInterval getRange() {
        return range;
    }

    public void setRange(FloatInterval range) {
        this.range = range;
        changes.fire();
    }

    /** Where a value lies in the range: 0 at its start, 1 at its end. */
    public float toUnit(float value) {
        return (value - range.lo) / (range.hi - range.lo);
    }

    /** The colour (opaque ARGB) of a value: the colormap's at its place in the range, the end colours outside it. */
    public int getColor(float value) {
        return colorMap.colorAt(Math.clamp(toUnit(value), 0f, 1f));
    }

    public ChangeSignal changes() {
        return changes;
    }
}

// Stand-in for the processing engine's colour scale source: a view whose colour scale a display module follows.
package no.torteno.korona.color;

import no.torteno.korona.color.scale.ColorScale;

public interface ColorScaleProvider {
    ColorScale getColorScale();
}

/*
 * Base type for rules checked on a whole grown school across pings, each carrying a colour for the
 * PaletteStyle superclass.
 */
package no.torteno.selection.grow.ops;

import java.awt.Color;

import no.torteno.profos.model.PingCache;
import no.torteno.school.detection.MaskMap;
import no.torteno.school.detection.SchoolParameters;

/**
 * A rule a school grown over several pings must pass to be created.
 */
abstract class ExtraRule extends PaletteStyle {

    ExtraRule(Color color) {
        super(color);
    }

    abstract boolean accepts(MaskMap school, SchoolParameters parameters, PingCache scene);
}

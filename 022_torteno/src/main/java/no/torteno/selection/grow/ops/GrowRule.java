/*
 * Base type for rules checked on a region grown within one ping, each with a colour for
 * PaletteStyle; it also provides a shared beam-angle helper.
 */
package no.torteno.selection.grow.ops;

import java.awt.Color;

import no.torteno.b.b.b.mask.MaskSet;
import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.profos.model.Ping;
import no.torteno.school.detection.SchoolParameters;

/**
 * A rule a region grown on one ping must pass to be kept.
 */
abstract class GrowRule extends PaletteStyle {

    GrowRule(Color color) {
        super(color);
    }

    abstract boolean accepts(MaskSet mask, Ping ping, SchoolParameters parameters, ProfosTransducerSettings settings);

    /**
     * The angle one beam spans, in radians.
     */
    static double beamAngle(Ping ping) {
        // The absolute span makes reversed ranges give the same angle; -60° to 60° over 64 rows
        // gives about 0.0327 rad.
        return Math.toRadians(Math.abs(ping.getAngleRange().getEnd() - ping.getAngleRange().getStart()))
                / ping.getFrame().getRows();
    }
}

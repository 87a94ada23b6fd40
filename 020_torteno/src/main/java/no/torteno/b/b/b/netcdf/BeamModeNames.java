/*
 * Holds the beam mode values NcFileReader matches against each group's beam_mode.
 */
package no.torteno.b.b.b.netcdf;

class BeamModeNames {
    static final String HORIZONTAL = "horizontal";
    static final String INSPECTION = "inspection";
    static final String VERTICAL = "vertical";

    private BeamModeNames() {
    }
}

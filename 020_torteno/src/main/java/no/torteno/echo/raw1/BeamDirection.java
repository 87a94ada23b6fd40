/*
 * Tells which of three beam directions a transceiver ping was sent in.
 */
package no.torteno.echo.raw1;

/**
 * The beam direction of a transceiver ping: the horizontal omni fan, the vertical fan or the pencil
 * (inspection) beams.
 */
public enum BeamDirection {
    OMNI,
    VERTICAL,
    PENCIL
}

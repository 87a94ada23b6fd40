/*
 * Distinguishes the two beam types a data entry or ping can have.
 */
package no.torteno.profos.model;

/**
 * The two beam types of the sonar: the horizontal omni fan and the vertical fan.
 */
public enum BeamType
{
    OMNI,
    VERTICAL
}

/*
 * Names which of the two beam data layouts a ping file uses.
 */
package no.torteno.beam;

/**
 * The two layouts of the beam data in a ping file: SH (TVG blocks of type 4) and SP (beam rows).
 */
enum SonarFormat {
    SH,
    SP
}

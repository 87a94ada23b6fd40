// Stand-in for the processing engine's data axes: along the pings, the beams or the range of a beam.
package no.torteno.korona.computation;

public enum Axis {
    PING,
    BEAM,
    RANGE
}

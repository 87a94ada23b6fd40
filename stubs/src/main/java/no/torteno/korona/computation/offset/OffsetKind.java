// Stand-in for the processing engine's transducer offset kinds.
package no.torteno.korona.computation.offset;

public enum OffsetKind {
    VERTICAL
}

// Stand-in for the processing engine's correctable objects: what carries category corrections (an interpreted school).
package no.torteno.korona.corrections;

public interface Correctable {

    CorrectionSet getCorrections();
}

// Stand-in for the processing engine's computation error: a module that can't run on the data it was given.
package no.torteno.korona.computation;

public class ComputationException extends RuntimeException {

    /** The module names itself as the one that can't run. */
    public ComputationException(SimplePingModule module, String message) {
        super(message);
    }
}

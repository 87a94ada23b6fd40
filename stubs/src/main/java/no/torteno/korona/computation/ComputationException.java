// Stand-in for the processing engine's computation error: a module that can't run on the data it was given.
package no.torteno.korona.computation;

public class ComputationException extends RuntimeException {
    private final transient SimplePingModule module;

    public ComputationException(SimplePingModule module, String message) {
        super(message);
        this.module = module;
    }

    public SimplePingModule getModule() {
        return module;
    }
}

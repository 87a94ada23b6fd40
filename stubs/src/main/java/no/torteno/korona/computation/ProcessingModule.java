// Stand-in for the processing engine's module as a processing chain holds it: its name.
package no.torteno.korona.computation;

public class ProcessingModule {
    private final String name;

    public ProcessingModule(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

// Stand-in for the processing engine's module categories: the groups of its module list a module is shown in.
package no.torteno.korona.computation;

public enum ModuleCategory {
    ANALYSIS,
    EXPORT,
    SOURCE,
    PROCESSING,
    DETECTION
}

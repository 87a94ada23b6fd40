package no.torteno.tools.help;

/**
 * Supplies a help set.
 */
@FunctionalInterface
public interface HelpSetProvider {

    HelpSet getHelpSet();

}

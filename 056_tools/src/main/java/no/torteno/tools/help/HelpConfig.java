package no.torteno.tools.help;

/**
 * Settings of a help system, given when the system is created.
 */
public class HelpConfig {
}

/*
 * Empty package-private class with no members or behaviour.
 */
package no.torteno.tools.help;

class HelpFlags {

}

/*
 * Empty package-private class with no members and no behaviour.
 */
package no.torteno.tools.ui.progress;

class Placeholder {
}

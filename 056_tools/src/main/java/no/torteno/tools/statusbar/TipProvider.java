/*
 * Supplies a status bar item's tool tip text when asked, so it can change.
 */
package no.torteno.tools.statusbar;

/**
 * Gives the tool tip of a status bar item at the moment it is asked.
 */
interface TipProvider {

    String getTipText();
}

/*
 * The two kinds of break a SeparatorParameter can stand for.
 */
package no.torteno.tools.param;

public enum SeparatorType {
    LINE, SPACE;
}

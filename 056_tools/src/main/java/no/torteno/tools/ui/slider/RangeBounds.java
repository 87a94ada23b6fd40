/*
 * Read access to a slider's current value and its upper limit.
 */
package no.torteno.tools.ui.slider;

/**
 * The current value and the largest value a slider may take.
 */
interface RangeBounds {

    int getValue();

    int getMaximum();
}

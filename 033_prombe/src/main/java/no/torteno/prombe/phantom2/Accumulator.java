/*
 * Per-index fold for building a profile: reset prepares the first size slots, accumulate folds
 * each value into slot i, and getValues returns the array to read once all values are in.
 */
package no.torteno.prombe.phantom2;

/**
 * Folds the values that land on each index of a profile into one value per index.
 */
interface Accumulator {

    /**
     * Clears the first size entries for a new profile.
     */
    void reset(int size);

    void accumulate(int i, float value);

    /**
     * The profile; only the entries below the last reset size are meaningful.
     */
    float[] getValues();
}

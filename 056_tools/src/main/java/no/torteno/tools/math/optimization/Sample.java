/*
 * One input vector with the value the model is compared against.
 */
package no.torteno.tools.math.optimization;

/**
 * A data sample: the input of the model and the value the model should give for it.
 */
public interface Sample {

    double[] input();

    double target();
}

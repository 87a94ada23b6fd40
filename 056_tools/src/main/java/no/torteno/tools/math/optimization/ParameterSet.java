/*
 * Pairs an evaluation function with the coefficient list it reads, so changing a Coefficient in
 * the list changes what evaluate returns.
 */
package no.torteno.tools.math.optimization;

import java.util.List;

/**
 * A model with the coefficients it depends on.
 */
public abstract class ParameterSet {

    private final List<Coefficient> coefficients;

    protected ParameterSet(List<Coefficient> coefficients) {
        // The list is kept as given, not copied.
        this.coefficients = coefficients;
    }

    public List<Coefficient> coefficients() {
        return coefficients;
    }

    /**
     * The model's value for the input, with the coefficients' current values.
     */
    public abstract double evaluate(double[] input);
}

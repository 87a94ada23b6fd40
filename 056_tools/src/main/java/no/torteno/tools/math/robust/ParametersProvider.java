package no.torteno.tools.math.robust;

import java.util.List;

/**
 * It has a single abstract method, so a lambda can supply the parameter list.
 */
@FunctionalInterface
public interface ParametersProvider {

    /**
     * Parameter vector describing all the quantitative model parameters. For
     * unconstrained optimization, these should typically be the model
     * coefficients.
     * 
     * @return model parameters
     */
    public List<Double> getParameters();

}

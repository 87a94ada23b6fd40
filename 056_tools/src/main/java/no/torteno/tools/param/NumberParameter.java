package no.torteno.tools.param;

/**
 * A parameter whose value is a number; editors show it as one.
 */
public interface NumberParameter {
}

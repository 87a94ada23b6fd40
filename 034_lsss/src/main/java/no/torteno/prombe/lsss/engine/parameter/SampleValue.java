package no.torteno.prombe.lsss.engine.parameter;

/**
 * The values computed for a school, over all its pings or for one ping, that the parameter groups
 * write and read.
 */
public interface SampleValue {
}

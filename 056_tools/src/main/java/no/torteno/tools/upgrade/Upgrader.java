package no.torteno.tools.upgrade;

/**
 * Has a single method, so an upgrade step can be a lambda.
 */
@FunctionalInterface
public interface Upgrader<T> {

    /**
     * Upgrades the data.
     *
     * @param t the data
     * @return  the upgraded data
     */
    T upgrade(T t);

}

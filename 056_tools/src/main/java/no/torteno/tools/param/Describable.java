package no.torteno.tools.param;

/**
 * Interface for objects that can be described using a single word which can be displayed to the user.
 */
public interface Describable {

    /**
     * Return a friendly string representing this object.
     */
    default String describe() {
        // Falls back to toString when not overridden.
        return toString();
    }
}

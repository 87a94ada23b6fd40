package no.torteno.tools.param;

/**
 * Identifies a node in a parameter tree: the name it is saved under and the title shown for it.
 */
public interface ParameterContext {

    /**
     * The name the node is saved and looked up under.
     */
    String getName();

    /**
     * The title shown to the user.
     */
    String getTitle();
}

package no.torteno.aspect;

import java.util.Collection;
import java.util.List;

import no.torteno.korona.util.value.Value;
import no.torteno.tools.node.Node;

/**
 * A result of computing one {@link AspectSource aspect}. A collection of
 * {@link Value values}.
 */
public abstract class AspectResult extends Node {
    /** Create a new aspect result instance. */
    protected AspectResult(AspectSource source) {
        // A result shares the label of its source.
        super(source.getLabel());
    }

    /**
     * The values are the node's children.
     */
    @Override
    public Collection<? extends Node> getChildren() {
        return getValues();
    }

    /** A list of values making up the result. */
    abstract public List<? extends Value> getValues();

    /**
     * Also true for a result with no values, because allMatch on an empty stream is true.
     */
    public boolean isValid() {
        return getValues().stream().allMatch(v -> v.isValid());
    }
}

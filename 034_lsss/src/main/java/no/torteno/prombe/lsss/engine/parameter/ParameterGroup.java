/*
 * Names a set of parameter fields of one value type. A group named with the TOP_LEVEL sentinel has
 * its fields written without a wrapping element.
 */
package no.torteno.prombe.lsss.engine.parameter;

import java.util.List;

import no.torteno.tools.param.ParameterName;

public abstract class ParameterGroup<C extends SampleValue> {
    protected static final ParameterName TOP_LEVEL
            = new ParameterName("topLevel");
    private final ParameterName name;

    protected ParameterGroup(ParameterName name) {
        this.name = name;
    }

    public ParameterName getName() {
        // Callers must check isTopLevel first, or this assertion fails when assertions are
        // enabled.
        assert !isTopLevel();
        return name;
    }

    public boolean isTopLevel() {
        return name.equals(TOP_LEVEL);
    }

    public abstract List<? extends ParameterField<C>> getFields();
}

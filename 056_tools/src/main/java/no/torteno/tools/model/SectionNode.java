/*
 * A tree node that carries an unmodifiable copy of a section's parameters and hands them out as a
 * ParameterSource.
 */
package no.torteno.tools.model;

import java.util.List;

import no.torteno.tools.node.Node;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.ParameterSource;

/**
 * A node of a tree that stands for a section's parameters, under the section's label.
 */
public class SectionNode extends Node implements ParameterSource {

    private final List<? extends Parameter<?>> parameters;

    public SectionNode(ParameterName label, List<? extends Parameter<?>> parameters) {
        super(label);
        // List.copyOf takes a snapshot, so later changes to the caller's list are not seen here.
        this.parameters = List.copyOf(parameters);
    }

    @Override
    public List<? extends Parameter<?>> getParameters() {
        return parameters;
    }
}

/*
 * Flattens the parameters of several groups and sources into one group, keeping only value
 * parameters and the members' order.
 */
package no.torteno.tools.param;

import java.util.Collection;
import java.util.List;

/**
 * A group of the value parameters of other groups and parameter sources, in their order.
 */
public class BasicParameterGroup extends ParameterGroup<ValueParameter<?>> {

    /**
     * @param members groups and parameter sources; other members add nothing
     */
    public BasicParameterGroup(ParameterName name, List<?> members) {
        super(name);
        for (Object member : members) {
            // A group is tested before a source, so a member that is both gives the parameters it
            // holds as a group.
            Collection<?> parameters = member instanceof ParameterGroup<?> group ? group.getParameters()
                    : member instanceof ParameterSource source ? source.getParameters() : List.of();
            for (Object parameter : parameters) {
                if (parameter instanceof ValueParameter<?> value) {
                    addParameter(value);
                }
            }
        }
    }
}

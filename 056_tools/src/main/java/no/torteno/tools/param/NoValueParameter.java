/*
 * The base for parameters that hold no value. It leaves them out of XML whatever their
 * INCLUDED_IN_XML setting, and it reports an empty Optional as their value.
 */
package no.torteno.tools.param;

import java.util.Optional;

public abstract class NoValueParameter extends Parameter {

    protected NoValueParameter(ParameterName key, Unit unit, String label) {
        super(key, unit, label);
    }

    @Override
    public boolean isIncludedInXml() {
        return false;
    }

    Optional<Void> getEmptyValue() {
        return Optional.empty();
    }

    @Override
    Object getValue() {
        return getEmptyValue();
    }

}

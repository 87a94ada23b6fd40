/*
 * A parameter that holds named child parameters instead of a value. Children are kept by name in
 * insertion order and hooked to the group's listeners, and each add or clear fires a change on the
 * group. Its own value is always an empty Optional.
 */
package no.torteno.tools.param;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import no.torteno.tools.logging.Log;

import org.jetbrains.annotations.Nullable;

public class ParameterGroup<T extends ValueParameter<?>> extends Parameter<Object> {
    private final Map<String, T> parameters = new LinkedHashMap<>();

    public ParameterGroup(ParameterName name, String label) {
        super(name, Unit.NONE, label);
    }

    /** A group labelled by its name's title. */
    public ParameterGroup(ParameterName name) {
        this(name, name.getText());
    }

    @Override
    Object getValue() {
        return Optional.empty();
    }

    @Override
    public Collection<T> getChildren() {
        return getParameters();
    }

    public Collection<T> getParameters() {
        return parameters.values();
    }

    @Nullable
    public T getParameter(String name) {
        return parameters.get(name);
    }

    /**
     * Keyed by getName(): adding a second child with the same name replaces the first, unhooks the
     * old one and logs a warning, while the name keeps its first slot in the order, because
     * LinkedHashMap does not move a replaced key.
     */
    public <P extends T> P addParameter(P parameter) {
        ValueParameter<?> value = parameters.put(parameter.getName(), parameter);
        if (value != null) {
            value.getListeners().remove(this.getListeners());
            Log.LOGGER.warning(getName() + ": Duplicate parameter: " + parameter.getName());
        }
        parameter.getListeners().add(this.getListeners());
        fireChange();
        return parameter;
    }

    public void clear() {
        // Unhook every child before dropping them, so the removed parameters no longer feed the
        // group's listeners.
        parameters.values().forEach(p -> p.getListeners().remove(this.getListeners()));
        parameters.clear();
        fireChange();
    }
}

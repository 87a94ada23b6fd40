package no.torteno.tools.param;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Only values in the given options pass validation, and text is matched through toDisplayString.
 */
public class ChoiceParameter<T> extends ValueParameter<T> {

    public ChoiceParameter(ParameterName name, T value, String label, T[] options) {
        // Arrays.asList is backed by the array, so later writes to the array show in the options.
        this(name, value, label, Arrays.asList(options));
    }

    public ChoiceParameter(ParameterName name, T value, String label, List<T> options) {
        this(name, value, label, options, new ChoiceConverter<T>());
    }

    /** The options before the label, as some callers give them; no label when left out. */
    public ChoiceParameter(ParameterName name, T value, T[] options, String label) {
        this(name, value, label, options);
    }

    public ChoiceParameter(ParameterName name, T value, T[] options) {
        this(name, value, "", options);
    }

    /** Moves the value by steps options along the list, wrapping round at either end (a key press cycling it). */
    public void step(int steps) {
        List<T> options = getList();
        int size = options.size();
        setValue(options.get(Math.floorMod(options.indexOf(getValue()) + steps, size)));
    }

    /**
     * The converter is created before the super call because this cannot be passed while chaining
     * constructors.
     */
    private ChoiceParameter(ParameterName name, T value, String label, List<T> options, ChoiceConverter<T> converter) {
        super(name, value, Unit.NONE, label, converter, Validators.oneOf(options));
        // Until this line the converter's owner is null, so it must not be used during the super
        // constructor.
        converter.owner = this;
    }

    @Override
    @NotNull
    public List<T> getList() {
        List<T> result = super.getList();
        assert result != null;
        return result;
    }

    /** The choices: {@link #getList()}. */
    public List<T> getValues() {
        return getList();
    }

    /**
     * Given a choice, return a "friendly" name to describe this.
     */
    public String toDisplayString(T value) {
        return value.toString();
    }

    public String format(T value) {
        // Describable values prefer describe() for display over toDisplayString.
        if (value instanceof Describable) {
            return ((Describable) value).describe();
        } else {
            return toDisplayString(value);
        }
    }
}

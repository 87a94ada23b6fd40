/*
 * A parameter that holds one value guarded by a replaceable validator, and acts as a progress
 * listener whose incoming values become setValue calls. Values stored through the constructor or
 * setValue are checked first and rejected with ParameterException. setValidator, and
 * updateValidator through it, throw IllegalArgumentException instead. Each accepted change
 * notifies the listeners through fireChange.
 */
package no.torteno.tools.param;

import java.util.List;
import java.util.Objects;

import no.torteno.tools.progress.ProgressListener;

import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

public abstract class ValidatedParameter<T> extends Parameter<T> implements ProgressListener<T> {

    private Validator<T> validator;
    private T value;

    protected ValidatedParameter(ParameterName key, T value, Unit unit, String label, Validator<T> validator) {
        super(key, unit, label);
        this.validator = validator;
        // The initial value is validated here, so an invalid one fails construction; the validator
        // field has to be assigned before this call.
        this.value = checkValue(value);
    }

    protected ValidatedParameter(ParameterName key, T value, Unit unit, String label) {
        this(key, value, unit, label, Validators.acceptAll());
    }

    @Override
    public void listen(T input) {
        setValue(input);
    }

    public void addListener(ProgressListener<? super T> listener) {
        getListeners().addListener(listener);
        // A new listener is called at once with the current value, so it starts from the present
        // state instead of waiting for a change.
        listener.listen(getValue());
    }

    @Override
    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        // Uses equals on the held value, so that value must not be null; an equal value returns
        // early with no validation and no event.
        if (this.value.equals(value)) {
            return;
        }
        // Validation comes before assignment, so a rejected value leaves the old one in place and
        // fires nothing.
        this.value = checkValue(value);
        fireChange();
    }

    private T checkValue(T value) {
        String error = validator.validate(value);
        if (error != null) {
            throw new ParameterException(this, error);
        }
        return value;
    }

    public abstract T parseElement(Element in);

    public Validator<T> getValidator() {
        return validator;
    }

    public void setValidator(Validator<T> validator, T value) {
        // The given value is checked against the new validator, then both are swapped in, and a
        // change fires even when the value is unchanged.
        String error = validator.validate(value);
        if (error != null) {
            throw new IllegalArgumentException(error);
        }
        this.validator = validator;
        this.value = value;
        fireChange();
    }

    public void updateValidator(Validator<T> validator, T value) {
        // The current value is kept if the new validator accepts it, and the given fallback is
        // used only otherwise. For example, moving from options [a, b] to [b, c] keeps b but
        // replaces a.
        if (validator.validate(this.value) != null) {
            setValidator(validator, value);
        } else {
            this.validator = validator;
            fireChange();
        }
    }

    public void setListValue(List<T> list, T value) {
        // Both options and value are replaced when either differs; Objects.equals handles
        // validators that have no option list.
        if (!Objects.equals(validator.getOptions(), list) || !this.value.equals(value)) {
            setValidator(Validators.oneOf(list), value);
        }
    }

    public void replaceListValue(List<T> list, T value) {
        // Unlike setListValue, only a change of options counts, and the current value survives if
        // the new validator accepts it.
        if (!Objects.equals(validator.getOptions(), list)) {
            updateValidator(Validators.oneOf(list), value);
        }
    }

    @Nullable
    public List<T> getList() {
        return validator.getOptions();
    }

}

/*
 * An abstract named node of a parameter tree. It carries a unit, a label, enabled and editable
 * flags, per-key settings and change listeners. Settings live in an immutable map that is replaced
 * on each write, and a key that is absent reads as its default. fireChange runs the prepareChange
 * hook and then passes the current value from getValue to the listeners; subclasses decide when it
 * is called.
 */
package no.torteno.tools.param;

import com.google.common.collect.ImmutableMap;

import java.util.concurrent.atomic.AtomicInteger;

import no.torteno.tools.ImmutableCollections;
import no.torteno.tools.progress.Observable;

import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

/**
 * Named parameter with a unit, a label, key-based settings and change listeners.
 */
public abstract class Parameter<T> extends ParameterNode {

    public static final String ELEMENT_NAME = "parameter";

    /**
     * Flag keys are matched by identity, since ParameterKey does not override equals; each reads
     * as its declared default until it is set.
     */
    public static final ParameterKey<Boolean> HIDDEN = new ParameterKey<>(false);

    public static final ParameterKey<Boolean> ADVANCED = new ParameterKey<>(false);

    public static final ParameterKey<Boolean> REQUIRED = new ParameterKey<>(false);

    public static final ParameterKey<Boolean> DEPRECATED = new ParameterKey<>(false);

    public static final ParameterKey<Boolean> INCLUDED_IN_XML = new ParameterKey<>(true);

    public static final ParameterKey<Boolean> MULTIPLE = new ParameterKey<>(false);

    /**
     * The counter is static and atomic, so parameters get distinct ids in creation order even when
     * created on several threads.
     */
    private static final AtomicInteger idSequence = new AtomicInteger(0);
    private final int id = idSequence.getAndIncrement();

    private Unit unit;
    private String label;
    private boolean enabled = true;
    private boolean editable = true;
    /**
     * Only non-default settings are stored; an empty map means every key reads its default.
     */
    private ImmutableMap<ParameterKey<?>, Object> settings = ImmutableMap.of();

    private final Observable<T> listeners = new Observable<>();

    protected Parameter(ParameterName key, Unit unit, String label) {
        super(key);
        this.unit = unit;
        this.label = label;
    }

    /**
     * A hook that fireChange runs before reading the value; it is empty here, so overrides can
     * bring state up to date first.
     */
    protected void prepareChange() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public boolean isIncludedInXml() {
        // Driven by the INCLUDED_IN_XML setting, which is true unless it has been set to false.
        return get(INCLUDED_IN_XML);
    }

    public <P> P get(ParameterKey<P> key) {
        return key.resolve(settings);
    }

    // Setting a key back to its default removes it from the map
    public <P> void set(ParameterKey<P> key, P value) {
        // Each write builds a new immutable map; setting HIDDEN to false when it is unset leaves
        // the contents unchanged.
        settings = key.defaultValue.equals(value) ? ImmutableCollections.removeKey(settings, key) : ImmutableCollections.withEntry(settings, key, value);
    }

    public Observable<T> getListeners() {
        return listeners;
    }

    /** The listeners told of each change: {@link #getListeners}. */
    public Observable<T> changes() {
        return listeners;
    }

    // Value
    abstract T getValue();

    public void fireChange() {
        prepareChange();
        // prepareChange runs before getValue is read, so any state it adjusts is already reflected
        // in what listeners receive.
        listeners.fire(getValue());
    }

    public String getTitle() {
        // The title and the name both come from the ParameterName context, not from the label.
        return getContext().getTitle();
    }

    public String getName() {
        return getContext().getName();
    }

    public Unit getType() {
        return unit;
    }

    public void setType(Unit unit) {
        this.unit = unit;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    protected Element newElement() {
        return newNamedElement(ELEMENT_NAME);
    }

    @Override
    public String toString() {
        return getName() + " (" + getLabel() + ")";
    }

    @Nullable
    public String getHelpText() {
        // Null means there is no help text; subclasses override this.
        return null;
    }

    int getId() {
        // The package-private id drawn from the shared sequence.
        return id;
    }
}

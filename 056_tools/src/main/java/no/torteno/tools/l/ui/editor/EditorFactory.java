/*
 * Maps parameter classes to editor classes and builds an editor for a parameter by reflection.
 * create picks the most specific registered parameter class the item is an instance of. It then
 * calls that editor's constructor taking the matched class and an EditorContext, and gives the new
 * editor the parameters it is laid out with. The one-item variant passes a list holding only the
 * item.
 */
package no.torteno.tools.l.ui.editor;

import com.google.common.util.concurrent.UncheckedExecutionException;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import no.torteno.tools.param.ActionParameter;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.ChoiceParameter;
import no.torteno.tools.param.DateParameter;
import no.torteno.tools.param.LabelParameter;
import no.torteno.tools.param.ListValueParameter;
import no.torteno.tools.param.NumberParameter;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.ParameterGroup;
import no.torteno.tools.param.PasswordParameter;
import no.torteno.tools.param.SeparatorParameter;
import no.torteno.tools.param.TextAreaParameter;
import no.torteno.tools.param.ValueParameter;

/**
 * Factory for creating property editors.
 */
public class EditorFactory {

    /**
     * The iteration order of this HashMap is unspecified, so create selects by class specificity,
     * not by registration order.
     */
    private final Map<Class<?>, Class<?>> editorTypes = new HashMap<>();

    public EditorFactory() {
        editorTypes.put(BooleanParameter.class, BooleanEditor.class);
        editorTypes.put(ChoiceParameter.class, ChoiceEditor.class);
        editorTypes.put(ActionParameter.class, ActionEditor.class);
        editorTypes.put(LabelParameter.class, LabelEditor.class);
        editorTypes.put(ListValueParameter.class, ListValueEditor.class);
        editorTypes.put(NumberParameter.class, NumberEditor.class);
        editorTypes.put(DateParameter.class, DateEditor.class);
        editorTypes.put(ParameterGroup.class, GroupEditor.class);
        editorTypes.put(PasswordParameter.class, PasswordEditor.class);
        editorTypes.put(SeparatorParameter.class, SeparatorEditor.class);
        editorTypes.put(TextAreaParameter.class, TextAreaEditor.class);
        editorTypes.put(ValueParameter.class, ValueEditor.class);
    }

    /**
     * Creates a property editor for a parameter.
     *
     * @param item Parameter item
     * @param context Editor context
     * @return Property editor
     */
    public PropertyEditor<?> create(Parameter<?> item, EditorContext context) {
        return create(item, context, Collections.singletonList(item));
    }

    /**
     * Creates a property editor for a parameter.
     *
     * @param item Parameter item
     * @param context Editor context
     * @param items Parameters laid out together with the item
     * @return Property editor
     */
    public PropertyEditor<?> create(Parameter<?> item, EditorContext context, Collection<? extends Parameter<?>> items) {
        // A later entry replaces the match only when its key is a subclass of the current key. An
        // item matching both ValueParameter and one of its subclass keys ends on the subclass
        // editor, whichever entry is seen first.
        Entry<Class<?>, Class<?>> match = null;
        for (Entry<Class<?>, Class<?>> e : editorTypes.entrySet()) {
            if (e.getKey().isInstance(item)
                    && (match == null
                    || match.getKey().isAssignableFrom(e.getKey()))) {
                match = e;
            }
        }
        // Items that no registered key covers are rejected, with the parameter name and class in
        // the message.
        if (match == null) {
            throw new IllegalArgumentException(item.getName() + ", " + item.getClass().getName());
        }
        try {
            // The constructor is looked up by the key class, not the item's runtime class, so each
            // editor needs a public constructor declared with exactly that parameter type.
            Constructor<?> ctor = match.getValue().getConstructor(match.getKey(), EditorContext.class);
            PropertyEditor<?> editor = (PropertyEditor<?>) ctor.newInstance(item, context);
            editor.setItems(items);
            return editor;
        } catch (ReflectiveOperationException ex) {
            // Missing constructors and exceptions thrown while constructing are rethrown
            // unchecked.
            throw new UncheckedExecutionException(ex);
        }
    }

}

/*
 * Wraps one TextEditor and hands it layout, refresh and validation. Each value parameter edited as
 * text therefore shows a title label plus that editor's field.
 */
package no.torteno.tools.l.ui.editor;

import javax.swing.JComponent;

import no.torteno.tools.param.ValueParameter;
import no.torteno.tools.ui.GridBagHelper;

/**
 * Property editor for values edited as text.
 */
public class ValueEditor extends PropertyEditor<ValueParameter<?>> {

    private final TextEditor text;

    public ValueEditor(ValueParameter<?> item, EditorContext context) {
        super(item, context);
        text = new TextEditor(item, context);
    }

    @Override
    public void layoutEditor(GridBagHelper gridBag) {
        addTitleLabel(gridBag);
        // The field's own component is placed, so layout and refresh always work on the same
        // component.
        layout(gridBag, getComponent());
    }

    @Override
    public void refresh() {
        text.refresh();
        setComponents(getComponent());
    }

    @Override
    public JComponent getComponent() {
        return text.getComponent();
    }

    /**
     * Commits the typed text; false if the parameter refused it.
     */
    @Override
    public boolean isValid() {
        return text.validateValue();
    }
}

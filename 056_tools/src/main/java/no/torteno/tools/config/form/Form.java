/*
 * Holds a panel, the parameters it may edit and the FieldFactory that builds their editors;
 * createField checks membership, then builds the field with the panel as parent, which the factory
 * uses for dialogs such as the directory chooser. Adding the field to the panel is left to the
 * caller.
 */
package no.torteno.tools.config.form;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import no.torteno.tools.config.form.fields.FieldFactory;
import no.torteno.tools.param.Parameter;

/**
 * Edits a list of parameters on a panel: the caller lays out the field made for each parameter.
 */
public class Form {

    private final JPanel panel;
    private final FieldFactory fieldFactory;
    private final List<? extends Parameter<?>> parameters;

    public Form(JPanel panel, FieldFactory fieldFactory, List<? extends Parameter<?>> parameters) {
        this.panel = panel;
        this.fieldFactory = fieldFactory;
        this.parameters = parameters;
    }

    public JPanel getComponent() {
        return panel;
    }

    /**
     * A field that shows the parameter's value and sets it when edited.
     *
     * @throws IllegalArgumentException when the parameter is not one of the form's
     */
    public JComponent createField(Parameter<?> parameter) {
        // Membership uses List.contains, so equals decides, and a parameter outside the list fails
        // before any component is made.
        if (!parameters.contains(parameter)) {
            throw new IllegalArgumentException(parameter.getName() + " is not in this form");
        }
        return fieldFactory.create(parameter, panel);
    }
}

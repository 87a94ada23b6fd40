/*
 * Builds one grid form from a list of value parameters, with a property editor per parameter made
 * by EditorFactory and laid out row by row. Each editor's isValid is registered as the commit of
 * its input, so CurrentInputComponent.commitEdit goes through it. Every parameter change schedules
 * refresh on the Swing event queue, which refreshes all editors and revalidates the grid; refresh
 * also runs whenever the form is fetched.
 */
package no.torteno.tools.param.gui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import no.torteno.tools.l.ui.editor.EditorContext;
import no.torteno.tools.l.ui.editor.EditorFactory;
import no.torteno.tools.l.ui.editor.PropertyEditor;
import no.torteno.tools.param.ValueParameter;
import no.torteno.tools.swing.CurrentInputComponent;
import no.torteno.tools.ui.GridBagHelper;
import no.torteno.tools.ui.HorizontalAlignment;

/**
 * A form for parameters: one row each, the parameter's title and the property editor for its value. Typed text
 * goes to the parameter on Enter, when the field is left, or on {@link CurrentInputComponent#commitEdit}.
 * A row is shown while its parameter is editable.
 */
public class ParameterEditor {

    private final GridBagHelper grid = new GridBagHelper();
    /** Keeps the rows at the left of the space the form is given. */
    private final JPanel form = new JPanel(new BorderLayout());
    /**
     * Insertion order follows the parameter list, so refresh visits editors in row order; a
     * parameter listed twice keeps only its last editor in this map.
     */
    private final Map<ValueParameter<?>, PropertyEditor<?>> editors = new LinkedHashMap<>();

    public ParameterEditor(List<? extends ValueParameter<?>> parameters) {
        grid.getConstraints().insets = new Insets(2, 4, 2, 4);
        grid.getConstraints().anchor = GridBagConstraints.WEST;
        form.add(grid.getPanel(), BorderLayout.WEST);
        EditorContext context = new EditorContext(20, false, item -> HorizontalAlignment.LEFT);
        EditorFactory factory = new EditorFactory();
        for (ValueParameter<?> parameter : parameters) {
            PropertyEditor<?> editor = factory.create(parameter, context, parameters);
            editor.layoutEditor(grid);
            CurrentInputComponent.setCommit(editor.getComponent(), editor::isValid);
            editors.put(parameter, editor);
            // Listeners added later may change what is shown, so the rows are updated after all have run.
            parameter.getListeners().add(value -> SwingUtilities.invokeLater(this::refresh));
        }
        refresh();
    }

    /** The form. */
    public JComponent getEditorComponent() {
        refresh();
        return form;
    }

    /** The input of the given parameter. */
    public JComponent getInputComponent(ValueParameter<?> parameter) {
        // Throws NullPointerException for a parameter not given to the constructor, as the map
        // then has no editor.
        return editors.get(parameter).getComponent();
    }

    private void refresh() {
        editors.values().forEach(PropertyEditor::refresh);
        grid.getPanel().revalidate();
    }
}

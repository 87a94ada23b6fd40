/*
 * Builds one child editor for each parameter of the group and lays them out on a private grid.
 * That grid's panel then acts as the group's single component in the outer layout. Refreshing the
 * group refreshes every child before the panel itself.
 */
package no.torteno.tools.l.ui.editor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import no.torteno.tools.param.ParameterGroup;
import no.torteno.tools.param.ValueParameter;
import no.torteno.tools.ui.GridBagHelper;

/**
 * Property editor for groups: the editors of the group's parameters, laid out together.
 */
public class GroupEditor extends PropertyEditor<ParameterGroup<?>> {

    private final List<PropertyEditor<?>> editors = new ArrayList<>();
    private final GridBagHelper grid = new GridBagHelper();

    public GroupEditor(ParameterGroup<?> item, EditorContext context) {
        super(item, context);
        // Every child is created with the group's full parameter list, so the factory can see its
        // siblings.
        EditorFactory factory = new EditorFactory();
        for (ValueParameter<?> parameter : item.getParameters()) {
            PropertyEditor<?> editor = factory.create(parameter, context, item.getParameters());
            // Children are laid out once, here, into the private grid, never into the outer layout
            // that layoutEditor receives.
            editor.layoutEditor(grid);
            editors.add(editor);
        }
    }

    @Override
    public void layoutEditor(GridBagHelper gridBag) {
        addTitleLabel(gridBag);
        layout(gridBag, grid.getPanel());
    }

    @Override
    public void refresh() {
        editors.forEach(PropertyEditor::refresh);
        setComponents(grid.getPanel());
    }

    @Override
    public JComponent getComponent() {
        return grid.getPanel();
    }
}

/*
 * Shows a component made by the label parameter's factory when the editor is built. Refresh and
 * layout reuse that same component.
 */
package no.torteno.tools.l.ui.editor;

import javax.swing.JComponent;

import no.torteno.tools.param.LabelParameter;
import no.torteno.tools.ui.GridBagHelper;

/**
 * Property editor for labels: shows the component the parameter makes.
 */
@SuppressWarnings("rawtypes")
public class LabelEditor extends PropertyEditor {

    private final JComponent component;

    public LabelEditor(LabelParameter item, EditorContext context) {
        super(item, context);
        // The supplier is called only here, so the label keeps one component for its whole life.
        component = item.getComponentFactory().get();
    }

    @Override
    public void layoutEditor(GridBagHelper gridBag) {
        addTitleLabel(gridBag);
        layout(gridBag, component);
    }

    @Override
    public void refresh() {
        setComponents(component);
    }

    @Override
    public JComponent getComponent() {
        return component;
    }
}

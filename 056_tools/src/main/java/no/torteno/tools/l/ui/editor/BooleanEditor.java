/*
 * Shows a flag parameter as a check box: clicks write the flag, and refresh reads it back.
 */
package no.torteno.tools.l.ui.editor;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.ui.GridBagHelper;

/**
 * Property editor for flags: a check box.
 */
public class BooleanEditor extends PropertyEditor<BooleanParameter> {

    private final JCheckBox checkBox = new JCheckBox();

    public BooleanEditor(BooleanParameter item, EditorContext context) {
        super(item, context);
        // Only user clicks raise action events, so the setSelected call in refresh doesn't write
        // the flag back.
        checkBox.addActionListener(e -> getItem().setFlag(checkBox.isSelected()));
    }

    @Override
    public void layoutEditor(GridBagHelper gridBag) {
        addTitleLabel(gridBag);
        layout(gridBag, checkBox);
    }

    @Override
    public void refresh() {
        // Reads the flag before handing the box on, so the box matches the parameter after every
        // refresh.
        checkBox.setSelected(getItem().isTrue());
        setComponents(checkBox);
    }

    @Override
    public JComponent getComponent() {
        return checkBox;
    }
}

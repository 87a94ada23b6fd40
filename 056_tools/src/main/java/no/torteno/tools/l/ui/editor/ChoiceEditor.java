/*
 * Shows a choice parameter as a combo box, with refresh rebuilding its options and selection from
 * the parameter. Picking an option writes it with setValue, and the renderer shows each option
 * through the parameter's format.
 */
package no.torteno.tools.l.ui.editor;

import java.awt.Component;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;

import no.torteno.tools.param.ChoiceParameter;
import no.torteno.tools.ui.GridBagHelper;

/**
 * Property editor for choices: a box of the parameter's options, each shown as the parameter formats it.
 */
public class ChoiceEditor<T> extends PropertyEditor<ChoiceParameter<T>> {

    private final JComboBox<T> box = new JComboBox<>();

    public ChoiceEditor(ChoiceParameter<T> item, EditorContext context) {
        super(item, context);
        // The base renderer sets colours and selection first; its text is then replaced with the
        // formatted value.
        box.setRenderer(new ItemCellRenderer(item) {
            @Override
            @SuppressWarnings("unchecked")
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
                super.getListCellRendererComponent(list, value, index, selected, focus);
                // A null value, as in an empty box, shows as empty text.
                setText(value == null ? "" : item.format((T) value));
                return this;
            }
        });
        box.addActionListener(e -> {
            // getItemAt gives null for index -1, when nothing is selected, and then nothing is
            // written.
            T selected = box.getItemAt(box.getSelectedIndex());
            if (selected != null) {
                item.setValue(selected);
            }
        });
    }

    @Override
    public void layoutEditor(GridBagHelper gridBag) {
        addTitleLabel(gridBag);
        layout(gridBag, box);
    }

    @Override
    public void refresh() {
        // A new model is built each time, so options added to or removed from the parameter show
        // up.
        box.setModel(new DefaultComboBoxModel<>(new Vector<>(getItem().getList())));
        // setSelectedItem fires the action listener, which writes the same value back to the
        // parameter.
        box.setSelectedItem(getItem().getValue());
        setComponents(box);
    }

    @Override
    public JComponent getComponent() {
        return box;
    }
}

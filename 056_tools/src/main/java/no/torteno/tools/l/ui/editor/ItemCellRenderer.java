/*
 * Renders option list cells with a per-option tooltip and, when the parameter supplies exactly one
 * icon per list entry, the matching icon.
 */
package no.torteno.tools.l.ui.editor;

import java.awt.Component;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListModel;

import no.torteno.tools.param.ValueParameter;
import no.torteno.tools.ui.icons.OptionIcon;

public class ItemCellRenderer extends DefaultListCellRenderer {

    private final ValueParameter<?> source;

    public ItemCellRenderer(ValueParameter<?> source) {
        this.source = source;
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected,
                cellHasFocus);
        // Tooltips
        List<String> tooltips = source.getOptions();
        // The tooltip comes from the option at the same position; index -1, used for the selected
        // value shown outside the list, gets none.
        setToolTipText((index >= 0 && index < tooltips.size()) ? tooltips.get(index) : null);
        // Icons
        ListModel<?> myModel = list.getModel();
        List<OptionIcon> newIcons = source.getNestedOptions();
        // Icons apply only when their count equals the list size; otherwise the icon is cleared so
        // the reused renderer keeps no earlier icon.
        if (newIcons.size() == myModel.getSize()) {
            // With no index, the entry's position is found by equality with the value to pick its
            // icon.
            if (index < 0) {
                for (int i = 0; i < myModel.getSize(); i++) {
                    if (value != null && value.equals(myModel.getElementAt(i))) {
                        newIcons.get(i).applyTo(this);
                        break;
                    }
                }
            }
            else {
                newIcons.get(index).applyTo(this);
            }
        }
        else {
            setIcon(null);        
        }
        return this;
    }
}

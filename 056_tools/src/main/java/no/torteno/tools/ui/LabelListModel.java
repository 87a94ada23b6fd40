/*
 * Read-only list model that mirrors a LabelledList's model but returns each element's label. This
 * lets a plain JList run prefix matching on the labels.
 */
package no.torteno.tools.ui;

import javax.swing.AbstractListModel;

class LabelListModel extends AbstractListModel {
    final LabelledList list;

    LabelListModel(LabelledList list) {
        this.list = list;
    }

    @Override
    public int getSize() {
        return list.getModel().getSize();
    }

    public String labelAt(int index) {
        return list.label(list.getModel().getElementAt(index));
    }

    @Override
    public Object getElementAt(int index) {
        return labelAt(index);
    }
}

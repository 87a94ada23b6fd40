package no.torteno.tools.ui;

import javax.swing.JList;
import javax.swing.text.Position;

public abstract class LabelledList<T> extends JList<T> {
    protected LabelledList() {
    }

    /**
     * Text used for keyboard prefix search; receives raw model elements.
     */
    protected abstract String label(Object element);

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public int getNextMatch(String prefix, int startIndex, Position.Bias bias) {
        // Special hack: "borrow" a temporary non-generic List over a label-model our model,
        // then call its method.
        return new JList(new LabelListModel(this)).getNextMatch(prefix, startIndex, bias);
    }
}

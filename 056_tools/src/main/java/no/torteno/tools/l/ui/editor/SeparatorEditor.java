/*
 * Fills a whole grid row with either a horizontal line or an empty label, with no title label
 * beside it.
 */
package no.torteno.tools.l.ui.editor;

import java.awt.GridBagConstraints;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSeparator;

import no.torteno.tools.param.SeparatorParameter;
import no.torteno.tools.param.SeparatorType;
import no.torteno.tools.ui.GridBagHelper;

/**
 * Property editor for separators: a line or a space across the whole row.
 */
@SuppressWarnings("rawtypes")
public class SeparatorEditor extends PropertyEditor {

    private final JComponent separator;

    public SeparatorEditor(SeparatorParameter item, EditorContext context) {
        super(item, context);
        // Any type other than LINE gives a label that holds a single space, which leaves a blank
        // row about one text line high.
        separator = item.getSeparatorType() == SeparatorType.LINE ? new JSeparator() : new JLabel(" ");
    }

    @Override
    public void layoutEditor(GridBagHelper gridBag) {
        GridBagConstraints constraints = gridBag.getConstraints();
        int fill = constraints.fill;
        // The grid's constraints object is shared with later components. Fill is switched to
        // HORIZONTAL only while the separator is added, so the line stretches across the row, and
        // then it is put back.
        constraints.fill = GridBagConstraints.HORIZONTAL;
        gridBag.addLast(separator);
        constraints.fill = fill;
    }

    @Override
    public void refresh() {
        setComponents(separator);
    }

    @Override
    public JComponent getComponent() {
        return separator;
    }
}

/*
 * Shows an action parameter as a button that fires the action on each click; there is no value to
 * show or write back.
 */
package no.torteno.tools.l.ui.editor;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

import no.torteno.tools.param.ActionParameter;
import no.torteno.tools.ui.GridBagHelper;

/**
 * Property editor for actions: a button titled with the parameter's title, which fires the action.
 */
@SuppressWarnings("rawtypes")
public class ActionEditor extends PropertyEditor {

    /**
     * Kept with its own type, because the raw PropertyEditor base offers the item only untyped.
     */
    private final ActionParameter action;

    private final JButton button;

    public ActionEditor(ActionParameter item, EditorContext context) {
        super(item, context);
        this.action = item;
        button = new JButton(item.getTitle());
        // Each click calls fireChange once.
        button.addActionListener(e -> action.fireChange());
    }

    @Override
    public void layoutEditor(GridBagHelper gridBag) {
        // The button carries the title, so the title column stays empty.
        gridBag.add(new JLabel());
        layout(gridBag, button);
    }

    @Override
    public void refresh() {
        // There is nothing to read from the parameter; only the button is handed on.
        setComponents(button);
    }

    @Override
    public JComponent getComponent() {
        return button;
    }
}

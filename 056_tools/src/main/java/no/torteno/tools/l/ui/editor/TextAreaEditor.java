/*
 * Edits a text parameter in a four-row scrolling text area. The parameter receives the area at
 * construction through bindArea. The editor commits the area's text to the parameter when the area
 * loses focus, and refresh copies the parameter's formatted value back in.
 */
package no.torteno.tools.l.ui.editor;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import no.torteno.tools.param.ParameterException;
import no.torteno.tools.param.TextAreaParameter;
import no.torteno.tools.ui.GridBagHelper;

/**
 * Property editor for longer text: a text area, committed when it loses focus.
 */
public class TextAreaEditor extends PropertyEditor<TextAreaParameter> {

    private final JTextArea area;
    private final JScrollPane scrollPane;

    public TextAreaEditor(TextAreaParameter item, EditorContext context) {
        super(item, context);
        area = new JTextArea(4, context.getColumns());
        scrollPane = new JScrollPane(area);
        item.bindArea(area);
        area.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                commit();
            }
        });
    }

    private void commit() {
        String text = area.getText();
        // Text equal to the stored value is not committed again, so leaving the area without an
        // edit sets nothing.
        if (text.equals(getItem().formatValue())) {
            return;
        }
        try {
            // Only a ParameterException from setText is handled here; any other exception leaves
            // this method.
            getItem().setText(text);
        } catch (ParameterException ex) {
            EditorUtil.showError(ex, area);
            // After the dialog, the area shows the stored value again in place of the refused
            // text.
            refresh();
        }
    }

    @Override
    public void layoutEditor(GridBagHelper gridBag) {
        addTitleLabel(gridBag);
        layout(gridBag, scrollPane);
    }

    @Override
    public void refresh() {
        area.setText(getItem().formatValue());
        setComponents(area);
    }

    @Override
    public JComponent getComponent() {
        return scrollPane;
    }
}

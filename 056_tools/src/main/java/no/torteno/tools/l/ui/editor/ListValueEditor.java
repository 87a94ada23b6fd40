/*
 * Edits a list parameter in a four-row text area with one item per line. formatItems turns the
 * stored list into text through the parameter's converter, and commit parses the text back when
 * focus leaves the area. A refused value is shown in a dialog, and the area then shows the stored
 * list again.
 */
package no.torteno.tools.l.ui.editor;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import no.torteno.tools.param.Converter;
import no.torteno.tools.param.ListValueParameter;
import no.torteno.tools.param.ParameterException;
import no.torteno.tools.ui.GridBagHelper;

/**
 * Property editor for lists: one item a line, committed when the area loses focus.
 */
@SuppressWarnings("rawtypes")
public class ListValueEditor extends PropertyEditor {

    private final ListValueParameter<?> list;

    private final JTextArea area;
    private final JScrollPane scrollPane;

    public ListValueEditor(ListValueParameter<?> item, EditorContext context) {
        super(item, context);
        this.list = item;
        area = new JTextArea(4, context.getColumns());
        scrollPane = new JScrollPane(area);
        area.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                commit();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private String formatItems() {
        // The converter's type is a wildcard, so it is cast to Converter<Object> before it formats
        // the elements.
        Converter<Object> converter = (Converter<Object>) list.getConverter();
        return ((List<Object>) list.getValue()).stream().map(converter::format).collect(Collectors.joining("\n"));
    }

    private void commit() {
        // Unchanged text is not parsed again, so leaving the area without an edit never sets the
        // value. Empty text and an empty list both give "", so they count as unchanged.
        if (area.getText().equals(formatItems())) {
            return;
        }
        try {
            List<Object> items = new ArrayList<>();
            // Blank lines are skipped and every other line is trimmed before parsing: "3\n\n 5 "
            // gives two items, parsed from "3" and "5".
            for (String line : area.getText().split("\n")) {
                if (!line.isBlank()) {
                    items.add(list.getConverter().parse(line.trim()));
                }
            }
            // On success the method returns without refresh, so the user's text stays as typed.
            list.setValue(items);
            return;
        } catch (ParameterException ex) {
            EditorUtil.showError(ex, area);
        } catch (RuntimeException ex) {
            // Any other failure of the converter is wrapped in a ParameterException for this list,
            // so it reaches the same dialog.
            EditorUtil.showError(new ParameterException(list, ex), area);
        }
        // Reached only after an error: puts the stored list back into the area.
        refresh();
    }

    @Override
    public void layoutEditor(GridBagHelper gridBag) {
        addTitleLabel(gridBag);
        layout(gridBag, scrollPane);
    }

    @Override
    public void refresh() {
        area.setText(formatItems());
        // The area is passed here, but layoutEditor places its scroll pane.
        setComponents(area);
    }

    @Override
    public JComponent getComponent() {
        return scrollPane;
    }
}

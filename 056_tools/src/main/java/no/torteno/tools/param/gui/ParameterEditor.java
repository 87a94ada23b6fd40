package no.torteno.tools.param.gui;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import no.torteno.tools.param.ChoiceParameter;
import no.torteno.tools.param.ParameterException;
import no.torteno.tools.param.PasswordParameter;
import no.torteno.tools.param.ValueParameter;
import no.torteno.tools.swing.CurrentInputComponent;
import no.torteno.tools.ui.GridBagHelper;

/**
 * A form for parameters: one row each, the parameter's title and an input for its value. A choice parameter
 * gets a box of its options, a password parameter a hidden field and any other value parameter a text field.
 * Typed text goes to the parameter on Enter, when the field is left, or on {@link CurrentInputComponent#commitEdit}.
 * A row is shown while its parameter is editable.
 */
public class ParameterEditor {

    private final JPanel panel;
    private final Map<ValueParameter<?>, JComponent> inputs = new LinkedHashMap<>();
    private final Map<ValueParameter<?>, JLabel> titles = new LinkedHashMap<>();

    public ParameterEditor(List<? extends ValueParameter<?>> parameters) {
        GridBagHelper grid = new GridBagHelper();
        grid.getConstraints().insets = new Insets(2, 4, 2, 4);
        panel = grid.getPanel();
        for (ValueParameter<?> parameter : parameters) {
            JLabel title = new JLabel(parameter.getTitle() + ":");
            JComponent input = parameter instanceof ChoiceParameter<?> choice ? choiceBox(choice) : textField(parameter);
            titles.put(parameter, title);
            inputs.put(parameter, input);
            grid.noFill();
            grid.add(title);
            grid.fillHorizontal();
            grid.addLast(input);
            // Listeners added later may change what is shown, so the rows are updated after all have run.
            parameter.getListeners().add(value -> SwingUtilities.invokeLater(this::refresh));
        }
        refresh();
    }

    /** The form. */
    public JComponent getEditorComponent() {
        refresh();
        return panel;
    }

    /** The input of the given parameter. */
    public JComponent getInputComponent(ValueParameter<?> parameter) {
        return inputs.get(parameter);
    }

    private void refresh() {
        inputs.forEach((parameter, input) -> {
            input.setVisible(parameter.isEditable());
            titles.get(parameter).setVisible(parameter.isEditable());
            if (input instanceof JTextField field && !field.hasFocus()) {
                field.setText(parameter instanceof PasswordParameter ? field.getText() : parameter.formatValue());
            }
        });
        panel.revalidate();
    }

    private static <T> JComboBox<T> choiceBox(ChoiceParameter<T> choice) {
        JComboBox<T> box = new JComboBox<>();
        box.setRenderer(new DefaultListCellRenderer() {
            @Override
            @SuppressWarnings("unchecked")
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
                return super.getListCellRendererComponent(list, value == null ? "" : choice.format((T) value), index, selected, focus);
            }
        });
        Runnable update = () -> {
            box.setModel(new DefaultComboBoxModel<>(new Vector<>(choice.getList())));
            box.setSelectedItem(choice.getValue());
        };
        update.run();
        choice.getListeners().add(value -> SwingUtilities.invokeLater(update));
        box.addActionListener(e -> {
            @SuppressWarnings("unchecked")
            T selected = (T) box.getSelectedItem();
            if (selected != null && choice.getList().contains(selected)) {
                choice.setValue(selected);
            }
        });
        return box;
    }

    private static JTextField textField(ValueParameter<?> parameter) {
        JTextField field = parameter instanceof PasswordParameter ? new JPasswordField(20) : new JTextField(20);
        CurrentInputComponent.setCommit(field, () -> commit(parameter, field));
        field.addActionListener(e -> commit(parameter, field));
        field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                commit(parameter, field);
            }
        });
        return field;
    }

    /** Sets the typed text as the parameter's value; a refused text is reported and answers false. */
    private static boolean commit(ValueParameter<?> parameter, JTextField field) {
        try {
            if (parameter instanceof PasswordParameter password) {
                password.setPassword(new String(((JPasswordField) field).getPassword()));
            } else {
                parameter.setText(field.getText());
            }
            return true;
        } catch (ParameterException e) {
            JOptionPane.showMessageDialog(field, e.getMessage(), parameter.getTitle(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }
}

package no.torteno.tools.config.form.fields;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Vector;
import java.util.function.Supplier;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import no.torteno.tools.param.ChoiceParameter;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.ParameterException;
import no.torteno.tools.param.ValueParameter;

/**
 * Makes the field for a parameter: a combo box for a choice, a text field for a value, and a text field with a
 * chooser button for a directory.
 */
public class FieldFactory {

    private final FieldStyle style;
    private Supplier<? extends List<? extends Parameter<?>>> directories = List::of;

    public FieldFactory(FieldStyle style) {
        this.style = style;
    }

    /**
     * The directory parameters: their fields get a chooser, which opens at the first of them that is set.
     */
    public void setDirectories(Supplier<? extends List<? extends Parameter<?>>> directories) {
        this.directories = directories;
    }

    public JComponent create(Parameter<?> parameter, Component parent) {
        if (parameter instanceof ChoiceParameter<?> choice) {
            return createChoice(choice);
        }
        if (parameter instanceof ValueParameter<?> value) {
            JTextField text = createText(value);
            if (!directories.get().contains(parameter)) {
                return text;
            }
            text.setColumns(style.getDirectoryColumns());
            JButton choose = new JButton("...");
            choose.addActionListener(e -> chooseDirectory(value, parent));
            JPanel field = new JPanel(new BorderLayout());
            field.add(text, BorderLayout.CENTER);
            field.add(choose, BorderLayout.EAST);
            return field;
        }
        throw new IllegalArgumentException("No field for " + parameter.getName());
    }

    private <T> JComboBox<T> createChoice(ChoiceParameter<T> parameter) {
        JComboBox<T> box = new JComboBox<>(new Vector<>(parameter.getList()));
        box.setSelectedItem(parameter.getValue());
        box.setRenderer(new DefaultListCellRenderer() {
            @Override
            @SuppressWarnings("unchecked")
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected,
                                                          boolean focus) {
                return super.getListCellRendererComponent(list, value == null ? "" : parameter.format((T) value),
                        index, selected, focus);
            }
        });
        box.addActionListener(e -> parameter.setValue(box.getItemAt(box.getSelectedIndex())));
        parameter.getListeners().add(value -> SwingUtilities.invokeLater(() -> box.setSelectedItem(value)));
        return box;
    }

    /**
     * The text is parsed when Enter is pressed or the field loses focus; text the parameter rejects is replaced by
     * its value.
     */
    private JTextField createText(ValueParameter<?> parameter) {
        JTextField text = new JTextField(parameter.formatValue(), style.getColumns());
        Runnable commit = () -> {
            try {
                parameter.setText(text.getText().strip());
            } catch (ParameterException e) {
                Toolkit.getDefaultToolkit().beep();
                text.setText(parameter.formatValue());
            }
        };
        text.addActionListener(e -> commit.run());
        text.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                commit.run();
            }
        });
        parameter.getListeners().add(value -> SwingUtilities.invokeLater(() -> text.setText(parameter.formatValue())));
        return text;
    }

    private void chooseDirectory(ValueParameter<?> parameter, Component parent) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        for (Parameter<?> directory : directories.get()) {
            if (directory instanceof ValueParameter<?> v && v.getValue() instanceof Optional<?> o
                    && o.orElse(null) instanceof Path path) {
                chooser.setCurrentDirectory(path.toFile());
                break;
            }
        }
        if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            File dir = chooser.getSelectedFile();
            parameter.setText(dir.getPath());
        }
    }
}

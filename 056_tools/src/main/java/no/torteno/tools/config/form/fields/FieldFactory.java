/*
 * create asks EditorFactory for a property editor, takes its component and subscribes to the
 * parameter so later value changes redraw the field. Parameters listed by the directories supplier
 * are further wrapped in a panel with a button that opens chooseDirectory, whose choice is written
 * into the parameter and so, through that listener, into the field.
 */
package no.torteno.tools.config.form.fields;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import no.torteno.tools.l.ui.editor.EditorFactory;
import no.torteno.tools.l.ui.editor.PropertyEditor;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.ValueParameter;

/**
 * Makes the field for a parameter through the property editors of {@link EditorFactory}: a combo box for a
 * choice, a text field for a value, and a text field with a chooser button for a directory.
 */
public class FieldFactory {

    private final EditorFactory editors = new EditorFactory();
    private final FieldStyle style;
    /**
     * A supplier, asked again on each create and each chooser, so parameters added later are seen;
     * it starts empty.
     */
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
        PropertyEditor<?> editor = editors.create(parameter, style);
        // Refreshed once here so the field shows the current value before any listener fires.
        editor.refresh();
        JComponent field = editor.getComponent();
        // A change made elsewhere, such as a chosen directory, is shown; a field the caller disabled stays so.
        parameter.getListeners().add(value -> SwingUtilities.invokeLater(() -> {
            boolean enabled = field.isEnabled();
            editor.refresh();
            field.setEnabled(enabled);
        }));
        if (!directories.get().contains(parameter)) {
            return field;
        }
        ((JTextField) field).setColumns(style.getDirectoryColumns());
        JButton choose = new JButton("...");
        choose.addActionListener(e -> chooseDirectory((ValueParameter<?>) parameter, parent));
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(field, BorderLayout.CENTER);
        panel.add(choose, BorderLayout.EAST);
        return panel;
    }

    private void chooseDirectory(ValueParameter<?> parameter, Component parent) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // The chooser opens at the first directory parameter whose value is an Optional holding a
        // Path; with none set it keeps JFileChooser's default start.
        for (Parameter<?> directory : directories.get()) {
            if (directory instanceof ValueParameter<?> v && v.getValue() instanceof Optional<?> o
                    && o.orElse(null) instanceof Path path) {
                chooser.setCurrentDirectory(path.toFile());
                break;
            }
        }
        if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            File dir = chooser.getSelectedFile();
            // Only an approved choice changes the parameter; the listener added in create then
            // refreshes the field.
            parameter.setText(dir.getPath());
        }
    }
}

/*
 * Lets a user edit a configuration file through a generated parameter dialog, either by reading
 * the existing XML file into a ConfigParser or by starting from an empty parser. Both paths go
 * through showEditor, which builds the editor from the parser's parameters and shows it. The
 * parser's XML is written back through the file parameter only when the dialog is accepted.
 */
package no.torteno.promus.core.config;

import java.awt.Component;
import java.io.IOException;

import no.torteno.korona.config.ConfigFileParameterEditor;
import no.torteno.korona.config.ConfigFileSettings;
import no.torteno.tools.parameter.gui.ConfigurableGUIDialog;
import no.torteno.tools.parameter.gui.ParameterEditor;
import no.torteno.tools.parameter.gui.input.GUIConfig;
import no.torteno.tools.swing.GuiUtils;
import no.torteno.tools.xml.XmlUtils;

import org.jspecify.annotations.Nullable;

final class PromusConfigEditor extends ConfigFileParameterEditor<ConfigKeys> {

    PromusConfigEditor(ConfigKeys cdsFile, ConfigFileSettings cdsEditorSettings) {
        super(cdsFile, cdsEditorSettings);
    }

    @Override
    public boolean edit(@Nullable Component parent, boolean confirm) {
        ConfigParser parser = new ConfigParser();
        try {
            // A read failure (IOException) shows an error dialog and returns false, so the editor
            // never opens over a half-loaded parser.
            var root = XmlUtils.readDocument(getFile()).getRootElement();
            parser.fromXml(root);
        } catch (IOException ex) {
            GuiUtils.showErrorDialog(parent, "Error reading file " + getFile(), ex);
            return false;
        }

        return showEditor(parent, confirm, parser);
    }

    @Override
    public boolean createNew(@Nullable Component parent) {
        // A new file always opens with confirm=true, so every parameter is editable.
        return showEditor(parent, true, new ConfigParser());
    }

    private boolean showEditor(@Nullable Component parent, boolean confirm, ConfigParser parser) {
        // The decider ignores the key and returns confirm for every parameter, so confirm=false
        // shows all parameters disabled.
        ParameterEditor editor = new ParameterEditor(parser.getParameters(), new GUIConfig().setParameterEnabledDecider(key -> {
            return confirm;
        }));

        ConfigurableGUIDialog gui = new ConfigurableGUIDialog(parent, getConfigFileService().getName().displayName(), parser).setGUI(editor.getEditorComponent());
        // Returns true as soon as the dialog is accepted; the outcome of saveXml is not checked
        // here.
        if (gui.show()) {
            getFileParameter().saveXml(parent, parser.toXml());
            return true;
        } else {
            return false;
        }
    }

}

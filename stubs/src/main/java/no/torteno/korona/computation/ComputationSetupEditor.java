// Stand-in for the processing engine's computation setup editor: edits a module setup file (.cds) of a configuration service.
package no.torteno.korona.computation;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import no.torteno.korona.config.ConfigContext;
import no.torteno.korona.config.ConfigEditor;
import no.torteno.korona.config.ConfigFileService;
import no.torteno.tools.ui.Dialogs;
import no.torteno.tools.xml.XmlFiles;
import no.torteno.tools.xml.XmlReader;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

/**
 * The setup is XML, a {@code ComputationSetup} element with one {@code module} element per module; the editor shows
 * it as text and stores it when accepted and well-formed.
 */
public class ComputationSetupEditor extends ConfigEditor {

    public ComputationSetupEditor(ConfigFileService service, ConfigContext context) {
        super(service, context);
    }

    @Override
    public boolean validateAndStore(@Nullable Component parent, boolean cancelable) {
        try {
            return edit(parent, XmlFiles.read(getFile()).getRootElement());
        } catch (IOException ex) {
            Dialogs.showError(parent, "Error reading file " + getFile(), ex);
            return false;
        }
    }

    @Override
    public boolean createDefault(@Nullable Component parent) {
        return edit(parent, DocumentHelper.createElement("ComputationSetup"));
    }

    private boolean edit(@Nullable Component parent, Element setup) {
        JTextArea text = new JTextArea(XmlReader.format(setup), 20, 60);
        while (JOptionPane.showConfirmDialog(parent, new JScrollPane(text), getService().getDescriptor().getTitle(),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            try {
                return getWriter().write(parent, XmlReader.parse(text.getText()).getRootElement());
            } catch (IOException ex) {
                Dialogs.showError(parent, "The setup is not well-formed XML", ex);
            }
        }
        return false;
    }
}

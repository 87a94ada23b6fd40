// Stand-in for the processing engine's configuration editor: edits one configuration file and writes it.
package no.torteno.korona.config;

import java.awt.Component;
import java.io.IOException;
import java.nio.file.Path;

import no.torteno.tools.ui.Dialogs;
import no.torteno.tools.xml.XmlFiles;

import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

public abstract class ConfigEditor {

    /** Writes the edited XML to the editor's file, creating its folder; a failure is shown to the user. */
    public class Writer {
        public boolean write(@Nullable Component parent, Element root) {
            try {
                XmlFiles.write(getFile(), root);
                return true;
            } catch (IOException ex) {
                Dialogs.showError(parent, "Error writing file " + getFile(), ex);
                return false;
            }
        }
    }

    private final ConfigFileService service;
    private final ConfigContext context;

    protected ConfigEditor(ConfigFileService service, ConfigContext context) {
        this.service = service;
        this.context = context;
    }

    public ConfigFileService getService() {
        return service;
    }

    public ConfigContext getContext() {
        return context;
    }

    public Path getFile() {
        return service.getSetupFile();
    }

    public Writer getWriter() {
        return new Writer();
    }

    /** Edits the existing file; cancelable false makes it a view the user can only close. True when stored. */
    public abstract boolean validateAndStore(@Nullable Component parent, boolean cancelable);

    /** Edits the defaults and writes them when accepted. */
    public abstract boolean createDefault(@Nullable Component parent);
}

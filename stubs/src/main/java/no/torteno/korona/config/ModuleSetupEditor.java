// Stand-in for the processing engine's module setup editor: the editor of a module setup file (which modules run,
// in which order). The stand-in has no module setup window: it keeps an existing file and writes an empty setup.
package no.torteno.korona.config;

import java.awt.Component;
import java.nio.file.Files;

import org.dom4j.DocumentHelper;
import org.jetbrains.annotations.Nullable;

public class ModuleSetupEditor extends ConfigEditor {

    public ModuleSetupEditor(ConfigFileService service, ConfigContext context) {
        super(service, context);
    }

    /** True when the setup file is there. */
    @Override
    public boolean validateAndStore(@Nullable Component parent, boolean cancelable) {
        return Files.exists(getFile());
    }

    /** Writes a setup with no modules. */
    @Override
    public boolean createDefault(@Nullable Component parent) {
        return getWriter().write(parent, DocumentHelper.createElement("ModuleSetup"));
    }
}

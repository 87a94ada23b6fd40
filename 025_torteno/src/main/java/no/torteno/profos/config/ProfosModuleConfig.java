/*
 * Configuration service for the module as a whole, always enabled and never hidden. Its settings
 * live in a fixed .cds file under the shared data directory and are edited in a computation config
 * table.
 */
package no.torteno.profos.config;

import java.nio.file.Path;

import no.torteno.korona.computation.ComputationConfigEditor;
import no.torteno.korona.config.ConfigContext;
import no.torteno.korona.config.ConfigEditor;
import no.torteno.tools.parameters.Name;
import no.torteno.tools.parameters.ParameterEditor;

public final class ProfosModuleConfig extends ProfosConfigBase {
    public static final Name MODULE_INFO = new Name("ProfosModuleConfiguration", "PROFOS module configuration");

    public ProfosModuleConfig() {
        super(MODULE_INFO);
    }

    @Override
    public final String getSetupName() {
        return "ProfosModuleSetup";
    }

    @Override
    public final Path getConfigPath() {
        // The path is data directory, then setup name, then a fixed file name, so changing
        // getSetupName also moves where this file is looked for.
        return getDataDirectory().resolve(getSetupName()).resolve("ProfosModuleSetup_Example__PENCIL.cds");
    }

    @Override
    protected ConfigEditor createConfigTable(ConfigContext config) {
        return new ComputationConfigEditor(this, config);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    protected ParameterEditor createEditor(ConfigContext config) {
        // The generic editor hook delegates to createConfigTable, so both routes produce the same
        // editor.
        return createConfigTable(config);
    }

}

/*
 * Describes the module-setup configuration: a fixed name, an installation subdirectory, a default
 * .cds file path and a CdsEditor for editing the file. It reports itself as a module configuration
 * that is never platform specific.
 */
package no.torteno.promus.core.config;

import java.nio.file.Path;

import no.torteno.korona.computation.CdsEditor;
import no.torteno.korona.config.ConfigFileSettings;
import no.torteno.tools.parameter.FileParameter;
import no.torteno.tools.parameter.Name;

public final class PromusModuleConfiguration extends ModuleSetupBase {

    public static final Name NAME = new Name("PromusModuleConfiguration", "PROMUS module configuration");
    public static final String subDirName = "PromusModuleSetup";

    public PromusModuleConfiguration() {
        super(PromusModuleConfiguration.NAME);
    }

    @Override
    public String getInstallationSubDirName() {
        return subDirName;
    }

    @Override
    public Path getInstallationLocation() {
        // Builds config dir, then subdirectory, then a fixed file name, e.g.
        // <configDir>/PromusModuleSetup/PromusModuleSetup_Example01__NORMAL.cds.
        return getInstallationConfigDir().resolve(getInstallationSubDirName()).resolve("PromusModuleSetup_Example01__NORMAL.cds");
    }

    @Override
    protected FileParameter.Editor createFileParameterEditor(ConfigFileSettings settings) {
        return new CdsEditor(this, settings);
    }

    @Override
    public boolean isModuleConfiguration() {
        return true;
    }

    @Override
    public boolean canBePlatformSpecific() {
        return false;
    }

}

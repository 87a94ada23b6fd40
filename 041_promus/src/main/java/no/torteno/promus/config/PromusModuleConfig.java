/*
 * Module setup service whose settings file lies in a folder named after the setup, under the
 * shared PROMUS configuration directory. Its settings editor is a computation-setup editor built
 * over this service, and the service is always enabled and never hidden.
 */
package no.torteno.promus.config;

import java.nio.file.Path;

import no.torteno.korona.computation.ComputationSetupEditor;
import no.torteno.korona.config.ConfigContext;
import no.torteno.korona.config.ConfigEditor;
import no.torteno.tools.param.ParameterName;

public final class PromusModuleConfig extends PromusConfig {
    public static final ParameterName moduleInfo = new ParameterName("PromusModuleConfiguration", "PROMUS module configuration");

    public PromusModuleConfig() {
        super(moduleInfo);
    }

    @Override
    public String getSetupName() {
        return "PromusModuleSetup";
    }

    @Override
    public Path getSetupFile() {
        // Resolves to the configuration directory, then the PromusModuleSetup folder, then the
        // fixed .cds file name, so changing getSetupName also moves the file.
        return getBaseDirectory().resolve(getSetupName()).resolve("PromusModuleSetup_Example01__NORMAL.cds");
    }

    protected ConfigEditor createSession(ConfigContext sessionStarter) {
        return new ComputationSetupEditor(this, sessionStarter);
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
    protected ConfigEditor createSettingsEditor(ConfigContext sessionStarter) {
        // The editor is built by createSession, so both paths hand out the same kind of editor.
        return createSession(sessionStarter);
    }
}

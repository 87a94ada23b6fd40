package no.torteno.promus.config;

import java.nio.file.Path;

import no.torteno.korona.computation.ComputationEditor;
import no.torteno.korona.config.ConfigEditor;
import no.torteno.korona.config.SessionStarter;
import no.torteno.tools.params.Descriptor;
import no.torteno.tools.params.Editor;

public final class PromusModuleConfig extends PromusConfig {
    public static final Descriptor moduleInfo = new Descriptor("PromusModuleConfiguration", "PROMUS module configuration");

    public PromusModuleConfig() {
        super(moduleInfo);
    }

    @Override
    public String getSetupName() {
        return "PromusModuleSetup";
    }

    @Override
    public Path getDefaultFile() {
        // The default is an example setup file in a folder named after the setup, under the PROMUS
        // config root.
        return getRootDir().resolve(getSetupName()).resolve("PromusModuleSetup_Example01__NORMAL.cds");
    }

    @Override
    protected ConfigEditor createSession(SessionStarter sessionStarter) {
        return new ComputationEditor(this, sessionStarter);
    }

    @Override
    public boolean isPrimaryModule() {
        return true;
    }

    @Override
    public boolean isExperimental() {
        return false;
    }

    /**
     * Editing goes through createSession, so the editor and a session are both a new
     * ComputationEditor.
     */
    @Override
    protected Editor createEditor(SessionStarter sessionStarter) {
        return createSession(sessionStarter);
    }
}

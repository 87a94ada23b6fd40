package no.torteno.promus.plugin;

import no.torteno.korona.plugins.ModuleService;
import no.torteno.korona.plugins.Plugin;
import no.torteno.tools.files.FileInfo;
import no.torteno.tools.parameters.Label;

public class PromusModuleService extends ModuleService {

    public PromusModuleService() {
        super(new Label("Promus"));
    }

    /**
     * Only files whose format check for 10 succeeds get a Promus plugin.
     */
    @Override
    public boolean accepts(FileInfo fileinfo) {
        return fileinfo.hasFormat(10);
    }

    @Override
    public Plugin createPlugin() {
        return new PromusPlugin();
    }

}

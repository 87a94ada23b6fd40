/*
 * Configuration service for the transducer settings, stored as an XML file named after the
 * transducer and edited through the dedicated transducer dialog.
 */
package no.torteno.profos.config;

import java.nio.file.Path;

import no.torteno.korona.config.ConfigContext;
import no.torteno.tools.parameters.Name;
import no.torteno.tools.parameters.ParameterEditor;

public final class ProfosTransducerConfig extends ProfosConfigBase {
    public static final Name TRANSDUCER_INFO = new Name(ProfosTransducerParams.TRANSDUCER_NAME, "PROFOS transducer");

    public ProfosTransducerConfig() {
        super(TRANSDUCER_INFO);
    }

    @Override
    public String getSetupName() {
        // The setup name is the service name's id, and it also names the subdirectory that the XML
        // file is resolved into.
        return getServiceName().getId();
    }

    @Override
    public Path getConfigPath() {
        return getDataDirectory().resolve(getSetupName()).resolve(ProfosTransducerParams.TRANSDUCER_NAME + ".xml");
    }

    @Override
    protected ParameterEditor createEditor(ConfigContext editorConfig) {
        return new ProfosTransducerEditor(this, editorConfig);
    }

}

/*
 * Transducer setup service whose setup name comes from the service descriptor. Its file is
 * PromusTransducer.xml in a folder of that name under the shared configuration directory, and
 * PromusTransducerEditor reads and writes it.
 */
package no.torteno.promus.config;

import java.nio.file.Path;

import no.torteno.korona.config.ConfigContext;
import no.torteno.korona.config.ConfigEditor;
import no.torteno.tools.param.ParameterName;

public final class PromusTransducerSetup extends PromusConfig {
    public static final ParameterName transducerInfo = new ParameterName("PromusTransducer", "PROMUS transducer");

    public PromusTransducerSetup() {
        super(transducerInfo);
    }

    @Override
    public String getSetupName() {
        return getDescriptor().getName();
    }

    @Override
    public Path getSetupFile() {
        // TRANSDUCER_NAME is shared with PromusTransducerConfig, so renaming it changes which file
        // is read and written.
        return getBaseDirectory().resolve(getSetupName()).resolve(PromusTransducerConfig.TRANSDUCER_NAME + ".xml");
    }

    @Override
    protected ConfigEditor createSettingsEditor(ConfigContext sessionStarter) {
        return new PromusTransducerEditor(this, sessionStarter);
    }
}

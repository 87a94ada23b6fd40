package no.torteno.promus.config;

import java.nio.file.Path;

import no.torteno.korona.config.SessionStarter;
import no.torteno.tools.params.Descriptor;
import no.torteno.tools.params.Editor;

public final class PromusTransducerSetup extends PromusConfig {
    public static final Descriptor transducerInfo = new Descriptor("PromusTransducer", "PROMUS transducer");

    public PromusTransducerSetup() {
        super(transducerInfo);
    }

    @Override
    public String getSetupName() {
        // The setup name is the descriptor key, so files live in a folder named PromusTransducer.
        return getDescriptor().getKey();
    }

    @Override
    public Path getDefaultFile() {
        // The default file is PromusTransducer.xml inside that folder.
        return getRootDir().resolve(getSetupName()).resolve(PromusTransducerConfig.TRANSDUCER_NAME + ".xml");
    }

    @Override
    protected Editor createEditor(SessionStarter sessionStarter) {
        return new PromusTransducerEditor(this, sessionStarter);
    }
}

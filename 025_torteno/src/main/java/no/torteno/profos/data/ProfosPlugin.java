/*
 * Datagram plugin that offers no records or sources; initializing the class installs the raw
 * datagram constructor as the shared sonar factory.
 */
package no.torteno.profos.data;

import java.util.List;

import no.torteno.korona.data.datagram.DatagramFactories;
import no.torteno.korona.data.datagram.DatagramRecord;
import no.torteno.korona.data.datagram.source.DatagramSource;
import no.torteno.korona.plugins.DatagramPlugin;
import no.torteno.beam.raw1.Raw1Datagram;
import no.torteno.tools.parameters.Name;

final class ProfosPlugin extends DatagramPlugin {

    static {
        // Runs once, when the class is first initialized, and replaces whatever sonarFactory held
        // before for every user of DatagramFactories.
        DatagramFactories.sonarFactory = Raw1Datagram::new;
    }

    ProfosPlugin(Name name) {
        super(name);
    }

    @Override
    public List<DatagramRecord> getRecords() {
        return List.of();
    }

    @Override
    public List<DatagramSource> getSources() {
        return List.of();
    }
}

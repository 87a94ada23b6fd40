/*
 * Directory entry for one ping of a raw1 file. It wraps a navigation ping with its PingBeamSource,
 * delegates loading to Raw1Reader.readPing, and takes path, display name and ordering from the
 * source and the ping.
 */
package no.torteno.beam.raw1;

import java.nio.file.Path;

import no.torteno.profos.data.BeamType;
import no.torteno.profos.data.SonarEntry;
import no.torteno.profos.data.SonarLoader;
import no.torteno.profos.data.SonarRecord;

class Raw1Ping extends SonarEntry {

    private final PingBeamSource model;
    private final no.torteno.korona.data.model.Ping ping;

    Raw1Ping(PingBeamSource model, no.torteno.korona.data.model.Ping ping) {
        this.model = model;
        this.ping = ping;
        // Guarantees the wrapped ping a non-null metadata object from construction on.
        if (ping.getMetadata() == null) {
            ping.setMetadata(new no.torteno.tools.meta.Metadata());
        }
    }

    @Override
    public SonarRecord load(SonarLoader loader, BeamType beamType) {
        return Raw1Reader.readPing(this, loader, beamType);
    }

    @Override
    public Path getPath() {
        return model.getFile().getPath();
    }

    @Override
    public String getName() {
        return Integer.toString(model.getPingSource().displayNumber(ping.getPingNumber()));
    }

    @Override
    protected int compareName(SonarEntry obj) {
        // The cast is unchecked, so comparing with an entry of another type throws
        // ClassCastException.
        Raw1Ping other = (Raw1Ping) obj;
        return ping.compareOrder(other.ping);
    }

    PingBeamSource getModel() {
        return model;
    }

    @Override
    public no.torteno.korona.data.model.Ping getNavigation() {
        return ping;
    }
}

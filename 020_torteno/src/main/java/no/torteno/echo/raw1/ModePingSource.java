/*
 * A ping entry that also carries a beam direction. Reading a ping goes to TransceiverPingFactory
 * instead of the RAW1 path in the parent, and the entry name gains a suffix per direction so the
 * entries of one ping stay distinct.
 */
package no.torteno.echo.raw1;

import no.torteno.profos.model.EchoType;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.PingLoader;
import no.torteno.korona.data.ping.DataMetadata;
import no.torteno.tools.InternalException;

class ModePingSource extends PingSource {

    private final BeamDirection mode;

    ModePingSource(LayerFactory layerFactory, DataMetadata config, BeamDirection mode) {
        super(layerFactory, config);
        this.mode = mode;
    }

    BeamDirection getMode() {
        return mode;
    }

    @Override
    public Ping readPing(PingLoader parent, EchoType type) {
        return TransceiverPingFactory.createPing(this, parent, type);
    }

    @Override
    public String getEntryName() {
        return super.getEntryName() + "/" + modeName();
    }

    /**
     * Maps OMNI to "omni" and VERTICAL to "vert"; any other constant, PENCIL aside, throws
     * InternalException.
     */
    private String modeName() {
        switch (mode) {
            case PENCIL:
                return "pencil";
            case OMNI:
                return "omni";
            case VERTICAL:
                return "vert";
            default:
                throw new InternalException(mode);
        }
    }
}

/*
 * Replaces each PROMBE ping with phantom channels. These are ProjectedPlanePhantom lines at evenly
 * spread sensor distances, optionally followed by two ChannelProjectionPhantom channels. The
 * constructor builds the phantoms and a matching output configuration in one fixed order: plane
 * phantoms, then average, then max. convertPing numbers output channels by that same order, so the
 * two must change together. The PROMBE configuration item stays available to the phantoms but
 * leaves the visible configuration.
 */
package no.torteno.prombe.plugin.modules.phantom;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ConcurrentPingModuleComputation;
import no.torteno.korona.computation.misc.TemporaryComputationsConfigurationItem;
import no.torteno.korona.data.datagrams.Bot0Datagram;
import no.torteno.korona.data.datagrams.PerChannelDatagram;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.data.ping.items.configuration.RawFileConfiguration;
import no.torteno.korona.data.ping.items.configuration.RawFileTransducer;
import no.torteno.prombe.plugin.data.config.PrombeConfigurationItem;

final class PhantomComputation extends ConcurrentPingModuleComputation {

    private final PhantomModule module;
    private final PrombeConfigurationItem prombeConfig;
    private final List<PhantomSource> phantoms = new ArrayList<>();

    @SuppressWarnings("this-escape")
    PhantomComputation(final PhantomModule module, final ComputationContext cc,
    final PingSource source) {
        super(module, cc, source);
        this.module = module;
        prombeConfig = getRequiredConfigItem(PrombeConfigurationItem.class,
                "Not PROMBE data");

        // Works on a copy so the source configuration stays untouched. The first transducer
        // becomes the template for every phantom channel, with zero offsets, 1-degree beams and
        // zero gain.
        final PingConfiguration pc = source.getPingConfiguration().createCopy();
        final RawFileTransducer t = pc.getRawFileConfiguration().getTransducers().getFirst();
        t.setAngleOffsetAlongship(0.0F);
        t.setAngleOffsetAthwartship(0.0F);
        t.setBeamWidthAlongship(1.0F);
        t.setBeamWidthAthwartship(1.0F);
        t.setGainAndGainTable(0.0F);

        if (module.phantomCount.getIntValue() == 1) {
            phantoms.add(new ProjectedPlanePhantom(module.sampleDistance.getFloatValue(), 0.0F));
        } else {
            // Sensor distances run evenly from startAngle down to its negative. For example,
            // startAngle 10 with 5 phantoms gives a step of 5 and distances 10, 5, 0, -5 and -10;
            // a single phantom sits at 0.
            final float step =
                    2 * module.startAngle.getFloatValue() / (module.phantomCount.getIntValue() - 1);
            for (int j = 0; j < module.phantomCount.getIntValue(); ++j) {
                phantoms.add(new ProjectedPlanePhantom(module.sampleDistance.getFloatValue(),
                        module.startAngle.getFloatValue() - j * step));
            }
        }

        if (module.averageEnabled.getBooleanValue()) {
            phantoms.add(new ChannelProjectionPhantom(module.sampleDistance.getFloatValue(), new MaxPhantomBuffer()));
        }

        if (module.maxEnabled.getBooleanValue()) {
            phantoms.add(new ChannelProjectionPhantom(module.sampleDistance.getFloatValue(), new ScalarPhantomBuffer(0.0F)));
        }

        final RawFileConfiguration rfc = pc.getRawFileConfiguration();
        // Channels are recreated in phantom list order, so channel k describes phantoms.get(k -
        // 1). Plane channels are labelled like "PROMBE phantom: y=10.0".
        rfc.clearChannels();
        for (int j = 0; j < module.phantomCount.getIntValue(); ++j) {
            rfc.newChannel(t).setChannelId("PROMBE phantom: y=" + phantoms.get(j).getSensorDistance());
        }

        if (module.averageEnabled.getBooleanValue()) {
            rfc.newChannel(t).setChannelId("PROMBE phantom: average");
        }

        if (module.maxEnabled.getBooleanValue()) {
            rfc.newChannel(t).setChannelId("PROMBE phantom: max");
        }

        // The PROMBE item leaves the new configuration but is kept in the temporary computations
        // item when one exists.
        pc.getConfigurationItems().remove(prombeConfig);
        final TemporaryComputationsConfigurationItem h =
                pc.getConfigurationItem(TemporaryComputationsConfigurationItem.class);
        if (h != null) {
            h.add(prombeConfig);
        }
        setNewPingConfiguration(pc);
    }

    @Override
    protected void convertPing(final Ping pd, final Ping p) {
        // Per-channel items from the source ping are dropped because the channels are replaced;
        // all other items are carried over.
        pd.getPingItems().stream().filter(m -> !(m instanceof PerChannelDatagram))
                .forEach(p::add);
        // A phantom that returns null leaves its channel absent from this ping.
        for (int j = 0; j < module.phantomCount.getIntValue(); ++j) {
            final PowerData pdg = phantoms.get(j).createPowerData(pd, prombeConfig);
            if (pdg != null) {
                pdg.setChannel(j + 1);
                p.add(pdg);
            }
        }
        if (module.averageEnabled.getBooleanValue()) {
            final PowerData pdg =
                    phantoms.get(module.phantomCount.getIntValue()).createPowerData(pd, prombeConfig);
            if (pdg != null) {
                pdg.setChannel(module.phantomCount.getIntValue() + 1);
                p.add(pdg);
            }
        }
        if (module.maxEnabled.getBooleanValue()) {
            final PowerData pdg =
                    phantoms.get(module.phantomCount.getIntValue() + (module.averageEnabled.getBooleanValue() ? 1 : 0)).createPowerData(pd, prombeConfig);
            if (pdg != null) {
                pdg.setChannel(module.phantomCount.getIntValue() + (module.averageEnabled.getBooleanValue() ? 1 : 0) + 1);
                p.add(pdg);
            }
        }
    }

    @Override
    public Bot0Datagram convertBot0(final Bot0Datagram b0) {
        return new Bot0Datagram(b0.getInstant(), phantoms.size());
    }

}

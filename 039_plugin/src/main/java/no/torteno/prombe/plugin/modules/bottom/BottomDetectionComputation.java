/*
 * Runs bottom detection on each PROMBE ping. It finds the bottom range on a chosen set of channels
 * and projects that range onto every channel by beam angle. It then refines the projections with
 * Algorithms.backstepRanges and stores them as the ping's BottomRangesSubDatagram. The constructor
 * fixes the channel set and builds one Algorithms instance from the module's parameters, and
 * processPing reuses both for every ping.
 */
package no.torteno.prombe.plugin.modules.bottom;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.SimplePingModuleComputation;
import no.torteno.korona.data.datagrams.subdatagrams.range.BottomRangesSubDatagram;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.util.bottomdetection.Algorithms;
import no.torteno.prombe.plugin.data.config.PrombeConfigurationItem;

final class BottomDetectionComputation extends SimplePingModuleComputation {

    private final BottomDetectionModule module;
    private final PrombeConfigurationItem prombeConfig;
    private final Set<Integer> channels;
    private final Algorithms algorithms;

    @SuppressWarnings("this-escape")
    BottomDetectionComputation(final BottomDetectionModule module, final ComputationContext cc,
    final PingSource source) {
        super(module, cc, source);
        this.module = module;
        prombeConfig = getRequiredConfigItem(PrombeConfigurationItem.class,
                "Not PROMBE data");
        // The TreeSet keeps channels sorted and drops duplicates. With no configured channels,
        // only the channel the configuration gives for 270 degrees is used.
        channels = new TreeSet<>(prombeConfig.getChannels());
        if (channels.isEmpty()) {
            channels.add(prombeConfig.getChannelForAngle(270.0F));
        }
        // Every selected channel is mapped to Float.MAX_VALUE for Algorithms.
        final Map<Integer, Float> ppp = new HashMap<>();
        for (Integer c : channels)
            ppp.put(c, Float.MAX_VALUE);
        // An unset minimum depth is passed as 0 and an unset maximum as Float.MAX_VALUE.
        algorithms = new Algorithms(ChannelData::rangeToSampleIndex, ChannelData::getSampleRange,
                ChannelData::depthToSampleIndex, module.signalStrengthThreshold.getFloatValue(),
                module.minBottomDepth.getValue().orElse(0F),
                module.maxBottomDepth.getValue().orElse(Float.MAX_VALUE), ppp, -1);
    }

    @Override
    protected void processPing(final Ping ping) {
        final List<PowerData> pings = ping.getNonNullPowerDatas()
                .filter(m -> channels.contains(m.getChannel()))
                .toList();
        // Pings holding none of the selected channels are left unchanged.
        if (!pings.isEmpty()) {
            final int tr = ping.getRawFileConfiguration().getTransducerCount();
            final float ek500 = algorithms.findBottomByEK500(pings);

            //project direct bottom range to others
            final float axisAngle = prombeConfig.getAngle(pings.getFirst().getChannel());
            final Map<PowerData, Float> pingsToRange = new LinkedHashMap<>();
            ping.getNonNullPowerDatas().forEach(m -> {
                final int h = m.getChannel();
                final float a = prombeConfig.getAngle(h);
                pingsToRange.put(m, ek500 / (float) Math.cos(Math.toRadians(a - axisAngle)));
            });
            final Algorithms.BackstepRanges exact =
                    algorithms.backstepRanges(pingsToRange, tr, module.minDepthValueFraction.getFloatValue());
            // Earlier bottom ranges, such as those added by the synthetic data, are removed so
            // that the ping carries only this result.
            ping.removeAll(BottomRangesSubDatagram.class);
            ping.add(new BottomRangesSubDatagram(ping.getInstant(), exact.channelRanges()));
        }
    }

}

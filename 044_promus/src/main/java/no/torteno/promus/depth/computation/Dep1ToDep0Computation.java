/*
 * Turns the configured channel's per-channel depth datagram into a ping-level Dep0Datagram,
 * carrying over its instant, depth and minimum depth. Pings without that channel's datagram pass
 * through unchanged.
 */
package no.torteno.promus.depth.computation;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ConcurrentPingModuleComputation;
import no.torteno.korona.data.datagrams.Dep0Datagram;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.promus.core.data.datagrams.ChannelDepthDatagram;

final class Dep1ToDep0Computation extends ConcurrentPingModuleComputation {

    private final CloneDep1ToDep0Module config;

    Dep1ToDep0Computation(CloneDep1ToDep0Module config, ComputationContext context, PingSource pingSource) {
        super(config, context, pingSource);
        this.config = config;
    }

    @Override
    protected void processPing(Ping ping) {
        // A ping that already holds a Dep0Datagram is left untouched apart from the console
        // message, so an earlier depth result is never replaced here.
        if (ping.getDep0Datagram() != null) {
            System.out.println("problem, already dep0 present before CloneDep1ToDep0");
        } else {
            ChannelDepthDatagram bd1Dep1Datagram = ping.getPerChannelDatagram(ChannelDepthDatagram.class, config.channel.getIntValue());
            if (bd1Dep1Datagram != null) {
                Dep0Datagram dep0Datagram = new Dep0Datagram(bd1Dep1Datagram.getInstant());
                dep0Datagram.setDepth(bd1Dep1Datagram.getDepth());
                dep0Datagram.setMinimumDepth(bd1Dep1Datagram.getMinimumDepth());
                ping.add(dep0Datagram);
            }
        }
    }

}

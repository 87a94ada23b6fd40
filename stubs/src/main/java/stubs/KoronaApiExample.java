// Example of the korona computation API (002-004_korona): it does the caller's and the processing engine's part.
package stubs;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import no.privenix.api.korona.Channel;
import no.privenix.api.korona.ModuleComputation;
import no.privenix.api.korona.Ping;
import no.privenix.api.korona.PingBuffer;
import no.privenix.api.korona.SinglePingModuleComputation;

/**
 * Makes two pings with two channels each, hands them to a {@link SinglePingModuleComputation} one at a time
 * through a {@link PingBuffer}, as the engine does, and prints what the computation computed.
 */
public class KoronaApiExample {

    /** A channel holding its Sv samples in memory; the log value is kept beside the linear one. */
    public record SimpleChannel(int getChannelNumber, double getFrequency, double[] sv) implements Channel {
        @Override public int getBeginSampleIndex() { return 0; }
        @Override public int getEndSampleIndex() { return sv.length; }
        @Override public double getSv(int sn) { return sv[sn]; }
        @Override public void setSv(int sn, double value) { sv[sn] = value; }
        @Override public double getLogSv(int sn) { return 10 * Math.log10(sv[sn]); }
        @Override public void setLogSv(int sn, double logSv) { sv[sn] = Math.pow(10, logSv / 10); }
    }

    public record SimplePing(List<Channel> channels) implements Ping {
        @Override public Channel getChannel(int index) { return channels.get(index); }
        @Override public Collection<Channel> getChannels() { return channels; }
    }

    /** The engine's buffer around the current ping: index 0 is the current ping, -radius..radius its neighbours. */
    public record SimplePingBuffer(List<Ping> pings, int current, int radius) implements PingBuffer {
        @Override public int getBeginIndex() { return -Math.min(radius, current); }
        @Override public int getEndIndex() { return Math.min(radius, pings.size() - 1 - current); }
        @Override public Ping getPing(int index) { return pings.get(current + index); }
    }

    /** The example computation: the mean Sv (in dB) of each channel of the current ping. */
    public static class MeanSvComputation extends SinglePingModuleComputation {
        public final StringBuilder out = new StringBuilder();

        @Override
        public void compute(Ping currentPing) {
            for (Channel channel : currentPing.getChannels()) {
                double sum = 0;
                for (int sn = channel.getBeginSampleIndex(); sn < channel.getEndSampleIndex(); sn++) {
                    sum += channel.getSv(sn);
                }
                double mean = sum / (channel.getEndSampleIndex() - channel.getBeginSampleIndex());
                out.append(String.format(java.util.Locale.ROOT, "channel %d (%.0f Hz): mean Sv %.2f dB%n",
                        channel.getChannelNumber(), channel.getFrequency(), 10 * Math.log10(mean)));
            }
        }
    }

    /** The engine's loop: one buffer per ping, of the radius the computation asks for. */
    public static void run(List<Ping> pings, ModuleComputation computation) {
        for (int i = 0; i < pings.size(); i++) {
            computation.compute(new SimplePingBuffer(pings, i, computation.getPingBufferRadius()));
        }
    }

    public static void main(String[] args) {
        List<Ping> pings = Arrays.asList(
                new SimplePing(List.of(new SimpleChannel(1, 38000, new double[]{1e-6, 1e-5}),
                        new SimpleChannel(2, 120000, new double[]{1e-7, 1e-7}))),
                new SimplePing(List.of(new SimpleChannel(1, 38000, new double[]{1e-4, 1e-4}),
                        new SimpleChannel(2, 120000, new double[]{2e-8, 0}))));
        MeanSvComputation computation = new MeanSvComputation();
        run(pings, computation);
        System.out.print(computation.out);
    }
}

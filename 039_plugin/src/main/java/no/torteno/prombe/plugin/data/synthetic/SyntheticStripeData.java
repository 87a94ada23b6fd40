/*
 * Produces synthetic 32-beam pings whose test patterns change every 100 pings, using the
 * beam-angle layout of SyntheticBottomData. The position drifts sideways from a fixed reference as
 * the vessel distance grows. Patterns cover samples 100 to 299 and are written as linear Sv
 * values, while every other sample stays 0.
 */
package no.torteno.prombe.plugin.data.synthetic;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.List;

import no.torteno.korona.data.formats.synthetic.SyntheticData;
import no.torteno.korona.data.formats.synthetic.SyntheticDataFile;
import no.torteno.korona.data.formats.synthetic.SyntheticFactory;
import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.data.ping.items.configuration.RawFileConfiguration;
import no.torteno.korona.util.KoronaUtils;
import no.torteno.prombe.plugin.data.config.PrombeConfigurationItem;
import no.torteno.tools.geo.Earth;
import no.privenix.lsss.api.util.GeoPoint;

public final class SyntheticStripeData extends SyntheticData {

    @Override
    public PingConfiguration createPingConfiguration(SyntheticDataFile file) {
        final RawFileConfiguration conf = SyntheticFactory.createRawFileConfiguration(file);
        final List<Float> beamAngles =
                SyntheticBottomData.createBeamAngles(225.0F, 90.0F, getTransducerCount());
        final PrombeConfigurationItem promi =
                new PrombeConfigurationItem(beamAngles, conf.getInstant());
        return new PingConfiguration(List.of(conf, promi));
    }

    @Override
    public int getTransducerCount() {
        return 32;
    }

    @Override
    public float getFrequency(final int transducerIndex1) {
        return 120_000.0F;
    }

    @Override
    public GeoPoint getGeographicalPosition(final long pingNumber) {
        final double along = 0.0;
        // The position is offset only athwartships, by the vessel distance converted from nautical
        // miles to metres; the along-ship offset stays 0.
        final double athwart = KoronaUtils.nmiToMeter(getVesselDistance(pingNumber));
        return Earth.getApproximateGeoPoint(REFERENCE_GEO_POS, new Point2D.Double(along, athwart));
    }

    @Override
    public void defineSampleValues(final PowerData dg, final PingIndex pi) {
        float[] s = new float[500];
        final long pingN = pi.getPingNumber();
        // Odd 100-ping blocks keep all samples 0, and even blocks pick a pattern from block / 2.
        // Blocks 0 and 8 upward give a flat 4000, block 2 gives 8000, block 4 alternates 2000 and
        // 6000 between pings, and block 6 checkers over ping, channel and sample. For example,
        // ping 450 is in block 4 and, being even, gets 2000.
        final int block = (int) (pingN / 100);
        if (block % 2 == 0) {
            switch (block / 2) {
                case 1 -> Arrays.fill(s, 100, 300, 8000.0F);
                case 2 -> {
                    if (pingN % 2 == 0)
                        Arrays.fill(s, 100, 300, 2000.0F);
                    else
                        Arrays.fill(s, 100, 300, 6000.0F);
                }
                case 3 -> {
                    for (int i = 100; i < 300; ++i) {
                        s[i] = (pingN + dg.getChannel() + i) % 2 == 0 ? 1000.0F : 7000.0F;
                    }
                }
                default -> Arrays.fill(s, 100, 300, 4000.0F);
            }
        }

        dg.setSv(s);
    }

}

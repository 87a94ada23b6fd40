/*
 * Generates a synthetic 32-beam PROMBE dataset whose bottom depth varies sinusoidally, so the
 * plugin can be exercised without recorded data. createPingConfiguration stores the beam angles
 * from createBeamAngles in a PrombeConfigurationItem. addOtherDatagrams later reads those same
 * angles back from the ping configuration to turn the bottom depth into per-beam slant ranges.
 * defineSampleValues fills each channel with dB values that peak at the fan centre, mid-cycle and
 * sample 250, with seeded noise near the transducer.
 */
package no.torteno.prombe.plugin.data.synthetic;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import no.torteno.korona.data.datagrams.subdatagrams.range.BottomRangesSubDatagram;
import no.torteno.korona.data.formats.synthetic.SyntheticData;
import no.torteno.korona.data.formats.synthetic.SyntheticDataFile;
import no.torteno.korona.data.formats.synthetic.SyntheticFactory;
import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.korona.data.ping.PingData;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.data.ping.items.configuration.RawFileConfiguration;
import no.torteno.prombe.plugin.data.config.PrombeConfigurationItem;

public class SyntheticBottomData extends SyntheticData {

    @Override
    public PingConfiguration createPingConfiguration(SyntheticDataFile file) {
        final RawFileConfiguration conf = SyntheticFactory.createRawFileConfiguration(file);
        final List<Float> beamAngles = createBeamAngles(225f, 90f, getTransducerCount());
        final PrombeConfigurationItem promi =
                new PrombeConfigurationItem(beamAngles, conf.getInstant());
        return new PingConfiguration(List.of(conf, promi));
    }

    public int getTransducerCount() {
        return 32;
    }

    @Override
    public float getFrequency(int transducerIndex1) {
        return 120_000.0F;
    }

    @Override
    public float getBottomDepth(PingIndex pi, int transducerIndex1) {
        return 65.0F + 10 * (float) Math.sin(pi.getPingNumber() / 100.0);
    }

    @Override
    public void defineSampleValues(final PowerData dg, final PingIndex pi) {
        float[] s = new float[500];
        // pingDist is a triangle wave over 200 pings: 2 at ping 0, 0 at ping 100 and 2 again at
        // ping 200. chDist is 0 at channel 16 and grows by 0.1 per channel.
        final double pingDist = Math.abs(pi.getPingNumber() % 200 - 100) / 50.0;
        final double chDist = Math.abs(dg.getChannel() - getTransducerCount() / 2) / 10.0;
        final int unknownUntil = (int) Math.ceil(dg.rangeToSampleIndexAsFloat(7.0F));
        // The seed comes from the ping time and the channel, so the near-range noise repeats
        // exactly for the same ping and channel.
        final Random r = new Random(31 * pi.getInstant().toEpochMilli() + dg.getChannel());
        r.nextLong();
        for (int j = 0; j < unknownUntil; j++) {
            s[j] = r.nextFloat(-40.0F, -30.0F);
        }
        for (int j = unknownUntil; j < s.length; j++) {
            double rangeDist = Math.abs(j - 250) / 50.0F;
            // The peak of -32 dB is where all three distances are zero. For example, ping 150,
            // channel 16 and sample 250 give pingDist 1 and -52 dB.
            s[j] = (float) (-32 - 20 * Math.sqrt(pingDist * pingDist + chDist * chDist
                    + rangeDist * rangeDist));
        }
        dg.setLogSv(s);
    }

    @Override
    public void addOtherDatagrams(final PingIndex pi, final PingData data) {
        final PrombeConfigurationItem promi =
                data.getPingConfiguration().getConfigurationItem(PrombeConfigurationItem.class);
        assert promi != null;
        final float[] ranges = new float[getTransducerCount()];
        for (int i = 1; i <= ranges.length; ++i) {
            // Slant range along beam i is the vertical drop divided by -sin(angle). At 270 degrees
            // the divisor is 1, so the range equals the drop. At 225 degrees it is about 0.707, so
            // a 60 m drop gives about 84.9 m.
            ranges[i - 1] = (float) ((getBottomDepth(pi, i) - getTransducerDepth(pi, i))
                    / -Math.sin(Math.toRadians(promi.getAngle(i))));
        }
        data.add(new BottomRangesSubDatagram(pi.getInstant(), ranges));
    }

    /**
     * Returns n + 1 angles from startAngle to startAngle + range, with steps largest at the ends
     * and smallest near the middle. For 225, 90 and 32, the first step is about 4.22. Steps shrink
     * to about 1.41 near 271.4 and then grow again, ending at 315.
     */
    static List<Float> createBeamAngles(final float startAngle, final float range, final int n) {
        final List<Float> a = new ArrayList<>();
        float val = startAngle;
        int sep = n / 2;
        a.add(startAngle);
        for (int i = 0; i < sep; ++i) {
            val += range / (2 * n) + (sep - i) * 2 * range / (n * n);
            a.add(val);
        }
        for (int i = sep; i < n; ++i) {
            val += range / (2 * n) + (i - sep) * 2 * range / (n * n);
            a.add(val);
        }
        return a;
    }


}

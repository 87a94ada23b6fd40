/*
 * Phantom data source that produces synthetic Sv echograms with a matching Bottom. buildResult
 * pairs the phantom layout with a SectorGrid built by rampValues. fillEchoes writes noise above 7
 * m and a pulsing blob below it. emitCorrectedValues turns computeSignal minus the offset into one
 * bottom range per level.
 */
package no.torteno.prombe.phantom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import no.torteno.korona.data.ping.Bottom;
import no.torteno.korona.data.source.Setup;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.grid.DataSize;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.source.phantom.PhantomDataSource;
import no.torteno.korona.data.source.phantom.PhantomLayouts;
import no.torteno.prombe.beams.SectorGrid;

public class PhantomGenerator extends PhantomDataSource {

    private final static float[] levels = new float[32];

    static {
        Arrays.fill(levels, 120000);
    }

    @Override
    protected Setup buildResult() {
        final DataSize grid = PhantomLayouts.createLayout(this);
        final var sectorList = rampValues(225, 90, levels.length);
        final SectorGrid sectorGrid = new SectorGrid(sectorList, grid.getChannels());
        return Setup.of(List.of(grid, sectorGrid));
    }

    @Override
    protected float[] getLevels() {
        return levels;
    }

    @Override
    protected float computeSignal(final Ping ping, final int depthIndex) {
        // depthIndex is ignored. The value is a sine of the ping time in units of 100 ms, so it
        // ranges from 55 to 75.
        return 65f + 10f * (float) Math.sin((double) (ping.getTime().toEpochMilli()) / 100);
    }

    @Override
    protected void fillEchoes(final ChannelData echoes, final Ping ping) {
        final var values = new float[500];
        // This is 0 when t mod 200 is 100 and 2 when it is 0, so the blob pulses with a 200 ms
        // period.
        double timeDistance = Math.abs(ping.getTime().toEpochMilli() % 200 - 100) / 50d;
        double chDistance = Math.abs(echoes.getChannel() - getLayout().getSize() / 2) / 10d;
        int low = echoes.getSampleIndex(7f);
        // Seeding from the ping number and channel makes the noise repeat for the same ping and
        // channel. The first draw is discarded.
        Random r = new Random(31 * ping.getPingNumber() + echoes.getChannel());
        r.nextLong();
        for (int i = 0; i < low; i++) {
            values[i] = r.nextFloat(-40f, -30f);
        }

        for (int i = low; i < values.length; i++) {
            double rDistance = Math.abs(i - 250) / 50f;
            // Peaks at -32 on sample 250 of the middle channel at the pulse peak. One unit away on
            // any axis, for example sample 300, gives -52.
            values[i] = (float) (-32 - 20 * Math.sqrt(timeDistance * timeDistance + chDistance * chDistance + rDistance * rDistance));
        }
        echoes.setSv(values);
    }

    @Override
    protected void emitCorrectedValues(final Ping ping, final Ping output) {
        final SectorGrid grid = getDataSetInfo().getComponent(SectorGrid.class);
        assert grid != null;


        final var ret = new float[levels.length];
        for (int i = 1; i <= ret.length; i++) {
            // Channels are numbered from 1 and stored at i-1, the index EchogramStatistics reads.
            // Between 180 and 360 degrees, -sin is positive. At 270 degrees the range equals
            // signal minus offset, and at 225 degrees a difference of 50 becomes about 70.7.
            ret[i-1] = (float) ((computeSignal(ping, i) - getOffset(ping, i)) / -Math.sin(Math.toRadians(grid.getAngle(i))));
        }
        output.add(new Bottom(ping.getPingNumber(), ret));
    }

    // Steps shrink towards the middle of the span and grow again after it
    static List<Float> rampValues(final float start, final float span, final int count) {
        final List<Float> values = new ArrayList<>();
        float v = start;
        final int n = count / 2;
        values.add(start);
        for (int i = 0; i < n; i++) {
            // With count 32 and span 90, n is 16 and the first step is 90/64 + 16*180/1024 =
            // 4.21875. The steps add up to exactly 90, so the 33 returned values run from 225 to
            // 315.
            v += span / (2 * count) + (n - i) * 2 * span / (count * count);
            values.add(v);
        }
        for (int i = n; i < count; i++) {
            v += span / (2 * count) + (i - n) * 2 * span / (count * count);
            values.add(v);
        }
        return values;
    }
}

/*
 * Phantom data source producing frequency test patterns. buildResult pairs the phantom layout with
 * a SectorGrid of angles ramped from 225 degrees over 90. getLevels serves a shared array of 32
 * equal levels. fillEchoes writes a 500-sample frequency array that depends on the ping time and,
 * in one pattern, on the channel.
 */
package no.torteno.prombe.phantom;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.List;

import no.torteno.korona.data.source.Setup;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.grid.DataSize;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.source.phantom.PhantomDataSource;
import no.torteno.korona.data.source.phantom.PhantomLayouts;
import no.torteno.prombe.beams.SectorGrid;
import no.torteno.tools.MathUtils;
import no.torteno.tools.display.DisplayPoint;
import no.torteno.tools.display.DisplayPoints;

public final class FrequencyPatternGenerator extends PhantomDataSource {

    private final static float[] levels = new float[32];

    static {
        Arrays.fill(levels, 120000);
    }

    @Override
    protected Setup buildResult() {
        final DataSize grid = PhantomLayouts.createLayout(this);
        final var sectorList = PhantomGenerator.rampValues(225f, 90f, levels.length);
        final SectorGrid sectorGrid = new SectorGrid(sectorList, grid.getChannels());
        return Setup.of(List.of(grid, sectorGrid));
    }

    @Override
    protected float[] getLevels() {
        return levels;
    }

    @Override
    protected DisplayPoint computeDisplayPoint(final long index) {
        double x = 0;
        double y = MathUtils.toDouble(getTimestamp(index));
        return DisplayPoints.create(displayStyle, new Point2D.Double(x, y));
    }

    @Override
    protected void fillEchoes(final ChannelData echoes, final Ping ping) {
        final float[] values = new float[500];
        final var t = ping.getTime().toEpochMilli();
        // Pings are grouped into 100 ms slots. Odd slots stay all zero; even slots fill samples
        // 100 to 299 with the pattern chosen by slot/2.
        final var tDiv = (int) (t / 100);
        if (tDiv % 2 == 0) {
            // Only times of 200-299, 400-499 and 600-699 ms reach cases 1 to 3; for example, t =
            // 250 gives slot 2 and a flat 8000. Every other even slot, including current clock
            // times, falls through to the 4000 default.
            switch (tDiv / 2) {
                case 1:
                    Arrays.fill(values, 100, 300, 8000f);
                    break;
                case 2:
                    Arrays.fill(values, 100, 300, t % 2 == 0 ? 2000f : 6000f);
                    break;
                case 3:
                    for (int i = 100; i < 300; i++) {
                        values[i] = ((t + echoes.getChannel() + i) % 2 == 0) ? 1000f : 7000f;
                    }
                    break;
                default:
                    Arrays.fill(values, 100, 300, 4000f);
                    break;
            }
        }
        echoes.setFrequencies(values);
    }

}

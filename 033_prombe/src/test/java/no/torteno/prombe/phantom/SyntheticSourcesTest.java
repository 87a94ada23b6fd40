/*
 * Checks the two synthetic sources. One is the phantom generator's fan of 32 sectors from 225 to
 * 315 degrees, with a bottom and an Sv blob; the other is the frequency pattern generator's values
 * at chosen pings and samples.
 */
package no.torteno.prombe.phantom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import no.torteno.korona.data.ping.Bottom;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.prombe.beams.SectorGrid;

import org.junit.jupiter.api.Test;

class SyntheticSourcesTest {

    @Test
    void fanWithBottomAndSvBlob() {
        PhantomGenerator source = new PhantomGenerator();
        SectorGrid grid = source.getDataSetInfo().getComponent(SectorGrid.class);
        assertEquals(32, grid.getSectorCount());
        assertEquals(225f, grid.getStartAngle());
        assertEquals(315f, grid.getLastAngle(), 1e-3f);

        Ping ping = source.getPing(100);
        float[] ranges = ping.get(Bottom.class).getRanges();
        for (int sector = 1; sector <= 32; sector++) {
            // Turns slant range into vertical depth. At 270 degrees -sin is 1, so depth equals
            // range; at 225 degrees depth is about 0.707 of the range. Sectors count from 1, the
            // ranges array from 0.
            double depth = ranges[sector - 1] * -Math.sin(Math.toRadians(grid.getAngle(sector)));
            assertTrue(depth >= 55 && depth <= 75, "bottom depth " + depth);
        }
        // At time 100 the blob peaks at -32 dB on the middle channel, at sample 250.
        assertEquals(-32f, ChannelData.toDecibels(ping.getChannel(16).getValues()[250]), 1e-3f);
    }

    @Test
    void stripePattern() {
        FrequencyPatternGenerator source = new FrequencyPatternGenerator();
        // These values are compared as stored, not converted to dB; the value at sample 150
        // changes between the consecutive pings 400 and 401.
        assertEquals(8000f, source.getPing(250).getChannel(5).getValues()[150]);
        assertEquals(0f, source.getPing(250).getChannel(5).getValues()[350]);
        assertEquals(0f, source.getPing(150).getChannel(5).getValues()[150]);
        assertEquals(2000f, source.getPing(400).getChannel(5).getValues()[150]);
        assertEquals(6000f, source.getPing(401).getChannel(5).getValues()[150]);
    }
}

/*
 * Checks the beam median, the ping-to-ping median and the two combined on omni pings with a radius
 * of 1. Also checks that a negative radius is refused and the setting is left unchanged.
 */
package no.torteno.beam.preprocess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import no.torteno.profos.ProfosTestData;
import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.profos.model.BeamType;
import no.torteno.profos.model.DataFileSet;
import no.torteno.profos.model.FloatGrid;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.PingCache;
import no.torteno.profos.model.PingLoader;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.math.Medians;
import no.torteno.tools.param.ParameterException;

import org.junit.jupiter.api.Test;

class PreprocessorTest {

    @Test
    void medianBeamPingToPingAndBoth() {
        DataFileSet files = new DataFileSet(ProfosTestData.DATA.resolve("sh80/a"), new CancelToken());
        files.reindex();
        PingLoader loader = new PingLoader();
        PingCache cache = new PingCache(files, loader);
        ProfosTransducerSettings settings = new ProfosTransducerSettings();
        // All three algorithms are added to the omni buffer's manager before the radius is set and
        // before any ping is fetched from the cache.
        PreprocessorManager manager = loader.getBuffer(BeamType.OMNI);
        MedianBeamAlgorithm median = new MedianBeamAlgorithm(settings);
        MedianPingToPingAlgorithm pingToPing = new MedianPingToPingAlgorithm(() -> cache, settings);
        MedianBeamThenPingAlgorithm both = new MedianBeamThenPingAlgorithm(median, pingToPing);
        manager.add(median);
        manager.add(pingToPing);
        manager.add(both);
        median.radius.setInt(1);
        pingToPing.radius.setInt(1);

        // Both pings come through the cache, and the ping-to-ping algorithm was given that same
        // cache through its supplier.
        Ping first = cache.getPing(files.getFiles().get(0));
        Ping third = cache.getPing(files.getFiles().get(2));
        float[] raw = first.getFrame().getGrid().getRow(25);
        manager.setCurrent(median);
        // With radius 1, sample 11 of row 25 becomes the median of samples 10, 11 and 12 of the
        // raw row.
        assertEquals(Medians.median(new float[] {raw[10], raw[11], raw[12]}), first.getFrame().getFrame().getGrid().getRow(25)[11]);

        // The omni pings 1 and 3 are neighbours (ping 2 is vertical).
        FloatGrid across = first.getFrame().getFrame().get(pingToPing);
        float other = third.getFrame().getGrid().getValue(25, 11);
        assertEquals(Medians.median(new float[] {raw[11], other}), across.getValue(25, 11));

        FloatGrid medians = third.getFrame().getFrame().get(median);
        // The combined algorithm takes the ping-to-ping median of the two pings' beam-median
        // values, not of the raw ones.
        float expected = Medians.median(new float[] {first.getFrame().getFrame().get(median).getValue(25, 11), medians.getValue(25, 11)});
        assertEquals(expected, first.getFrame().getFrame().get(both).getValue(25, 11));

        // A refused radius leaves the earlier value of 1 in place.
        assertThrows(ParameterException.class, () -> median.radius.setInt(-1));
        assertEquals(1, median.radius.getInt());
    }
}

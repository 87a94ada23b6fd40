package no.torteno.promus.lsss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import no.torteno.korona.data.datagram.ConfigurationDatagram;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.source.Setup;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.lsss.c.a.a.semivariogram.SemivariogramFunction;
import no.torteno.promus.lsss.c.a.a.semivariogram.SemivariogramMethod;
import no.torteno.promus.lsss.c.a.render.DetailPanel;
import no.torteno.promus.lsss.grow.Direction;
import no.torteno.promus.lsss.grow.PathWalker;
import no.torteno.promus.ping.PingMaskSet;
import no.torteno.tools.concurrent.CancelToken;
import stubs.PromusPluginExample;

/**
 * The promus plug-in's grow job as the host runs it. It begins behind the feature check (PromusFeature.supports,
 * feature 10): the plug-in is created as the host does once it has passed.
 */
class PromusPluginTest {

    @Test
    void growsASchoolFromASeedAndWarnsWhenItHasTooFewPings(@TempDir Path dir) throws Exception {
        List<PromusPluginExample.Grown> grown = PromusPluginExample.growSeed(PromusPluginExample.open(dir,
                Path.of("stubs/data/promus/con1.xml"), Path.of("stubs/data/promus/pings.txt")));
        // With the grow's own criteria (at least 7 pings) the three-ping school grows but gets a warning.
        PromusPluginExample.Grown tooShort = grown.getFirst();
        assertNotNull(tooShort.school());
        assertTrue(tooShort.warned());
        assertTrue(tooShort.report().contains("NumPings is 3.0"), tooShort.report());
        // With 1 ping or more it is within that criterion: the hand-made school's 3 pings of 4 beams by 4 samples.
        PromusPluginExample.Grown fits = grown.getLast();
        assertNotNull(fits.school());
        assertFalse(fits.report().contains("NumPings"), fits.report());
        // Its linear Sv times volume (sV = 4π·1852²·sv, about 5E5) lies within the grow's SvXVolume limits [2.5E4, 1E10).
        assertFalse(fits.report().contains("SvXVolume"), fits.report());
        assertEquals(3, fits.pings());
        assertEquals(48, fits.samples());
        assertEquals(-45.0, fits.meanSv(), 0.1);
        // 48 samples 1 m long in beams about 2 m wide at 10 m fill some hundred cubic metres of 2.5 m grid cells.
        assertTrue(fits.volume() > 100 && fits.volume() < 2000, "volume " + fits.volume());
        Map<String, String> aspects = PromusPluginExample.aspects(fits.school());
        assertEquals(List.of("Morphology", "Nuclei", "Holes", "Distribution", "Movement", "Position"),
                List.copyOf(aspects.keySet()));
        assertTrue(aspects.get("Holes").contains("TotalNbrHoles 0"), aspects.get("Holes"));
    }

    @Test
    void semivarianceOfABeamWhoseStoredSamplesBeginPastTheSchoolsFirstSample() throws Exception {
        Ping ping = new Ping(Instant.EPOCH);
        ping.setSetup(new Setup(List.of(), List.of(EchoConfiguration.parse(
                ConfigurationDatagram.read(Path.of("stubs/data/promus/con1.xml"), 0)))));
        // Beam 1 stores samples 5 to 24 (1 m apart from 5 m); the school's mask holds samples 0 to 19.
        float[] sv = new float[20];
        for (int i = 0; i < sv.length; i++) {
            sv[i] = i % 2;
        }
        ping.addChannel(new ChannelData(1, 75000, 5, 1, sv));
        PingMaskSet mask = new PingMaskSet(ping);
        mask.channel(1).addRange(0, 20);
        SemivariogramFunction semivariance = (SemivariogramFunction) new SemivariogramMethod().getItem();
        semivariance.render(null, mask, ping, new CancelToken(), false);
        // The chart is made from the stored samples 5 to 19.
        assertNotEquals(DetailPanel.class, semivariance.createDetailPanel().getClass());
    }

    @Test
    void aWalkOverMoreLabelledBeamsThanItsStepsStopsAfterItsSteps() throws Exception {
        Ping ping = new Ping(Instant.EPOCH);
        EchoConfiguration con1 = EchoConfiguration.parse(
                ConfigurationDatagram.read(Path.of("stubs/data/promus/con1.xml"), 0));
        ping.setSetup(new Setup(List.of(), List.of(con1)));
        // Sample 3 lies in the first beam of fans 1 to 4 (channels 1, 3, 5, 7); the walk up from fan 1 may take 2.
        PingMaskSet mask = new PingMaskSet(ping);
        for (int channel = 1; channel <= 7; channel += 2) {
            mask.channel(channel).add(3);
        }
        assertEquals(2, new PathWalker(mask, con1).walk(Direction.PHI_POS, 1, 3, 2));
    }
}

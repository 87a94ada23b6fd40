/*
 * Exercises the prombe plug-in's jobs as the host runs them. It registers the modules and
 * overlays, grows a school from example data and checks why candidates were refused, reads table
 * columns for a grown school, and ends a school search when a ping cannot load. Most tests open a
 * PrombeTestHost in a temporary folder and grow a school first. The search test instead installs a
 * one-ping data set whose load throws.
 */
package no.torteno.prombe.lsss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletionException;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.lsss.Gui;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.Project;
import no.torteno.lsss.app.core.SettingsStore;
import no.torteno.lsss.app.core.UserRights;
import no.torteno.lsss.echogram.OverlayRegistry;
import no.torteno.lsss.echogram.view.EchogramView;
import no.torteno.lsss.gui.map.MapModule;
import no.torteno.prombe.lsss.details.Column;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.PrombeTestHost;
import no.torteno.prombe.lsss.engine.grow.SchoolSearch;
import no.torteno.prombe.lsss.engine.parameter.ParameterValues;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.gui.layer.StressLayer;
import no.torteno.tools.ProgressListener;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.math.Geometry;
import no.torteno.tools.param.ParameterException;
import no.torteno.tools.progress.ProgressMonitor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.PrombePluginExample;

/**
 * The prombe plug-in's jobs as the host runs them. Each begins behind the feature check (PrombeFeatureService.supports,
 * feature 14): the plug-in is created as the host does once it has passed.
 */
class PrombePluginTest {

    @Test
    void registersItsModulesAndOverlaysAndRefusesBeamLimitZero() {
        // The project runs its tasks on the calling thread through Runnable::run. The plug-in gets
        // empty user rights.
        PrombeApp app = (PrombeApp) new PrombeFeatureService().createPlugin(new LsssContext(new Project(Runnable::run),
                new Gui(null), new SettingsStore(), new UserRights(Set.of())));
        OverlayRegistry registry = new OverlayRegistry();
        app.registerOverlays(registry);
        // The expected counts are 6 modules; 4, 3 and 11 overlays for the echogram view, the map
        // and the stress layer; and 3 descriptors.
        assertEquals(6, registry.getModules().size());
        assertEquals(4, registry.getOverlays(EchogramView.class).size());
        assertEquals(3, registry.getOverlays(MapModule.class).size());
        assertEquals(11, registry.getOverlays(StressLayer.class).size());
        assertEquals(3, app.getDescriptors().size());
        // A minimum beam of 0 is refused by the engine's settings store.
        assertThrows(ParameterException.class, () -> app.getEngine().getSettingsStore().minBeam.setInt(0));
    }

    @Test
    void growsASchoolAndRefusesOneOutOfItsLimits(@TempDir Path out) throws Exception {
        // The setup XML and ping text paths are relative, so they resolve against the working
        // directory.
        PrombePluginExample.Summary summary = PrombePluginExample.run(out, Path.of("stubs/data/prombe-me70.xml"),
                Path.of("stubs/data/prombe-pings.txt"));
        // The bottom echo's tail, grown over all three pings (the last one included), is refused by its mean Sv.
        assertTrue(summary.refusedReasons().getFirst().startsWith("Average Sv is too large"),
                summary.refusedReasons().toString());
        assertNotNull(summary.school());
        // The grown school's mask has 2 entries.
        assertEquals(2, summary.school().getMask().getEntries().size());
        assertTrue(summary.school().getParameterResult().values.volume > 0);
        // The layer's samples are -60 and -62 dB: its mean Sv lies between them.
        float meanSv = ChannelData.toDecibels(summary.school().getParameterResult().values.svVolAvg);
        assertTrue(meanSv > -62 && meanSv < -60, "mean Sv " + meanSv);
    }

    @Test
    void showsTheHeightOfAGrownSchool(@TempDir Path dir) throws Exception {
        School school = PrombeTestHost.open(dir).grow();
        // The height the grow's limits check: the school's depth range.
        assertEquals(school.getParameterResult().values.depthRange.width(),
                Column.HEIGHT.descriptor.toDouble.applyAsDouble(school), 1e-3);
    }

    @Test
    void showsTheCompactnessOfAGrownSchool(@TempDir Path dir) throws Exception {
        School school = PrombeTestHost.open(dir).grow();
        // The compactness the grow's limits check: the surface of the sphere of the same volume over the surface.
        ParameterValues values = school.getParameterResult().values;
        // The compactness column must equal Geometry.shapeFactor of the school's volume and
        // surface, within 1e-3.
        assertEquals(Geometry.shapeFactor(values.volume, values.surface),
                Column.COMPACTNESS.descriptor.toDouble.applyAsDouble(school), 1e-3);
    }

    @Test
    void endsTheSearchForSchoolsWhenAPingFailsToLoad(@TempDir Path dir) throws Exception {
        PrombeEngine engine = PrombeTestHost.open(dir).app.getEngine();
        // This ping throws an UncheckedIOException wrapping an IOException from load.
        Ping unreadable = new Ping(Instant.parse("2026-01-01T00:00:00Z")) {
            @Override
            public void load() {
                throw new UncheckedIOException(new IOException("Read error"));
            }
        };
        DataFileSet pings = new DataFileSet(List.of(unreadable), 0f);
        // The set is made current in the preprocessing store before the search is started over its
        // ping indices.
        engine.getPreprocessingSettings().getStore().getStore().setCurrent(pings);
        CancelToken cancel = new CancelToken();
        // The load failure must reach the caller as a CompletionException within 10 s, not leave
        // the search waiting; the preemptive timeout stops the test if it hangs.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(CompletionException.class,
                () -> new SchoolSearch(engine).search(pings.getPingIndices(),
                        new ProgressMonitor(ProgressListener.noop(), cancel), cancel)));
    }
}

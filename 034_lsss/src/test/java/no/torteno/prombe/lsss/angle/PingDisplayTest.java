/*
 * Builds a host around the stub pings, with positions and a bottom added to them, then starts the
 * plug-in. It selects the second ping and captures the 2D fan and the 3D view as PNGs, and each
 * must have more than 200 lit pixels. The setup runs in a fixed order. The datagram plug-in is
 * created before the configuration is parsed, and the host gets its viewer and storage before the
 * app is made. The data settings are set up and refreshed before start, and the grid is added to
 * the pings before a ping is selected.
 */
package no.torteno.prombe.lsss.angle;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import no.torteno.korona.data.datagram.ConfigurationDatagram;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingTextReader;
import no.torteno.lsss.Gui;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.Project;
import no.torteno.lsss.app.core.SettingsStore;
import no.torteno.lsss.app.core.UserRights;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.echogram.view.EchogramView;
import no.torteno.lsss.gui.storage.StorageService;
import no.torteno.prombe.beams.PrombeService;
import no.torteno.prombe.beams.SectorGrid;
import no.torteno.prombe.lsss.PrombeApp;
import no.torteno.prombe.lsss.PrombeFeatureService;
import no.torteno.prombe.lsss.data.PrombeDataSettings;
import no.torteno.prombe.lsss.histogram.HistogramLayer;
import no.torteno.prombe.lsss.layer.OverlayHost;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.PrombePluginExample;

/**
 * Views job: the 2D fan of the selected ping and the 3D view of the pings around it, each drawn in its window (under
 * Xvfb) and kept as a PNG.
 */
class PingDisplayTest {

    @Test
    void drawsTheFanAndTheVolumeOfTheSelectedPing(@TempDir Path dir) throws Exception {
        // The example's pings, sailed north 20 m apart, with their bottom at 40 m.
        Path raw = Files.createDirectories(dir.resolve("raw"));
        Path pingFile = raw.resolve("prombe-pings.txt");
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(Path.of("stubs/data/prombe-pings.txt"))) {
            // Comment lines keep the value 0 and are copied unchanged. For data lines, the two
            // characters at 17 and 18 are taken as the seconds field.
            int second = line.startsWith("#") ? 0 : Integer.parseInt(line.substring(17, 19));
            // The latitude grows with the second. Example: second 7 gives 60 + 7 * 0.00018 =
            // 60.00126; the longitude stays 5 and the bottom 40.
            lines.add(line.startsWith("#") ? line : line + " position " + (60 + second * 0.00018) + " 5 bottom 40");
        }
        Files.write(pingFile, lines);
        // The engine's CON1 parser comes with the prombe datagram plug-in, created behind its licence check.
        new PrombeService().createPlugin();
        // Takes the first SectorGrid among the parsed components; orElseThrow fails the test if
        // there is none.
        SectorGrid grid = ConfigurationDatagram.read(Path.of("stubs/data/prombe-me70.xml"), 1).parseComponents()
                .stream().filter(SectorGrid.class::isInstance).map(SectorGrid.class::cast).findFirst().orElseThrow();
        LsssContext host = new LsssContext(new Project(Runnable::run), new Gui(null), new SettingsStore(),
                new UserRights(Set.of()));
        host.setViewer(new EchogramView(new DataFileSet(PingTextReader.read(pingFile), 0), 800, 300, 0, 100));
        host.getComponents().register(new StorageService(host));
        // Begins behind the feature check (PROMBE, feature 14): the plug-in is created as the host does once it
        // has passed.
        PrombeApp app = (PrombeApp) new PrombeFeatureService().createPlugin(host);
        host.addPlugin(app);
        PrombeDataSettings data = app.getEngine().getPreprocessingSettings();
        // Points the preprocessing at the rewritten folder rather than the stub folder.
        data.rawDirectoryChooser.setValue(Optional.of(raw));
        // The pings of the folder, not of the echogram's visible range.
        data.autoSelect.setValue(false);
        data.setUp();
        data.refresh();
        app.start();
        // The pings loaded carry the CON1's sector grid, the beam geometry of their fan.
        DataFileSet pings = app.getEngine().getSession().getDataSet();
        pings.getPingIndices().forEach(index -> pings.getPing(index).add(grid));
        // Index 1 is the second ping, so at least two pings must have loaded.
        app.getEngine().getPingTracker().setPosition(pings.getPingIndices().get(1));
        // The 3D view's colour bar is the host's PROMBE colour bar module.
        host.getComponents().register(new HistogramLayer(app, new OverlayContext<>(host, app)));

        PingDisplay fan = new PingDisplay(app, new OverlayContext<>(host, app));
        PrombePluginExample.show(fan);
        // The fan's state holds the ping it drew; null would mean the selection or its geometry
        // did not reach the view.
        assertNotNull(fan.getState().ping, "the selected ping with its beam geometry");
        // The layer at 20 m and the bottom at 40 m are drawn on the fan; the rest of the view is cleared black.
        assertTrue(PrombePluginExample.capture(fan, dir.resolve("prombe-2d.png")) > 200, "lit pixels of the 2D fan");
        // The 3D view is made only after the selection, so it shows the ping chosen above.
        assertTrue(PrombePluginExample.capture(new OverlayHost(app, new OverlayContext<>(host, app)),
                dir.resolve("prombe-3d.png")) > 200, "lit pixels of the 3D view");
    }
}

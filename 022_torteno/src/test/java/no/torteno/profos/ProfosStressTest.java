/*
 * Checks the stress-test plug-in in two cases. Without rights, creating it fails. With the PROFOS
 * plug-in loaded on the sample data and one school grown, clicking its toolbar button registers
 * seven named actions, one of which deletes that school. Both plug-ins are built directly, and the
 * test waits for the first ping by polling the playback while flushing the Swing event queue.
 */
package no.torteno.profos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Constructor;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import no.torteno.grid.transform.GridMapper;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.lsss.Gui;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.Project;
import no.torteno.lsss.app.core.SettingsStore;
import no.torteno.lsss.app.core.UserRights;
import no.torteno.lsss.core.data.sources.files.DirectoryType;
import no.torteno.lsss.echogram.view.EchogramView;
import no.torteno.lsss.ui.tools.TestActionRegistry;
import no.torteno.lsss.ui.tools.ToolAction;
import no.torteno.lsss.ui.tools.ToolbarRegistry;
import no.torteno.playback.PlaybackModel;
import no.torteno.profos.core.ProfosSession;
import no.torteno.profos.model.Cell;
import no.torteno.profos.plugin.ProfosFeatureService;
import no.torteno.profos.plugin.ProfosPlugin;
import no.torteno.selection.grow.GrowTools;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The PROFOS stress test: its toolbar button registers the actions the host's stress test runs. Both plug-ins are
 * made as their services' createPlugin make them once the feature checks have passed; the checks stay in force.
 */
class ProfosStressTest {

    @Test
    void theStressTestNeedsThePROFOSFeature() {
        // host() grants no user rights, so the feature check throws before any plug-in exists.
        assertThrows(UnsupportedOperationException.class, () -> new ProfosFeature().createPlugin(host()));
    }

    @Test
    void theButtonRegistersTheActionsAndDeleteSchoolDeletesASchool(@TempDir Path work) throws Exception {
        LsssContext host = host();
        // Work files go to the per-test temporary folder.
        host.getProject().getDirectories().get(DirectoryType.WORK).setPath(work);
        ToolbarRegistry toolbar = new ToolbarRegistry();
        // A fixed seed makes any random choice the registry makes repeat from run to run.
        TestActionRegistry actions = new TestActionRegistry(new Random(3));
        host.getComponents().register(toolbar);
        host.getComponents().register(actions);
        // getDeclaredConstructor with setAccessible reaches the constructor even when it is not
        // visible from this package; the arguments match its declared parameter types.
        Constructor<ProfosPlugin> constructor = ProfosPlugin.class.getDeclaredConstructor(ProfosFeatureService.class,
                LsssContext.class);
        constructor.setAccessible(true);
        ProfosPlugin profos = constructor.newInstance(new ProfosFeatureService(), host);
        host.addPlugin(profos);
        ProfosSession session = profos.getProfosData();
        // The hand-made pings reach a few metres only: no blind zone.
        session.getPlayback().getTransducerSettings().blindZone.setFloat(0);
        session.getDataPlugin().getDirectoryParameter().setValue(Optional.of(Path.of("stubs/data/profos/netcdf")));
        session.getDataPlugin().refresh();
        PlaybackModel playback = session.getPlayback();
        // Polls up to 200 times 50 ms, about 10 s, for the first layer. Each empty invokeAndWait
        // lets event-thread work queued by the load run first.
        for (int i = 0; i < 200 && playback.getCurrentLayer() == null; i++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> {
            });
        }
        // One more flush lets listeners queued when the layer was set finish. If no layer arrived,
        // the next line fails with a null pointer.
        SwingUtilities.invokeAndWait(() -> {
        });
        // A school painted with the brush on the current ping.
        no.torteno.profos.model.Ping ping = playback.getCurrentLayer().getOmniPing();
        // Grows from the screen-space centre of cell (2, 7) of the current omni ping.
        new GrowTools(session.getGrowParameters(), playback, null, session.getOmniStore())
                .growFrom(ping, new GridMapper(playback.getTransducerSettings(), ping).cellCentre(new Cell(2, 7)).toPoint2D());
        assertEquals(1, session.getOmniStore().getSchools().size());

        // The test plug-in adds its button to the toolbar registered above. The first component
        // createComponents returns is that button, and the click must run on the event thread.
        ProfosTestPlugin test = new ProfosTestPlugin(new ProfosFeature(), host);
        test.addToggleButton();
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) toolbar.createComponents().getFirst()).doClick());
        List<String> names = actions.getActions().stream().map(ToolAction::getName).toList();
        // The list is compared in order, so the actions must register in exactly this sequence.
        assertEquals(List.of("PROFOS: Go to", "PROFOS: Grow", "PROFOS: Select schools", "PROFOS: Merge schools",
                "PROFOS: Delete school", "PROFOS: Select centers", "PROFOS: Delete centers"), names);

        // An empty store afterwards shows the action acted on the session's omni store.
        run(actions, "PROFOS: Delete school");
        assertTrue(session.getOmniStore().getSchools().isEmpty());
    }

    /**
     * Runs the first action with that name on the event thread. An unknown name throws from
     * orElseThrow, which invokeAndWait reports as an InvocationTargetException.
     */
    private static void run(TestActionRegistry actions, String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> actions.getActions().stream().filter(a -> a.getName().equals(name))
                .findFirst().orElseThrow().run());
    }

    private static LsssContext host() {
        // Runnable::run runs each task it is handed at once on the calling thread, and the empty
        // rights set is what makes the feature checks fail.
        LsssContext host = new LsssContext(new Project(Runnable::run), new Gui(null), new SettingsStore(),
                new UserRights(Set.of()));
        // The host's echogram, which the PROFOS time mode scrolls; it shows no echosounder pings here.
        host.setViewer(new EchogramView(new DataFileSet(new long[0], 0), 800, 300, 0, 200));
        return host;
    }
}

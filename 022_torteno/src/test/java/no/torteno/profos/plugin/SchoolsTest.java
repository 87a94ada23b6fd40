/*
 * Drives the omni view of the PROFOS plug-in in a real window on a folder of sample pings. It
 * sends mouse events, key events and menu clicks to create, paint, erase, select, merge, delete,
 * undo, grow and export schools. Setup loads the data, narrows the analysis window and grow rules
 * to fit the small pings, and waits until the view is laid out. Swing work runs on the event
 * thread through invokeAndWait, and background results are polled for with a 20 s limit.
 */
package no.torteno.profos.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import no.torteno.b.c.d.e.info.OmniTool;
import no.torteno.echo.view.export.SchoolMenu;
import no.torteno.lsss.Gui;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.Project;
import no.torteno.lsss.app.core.SettingsStore;
import no.torteno.lsss.app.core.UserRights;
import no.torteno.lsss.config.settings.directories.keys.DirectoryKey;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.echogram.view.EchogramView;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.omni.node.shape.OmniScene;
import no.torteno.omni.plugin.view.tool.WorkingMode;
import no.torteno.playback.PlaybackModel;
import no.torteno.profos.core.ProfosSession;
import no.torteno.profos.model.Cell;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.prefs.ProfosPreferences;
import no.torteno.school.School;
import no.torteno.school.SchoolRegistry;
import no.torteno.tools.event.ListenerRegistry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Schools job in the omni view: a school made from a point (the context menu's school disk), painted on and erased
 * from with the brush, a second school from a point, both selected with a rectangle, merged (M), the merged school
 * named by the hover text, deleted from the menu, and the steps undone and redone; the schools' export files and a
 * school's sample data file, from the same menu. The plug-in is made as
 * ProfosFeatureService.createPlugin makes it once the PROFOS feature check has passed: the check stays in force and the
 * test begins behind it.
 */
class SchoolsTest {

    /**
     * The folder of sample pings the data page loads, relative to the working directory.
     */
    private static final Path SH80 = Path.of("stubs/data/profos/sh80/a");

    /**
     * JUnit's per-test temporary folder, set as the host's export output, so every exported file
     * lands here.
     */
    @TempDir
    Path exportFolder;

    /**
     * Filled by open() and shared by the tests and helpers; canvas is the scene component that
     * receives the dispatched events.
     */
    private ProfosSession session;
    private PlaybackModel playback;
    private SchoolRegistry schools;
    private OmniTool omni;
    private OmniScene scene;
    private JFrame frame;
    private Component canvas;

    /** The plug-in with the SH80 pings loaded through its data page and its omni view in a window. */
    @BeforeEach
    void open() throws Exception {
        // Skips rather than fails where there is no display, since the window and Robot need one.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb)");
        SettingsStore store = new SettingsStore();
        // Points the export output directory at the temporary folder before the host is made from
        // the store.
        store.put(DirectoryKey.EXPORT_OUTPUT.name(), Optional.of(exportFolder.toString()));
        LsssContext host = new LsssContext(new Project(Runnable::run), new Gui(null), store, new UserRights(Set.of()));
        // The host's echogram, which the PROFOS time mode scrolls; it shows no echosounder pings here.
        host.setViewer(new EchogramView(new DataFileSet(new long[] {0, 1}, 0), 800, 400, 0, 100));
        ProfosPlugin plugin = new ProfosPlugin(new ProfosFeatureService(), host);
        session = plugin.getProfosData();
        session.getDataPlugin().getDirectoryParameter().setValue(Optional.of(SH80));
        session.getDataPlugin().refresh();
        playback = session.getPlayback();
        schools = session.getOmniStore();
        // The hand-made pings reach 3.6 m: the analysis window (blind zone 45 m, sampling range 300 m by default) and
        // the grow size rules are set to fit them, as the user sets them in the transducer and grow dialogs.
        playback.getTransducerSettings().blindZone.setValue(0.3f);
        playback.getTransducerSettings().samplingRange.setValue(3.6f);
        // A min area of 0.1 and a single ping let a region in one small ping pass the size and
        // ping-count rules.
        session.getGrowParameters().minArea.setValue(0.1f);
        session.getGrowParameters().minPingCount.setValue(Optional.of(1));
        // Components are made and shown on the event thread. The first file becomes current before
        // the omni tool is installed.
        SwingUtilities.invokeAndWait(() -> {
            playback.setCurrentFrame(playback.getSceneData().getFiles().getFirst());
            omni = new OmniTool(new OverlayContext<>(host, plugin));
            omni.install(new ListenerRegistry());
            frame = new JFrame("PROFOS omni");
            frame.add(omni.getPanels().getComponent());
            // 500 by 500 gives the canvas room for the points 5 px inside its edges that the tests
            // use.
            frame.setSize(500, 500);
            frame.setVisible(true);
            canvas = omni.getScene().getComponent();
        });
        scene = omni.getScene();
        // Returns once the scene has a ping and a laid-out transform, so canvas sizes and screen
        // points are valid.
        awaitView(scene);
    }

    @AfterEach
    void close() throws Exception {
        // frame is null when the assumption skipped open() before the window was made.
        if (frame != null) {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    @Test
    void growBrushSelectMergeDeleteUndo() throws Exception {
        // corner and farCorner lie 5 px inside the canvas, so the rectangle between them covers
        // nearly the whole view.
        Point corner = new Point(5, 5);
        Point farCorner = new Point(canvas.getWidth() - 5, canvas.getHeight() - 5);

        // A school from a point: the context menu's disk around the centre of the first ping.
        session.getGrowParameters().diskRadius.setValue(1f);
        // The disk is centred on the canvas, with a radius of 1 in the parameter's units.
        click(menuItem(session, scene, new Point(canvas.getWidth() / 2, canvas.getHeight() / 2),
                "Create school disk"));
        assertEquals(1, schools.getSchools().size());
        School disk = schools.getSchools().iterator().next();
        long diskCells = cells(disk);
        assertTrue(diskCells > 0);

        // The brush adds to the school under it: a stroke from one of its cells across the ping paints more.
        SwingUtilities.invokeAndWait(() -> omni.workingMode.setValue(WorkingMode.EDIT));
        // The stroke runs from a held cell to its mirror point through the canvas centre, (w − x,
        // h − y), so it crosses the ping.
        Point inside = screenPoint(scene, middleCell(disk));
        drag(canvas, inside, new Point(canvas.getWidth() - inside.x, canvas.getHeight() - inside.y));
        assertEquals(1, schools.getSchools().size());
        // Painting grows the same school object, so the count stays at one.
        assertTrue(cells(disk) > diskCells);

        // Started where no school is, the brush erases: a stroke into the school takes cells from it.
        long painted = cells(disk);
        Point erased = screenPoint(scene, middleCell(disk));
        // Starting at corner, outside any school, makes the stroke erase.
        drag(canvas, corner, erased);
        assertEquals(1, schools.getSchools().size());
        assertTrue(cells(disk) < painted);

        // A second school from a point where the brush erased takes the cells no school holds; then both are
        // selected with a rectangle over the view and merged with M.
        click(menuItem(session, scene, erased, "Create school disk"));
        assertEquals(2, schools.getSchools().size());
        // Merging must keep exactly this total, which holds only if the two schools share no cell.
        long before = schools.getSchools().stream().mapToLong(SchoolsTest::cells).sum();
        // The rectangle selection reads the schools' aspects, so it must wait until they are
        // computed.
        awaitAspects(schools);
        SwingUtilities.invokeAndWait(() -> omni.workingMode.setValue(WorkingMode.SELECT));
        drag(canvas, corner, farCorner);
        assertEquals(2, schools.getSelection().getSchools().size());
        // M is sent as a lone KEY_PRESSED event.
        key(canvas, KeyEvent.VK_M);
        assertEquals(1, schools.getSchools().size());
        School merged = schools.getSchools().iterator().next();
        assertEquals(before, cells(merged));

        // The hover text over the merged school names it.
        Point over = screenPoint(scene, middleCell(merged));
        // A MOUSE_MOVED event over the school drives the hover text, which the canvas then reports
        // as its tool tip.
        dispatch(canvas, new MouseEvent(canvas, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, over.x,
                over.y, 0, false));
        // The tool tip is HTML, and only the table row holding the id is checked.
        assertTrue(((JComponent) canvas).getToolTipText().contains("<td>School id</td><td>" + merged.getId() + "</td>"));

        // The merged school deleted from the menu over it.
        click(menuItem(session, scene, screenPoint(scene, middleCell(merged)), "Delete school"));
        assertTrue(schools.getSchools().isEmpty());

        // Undo brings the merged school back, then the two schools before the merge; redo merges them again.
        schools.getUndoManager().undo();
        assertEquals(1, schools.getSchools().size());
        schools.getUndoManager().undo();
        assertEquals(2, schools.getSchools().size());
        schools.getUndoManager().redo();
        assertEquals(1, schools.getSchools().size());
        // The redone merge must hold the same cells as before the delete.
        assertEquals(before, cells(schools.getSchools().iterator().next()));
    }

    @Test
    void theBrushPaintsTheSchoolUnderItOnTheNewPing() throws Exception {
        // A school on the first omni ping, and one at the same point on the next (the third file).
        List<DataEntry> files = playback.getSceneData().getFiles();
        session.getGrowParameters().diskRadius.setValue(1f);
        click(menuItem(session, scene, new Point(canvas.getWidth() / 2, canvas.getHeight() / 2),
                "Create school disk"));
        School first = schools.getSchools().iterator().next();
        Point inside = screenPoint(scene, middleCell(first));
        // show waits until the view displays entry 2, so the second disk is made on that ping at
        // the same screen point.
        show(files.get(2));
        click(menuItem(session, scene, inside, "Create school disk"));

        // The brush rests over the first school; the view moves on to the next ping and a click there, with no move,
        // paints the school under the brush on that ping, not the first school.
        show(files.getFirst());
        SwingUtilities.invokeAndWait(() -> omni.workingMode.setValue(WorkingMode.EDIT));
        long now = System.currentTimeMillis();
        // The move puts the brush over the first school while the first ping is shown.
        dispatch(canvas, new MouseEvent(canvas, MouseEvent.MOUSE_MOVED, now, 0, inside.x, inside.y, 0, false));
        show(files.get(2));
        // Press and release at the same point, with no move after the ping changes, check which
        // school the brush acts on.
        dispatch(canvas, new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, now, InputEvent.BUTTON1_DOWN_MASK,
                inside.x, inside.y, 1, false, MouseEvent.BUTTON1));
        dispatch(canvas, new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, now, 0, inside.x, inside.y, 1, false,
                MouseEvent.BUTTON1));
        // A null mask for entry 2 means the first school gained no cells on that ping.
        assertNull(first.getMask().getMask(files.get(2)));
    }

    /** Makes the entry current and waits until the view shows its ping. */
    private void show(DataEntry entry) throws Exception {
        // Sets the frame on the event thread, then polls up to 20 s, flushing the queue each turn.
        SwingUtilities.invokeAndWait(() -> playback.setCurrentFrame(entry));
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            SwingUtilities.invokeAndWait(() -> { });
            // The identity check ties the shown node to this exact entry object.
            if (scene.getCurrentPingNode() != null && scene.getCurrentPingNode().getEntry() == entry) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the omni view shows no ping of " + entry);
    }

    @Test
    void growFromAPointAndAll() throws Exception {
        // The echo patch of the hand-made pings: 9 beams by 4 samples, over 8 dB above the ping's range trend.
        Point patch = screenPoint(scene, new Cell(24, 10));
        // Read before growing, as the baseline colour.
        Color plain = pixel(patch);
        click(menuItem(session, scene, patch, "Grow school"));
        // 36 cells is the 9 by 4 patch; the grow runs in the background, hence the wait.
        School grown = awaitSchool(36);
        print("Grow school", grown);
        // The view draws the school over its ping: its fill lightens the ping's colour there.
        Color filled = pixel(patch);
        // The fill must raise the summed red, green and blue by more than 100; on failure the
        // message shows both colours.
        assertTrue(filled.getRed() + filled.getGreen() + filled.getBlue() > plain.getRed() + plain.getGreen()
                + plain.getBlue() + 100, plain + " " + filled);

        // Deleted, the patch is found again by growing all schools of the ping, from a click away from it.
        click(menuItem(session, scene, patch, "Delete school"));
        assertTrue(schools.getSchools().isEmpty());
        // The menu opens at (5, 5), away from the patch, so the grow-all must find the patch
        // without a start point on it.
        click(menuItem(session, scene, new Point(5, 5), "Automatically grow all schools"));
        print("Automatically grow all schools", awaitSchool(36));
    }

    /** Waits for the one school the background grow leaves, with its cells. */
    private School awaitSchool(long cells) throws Exception {
        // Polls every 50 ms for up to 20 s, flushing the event queue each time, until exactly one
        // school holds that many cells. On timeout the message lists the cell counts found.
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            SwingUtilities.invokeAndWait(() -> { });
            if (schools.getSchools().size() == 1 && cells(schools.getSchools().iterator().next()) == cells) {
                return schools.getSchools().iterator().next();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("schools grown: " + schools.getSchools().stream().map(SchoolsTest::cells).toList());
    }

    /**
     * Logs the step, the id, the number of pings and the cells to standard output; nothing is
     * asserted.
     */
    private static void print(String step, School school) {
        System.out.println(step + ": school " + school.getId() + ", pings " + school.getMask().getMasks().size()
                + ", cells " + cells(school));
    }

    @Test
    void exportSchools() throws Exception {
        click(menuItem(session, scene, new Point(canvas.getWidth() / 2, canvas.getHeight() / 2), "Create school disk"));
        School school = schools.getSchools().iterator().next();
        awaitAspects(schools);

        // All three files into the profos folder of the host's export folder.
        JMenuItem export = menuItem(session, scene, new Point(5, 5), "Export schools");
        // invokeLater, not invokeAndWait, because the click opens a modal dialog that would block
        // the test thread until closed.
        SwingUtilities.invokeLater(export::doClick);
        // The method reference finds the chooser on the test thread, and approveSelection then
        // runs on the event thread to accept the chooser's current selection.
        SwingUtilities.invokeAndWait(find(awaitDialog("Save"), JFileChooser.class)::approveSelection);
        JDialog choice = awaitDialog("Export files");
        // The choices are remembered in the preferences; all three are ticked here.
        SwingUtilities.invokeAndWait(() -> find(choice.getContentPane(), JCheckBox.class).forEach(box -> box.setSelected(true)));
        press(choice, "OK");
        JDialog done = awaitDialog("Message");
        // The message begins with the school count, 1 here.
        assertTrue(find(done, JOptionPane.class).getMessage().toString().startsWith("1 schools exported to"));
        press(done, "OK");

        Path folder = exportFolder.resolve("profos");
        // only() requires exactly one file with each ending in the profos subfolder.
        List<String> perSchool = Files.readAllLines(only(folder, "-ps.txt"));
        List<String> perPing = Files.readAllLines(only(folder, "-pp.txt"));
        List<String> withEmpty = Files.readAllLines(only(folder, "-ppe.txt"));
        // A header and a row per school; per ping a row for each of its pings; then the omni ping without schools.
        assertEquals(2, perSchool.size());
        assertTrue(perSchool.get(1).contains(Integer.toString(school.getId())));
        // One row per ping the school spans, after the header.
        assertEquals(1 + school.getMask().getMasks().size(), perPing.size());
        long omniPings = playback.getSceneData().getFiles().stream().filter(entry -> entry.isOmni()).count();
        // One row per omni entry of the scene, after the header.
        assertEquals(1 + omniPings, withEmpty.size());
        // The per-ping rows come first unchanged, with the rows for the pings without schools
        // after them.
        assertEquals(perPing, withEmpty.subList(0, perPing.size()));

        // Nothing ticked: nothing is written.
        SwingUtilities.invokeLater(export::doClick);
        SwingUtilities.invokeAndWait(find(awaitDialog("Save"), JFileChooser.class)::approveSelection);
        JDialog none = awaitDialog("Export files");
        SwingUtilities.invokeAndWait(() -> find(none.getContentPane(), JCheckBox.class).forEach(box -> box.setSelected(false)));
        press(none, "OK");
        JDialog message = awaitDialog("Message");
        // The message object itself is compared, not its text form.
        assertEquals("No export files selected.", find(message, JOptionPane.class).getMessage());
        press(message, "OK");
        // The remembered choice is the user's: dropped again.
        ProfosPreferences.getNode("SchoolExport").removeNode();
    }

    @Test
    void sampleDataOfASchool() throws Exception {
        click(menuItem(session, scene, new Point(canvas.getWidth() / 2, canvas.getHeight() / 2), "Create school disk"));
        School school = schools.getSchools().iterator().next();
        // menuItem matches top-level items; a JMenu is a JMenuItem, so the submenu is found and
        // can be cast.
        JMenu menu = (JMenu) menuItem(session, scene, screenPoint(scene, middleCell(school)),
                "Export sample data for this school");
        click(menu.getItem(0));

        // A file for the ping and school in the host's export folder: a range column and one per beam it holds.
        List<String> lines = Files.readAllLines(only(exportFolder, ".txt"));
        assertTrue(lines.contains("# School id: " + school.getId()));
        // Counts the non-null beam masks of the first entry of the school's ping masks.
        long beams = Arrays.stream(school.getMask().getMasks().firstEntry().getValue().getMaskArray())
                .filter(Objects::nonNull).count();
        // The header row begins with Range[m]; splitting it on tabs gives the range column plus
        // one column per beam.
        String columns = lines.stream().filter(line -> line.startsWith("Range[m]")).findFirst().orElseThrow();
        assertEquals(1 + beams, columns.split("\t").length);
    }

    /** The one file in the folder whose name ends so. */
    private static Path only(Path folder, String ending) throws Exception {
        // try-with-resources closes the directory stream that Files.list opens.
        try (var files = Files.list(folder)) {
            List<Path> found = files.filter(file -> file.getFileName().toString().endsWith(ending)).toList();
            // The ending is the failure message, naming the file that was missing or duplicated.
            assertEquals(1, found.size(), ending);
            return found.getFirst();
        }
    }

    /** Waits for a shown dialog with the title (a modal one the test answers). */
    private static JDialog awaitDialog(String title) throws Exception {
        // Polls all windows every 50 ms for up to 20 s from the test thread; the first showing
        // JDialog with exactly that title is returned.
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog dialog && dialog.isShowing() && title.equals(dialog.getTitle())) {
                    return dialog;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog " + title);
    }

    /**
     * Collects matches depth-first, leaving out the root itself and including matches nested
     * inside other matches.
     */
    private static <T extends Component> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : root.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container container) {
                found.addAll(find(container, type));
            }
        }
        return found;
    }

    private static <T extends Component> T find(JDialog dialog, Class<T> type) {
        // The first match in the dialog's content pane; getFirst throws when there is none.
        return find(dialog.getContentPane(), type).getFirst();
    }

    private static void press(JDialog dialog, String button) throws Exception {
        // Matches a button by its exact text; the click runs on the event thread and waits for its
        // handlers.
        JButton found = find(dialog.getContentPane(), JButton.class).stream()
                .filter(b -> button.equals(b.getText())).findFirst().orElseThrow();
        SwingUtilities.invokeAndWait(found::doClick);
    }

    /** The school's cells over its pings. */
    private static long cells(School school) {
        // Counts the sample indices over every non-null beam mask of every ping the school spans.
        return school.getMask().getMasks().values().stream()
                .flatMap(mask -> Arrays.stream(mask.getMaskArray()))
                .filter(Objects::nonNull)
                .mapToLong(beam -> beam.getSampleIndices().count())
                .sum();
    }

    /** The middle one of the cells the school holds (away from the ping's centre and its edge). */
    private static Cell middleCell(School school) throws Exception {
        AtomicReference<Cell> cell = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            // Cells are listed ping by ping, beams ascending, each in its beam's sample order.
            // With 36 cells, index 36 / 2 = 18 is picked.
            List<Cell> held = new ArrayList<>();
            school.getMask().getMasks().values().forEach(mask -> {
                for (int beam = 0; beam < mask.getBeamCount(); beam++) {
                    int b = beam;
                    if (mask.findMask(beam) != null) {
                        mask.findMask(beam).getSampleIndices().forEach(sample -> held.add(new Cell(b, sample)));
                    }
                }
            });
            cell.set(held.get(held.size() / 2));
        });
        return cell.get();
    }

    /** Where the view shows the centre of the cell of its ping. */
    private static Point screenPoint(OmniScene scene, Cell cell) throws Exception {
        AtomicReference<Point> point = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            // Maps the cell centre from ping coordinates to the screen, rounded to whole pixels.
            Point2D p = scene.pingToScreen(scene.getPingGeometry().cellCentre(cell));
            point.set(new Point((int) Math.round(p.getX()), (int) Math.round(p.getY())));
        });
        return point.get();
    }

    /** The colour on the screen at a point of the view, once it has drawn its frame. */
    private Color pixel(Point point) throws Exception {
        // A fixed 500 ms pause lets the view repaint before the screen is read.
        Thread.sleep(500);
        AtomicReference<Point> screen = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> screen.set(canvas.getLocationOnScreen()));
        // Robot reads the actual screen, so the window must be visible and uncovered at that
        // point.
        return new Robot().getPixelColor(screen.get().x + point.x, screen.get().y + point.y);
    }

    /** Waits until the schools' aspects (the boxes the rectangle selection reads) are computed. */
    private static void awaitAspects(SchoolRegistry schools) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        // Loops until the manager's school count is zero and its task runner reports finished; it
        // fails after 20 s.
        while (!(schools.getSchoolManager().getSchoolCount() == 0 && schools.getSchoolManager().getTaskRunner().isFinished())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("school aspects not computed");
            }
            Thread.sleep(50);
        }
    }

    /** Waits until the view shows the current ping at its size. */
    private static void awaitView(OmniScene scene) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            SwingUtilities.invokeAndWait(() -> { });
            // A ping node, a transform with width, and a view spanning more than 2 units in x mean
            // the view is laid out.
            if (scene.getCurrentPingNode() != null && scene.getTransform().getWidth() > 0
                    && scene.getTransform().getView().xRange().width() > 2) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the omni view shows no ping");
    }

    private static JMenuItem menuItem(ProfosSession session, OmniScene scene, Point point, String label)
            throws Exception {
        AtomicReference<JMenuItem> item = new AtomicReference<>();
        // Builds a new SchoolMenu at the point on each call and searches only its top-level
        // components, taking the first item whose text starts with the label.
        SwingUtilities.invokeAndWait(() -> Arrays.stream(new SchoolMenu(session, scene, point).getMenu().getComponents())
                .filter(JMenuItem.class::isInstance).map(JMenuItem.class::cast)
                .filter(i -> i.getText().startsWith(label)).findFirst().ifPresent(item::set));
        // The label is the failure message when no item matches.
        assertNotNull(item.get(), label);
        return item.get();
    }

    private static void click(JMenuItem item) throws Exception {
        // doClick runs on the event thread; callers wait separately for any work the action starts
        // in the background.
        SwingUtilities.invokeAndWait(item::doClick);
    }

    private static void drag(Component canvas, Point from, Point to) throws Exception {
        // All four events share one timestamp, and a single MOUSE_DRAGGED event carries the
        // pointer straight to the end point.
        long now = System.currentTimeMillis();
        dispatch(canvas, new MouseEvent(canvas, MouseEvent.MOUSE_MOVED, now, 0, from.x, from.y, 0, false));
        dispatch(canvas, new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, now, InputEvent.BUTTON1_DOWN_MASK,
                from.x, from.y, 1, false, MouseEvent.BUTTON1));
        dispatch(canvas, new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, now, InputEvent.BUTTON1_DOWN_MASK,
                to.x, to.y, 1, false, MouseEvent.BUTTON1));
        dispatch(canvas, new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, now, 0, to.x, to.y, 1, false,
                MouseEvent.BUTTON1));
    }

    private static void key(Component canvas, int code) throws Exception {
        // Only a KEY_PRESSED event is sent, with no typed or released event.
        dispatch(canvas, new KeyEvent(canvas, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code,
                KeyEvent.CHAR_UNDEFINED));
    }

    private static void dispatch(Component target, java.awt.AWTEvent event) throws Exception {
        // dispatchEvent on the event thread hands the event straight to the target's listeners
        // rather than posting it to the event queue.
        SwingUtilities.invokeAndWait(() -> target.dispatchEvent(event));
    }
}

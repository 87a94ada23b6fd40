/*
 * Runs a standalone window for playing back data files. main acquires a single-instance guard,
 * then builds the frame on the Swing event thread. The frame ties a result cache and two layers to
 * the viewer's header events, restores the transducer map and window geometry from preferences,
 * and shows the playback panel and tracker plot in a split pane under a menu bar. Files come from
 * the open dialog or from a drop on either plot. Both routes stop playback, index the files in a
 * background progress task, then load them into the viewer and remember them in preferences.
 */
package no.torteno.profos.cache;

import java.awt.Cursor;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import no.torteno.korona.Korona;
import no.torteno.korona.data.DataContext;
import no.torteno.profos.core.images.Icons;
import no.torteno.profos.core.model.EntryList;
import no.torteno.profos.core.prefs.ProfosPreferences;
import no.torteno.profos.core.transducer.SchoolStore;
import no.torteno.profos.playback.PlaybackPanel;
import no.torteno.profos.playback.Viewer;
import no.torteno.plot.polar.PolarPlot;
import no.torteno.profos.playback.plot.PolarPlotInteraction;
import no.torteno.tools.Launcher;
import no.torteno.tools.app.HeaderInfo;
import no.torteno.tools.app.Session;
import no.torteno.tools.event.ChangeHandler;
import no.torteno.tools.event.Listener;
import no.torteno.tools.event.Property;
import no.torteno.tools.swing.FileDropHandler;
import no.torteno.tools.swing.ProgressTask;
import no.torteno.tools.swing.SplitPanel;
import no.torteno.tools.swing.WindowGeometry;
import no.torteno.tools.system.InstanceGuard;
import no.torteno.tools.system.Log;
import no.torteno.tools.xml.XmlUtil;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class MainFrame {

    /**
     * Identifies the application to the launcher and to the guard below; both are static, so every
     * frame in the process shares one guard.
     */
    public static final HeaderInfo INFO = new HeaderInfo("LSSS", "Large Scale Survey System", "Profos", Korona.APP_VERSION, Icons.APP_ICON, Icons.APP_ICON, "korona", "lsss", 0);
    private static final InstanceGuard instanceGuard = new InstanceGuard(INFO);
    /**
     * Preference key for the last loaded files; the XML stored under it also uses this string as
     * its root element name.
     */
    private static final String FILES_PREF = "files";
    private static final String DIR_PREF = "dir";
    private static final String TRANSDUCER_PREF = "transducer";
    private final Session settings;
    private final Viewer context;
    private final PlaybackPanel module;
    private final JFrame frame = new JFrame("PROFOS");
    private final SplitPanel splitPane;
    /**
     * Whether the tracker pane is shown; the View menu flips it, and each change re-applies the
     * split layout.
     */
    final Property<Boolean> splitVisible = new Property<>(true);

    private MainFrame(Session settings) {
        this.settings = settings;
        ResultCache cache = new ResultCache();
        context = new Viewer(cache);
        // Listening to header events keeps the cache's per-attribute results in step with the data
        // set the viewer shows; the two casts below require both layers to implement Listener.
        context.getHeaderEvents().addListener(cache);
        context.getHeaderEvents().addListener((Listener) context.getPrimaryLayer());
        context.getHeaderEvents().addListener((Listener) context.getSecondaryLayer());
        // The map is restored before the change subscription below exists, so loading saved
        // settings does not immediately write them back.
        configureMap(context.getCache());
        // Every later change to the map is saved as XML at once, so the next start restores the
        // latest settings.
        context.getCache().changes().subscribe((ChangeHandler) () -> saveTransducer(context.getCache()));
        module = new PlaybackPanel(context);
        // Both plots get the same move cursor, plot interaction and file-drop target.
        setupPlot(module.getSettings());
        setupPlot(module.getTracker());
        splitPane = new SplitPanel(1, module.getComponent(),
                module.getTracker().getComponent());
        // Each pane gets half of any extra space when the frame is resized.
        splitPane.getSplitPane().setResizeWeight(0.5);
        splitVisible.changes().subscribe((ChangeHandler) this::applySplitter);
        // Applied again once layout has run, because a proportional divider location has no effect
        // until the split pane has a size.
        SwingUtilities.invokeLater(this::applySplitter);
        MenuBuilder menuBuilder = new MenuBuilder(this);
        // Frame setup
        frame.addWindowListener(new CloseListener(this));
        // The frame does nothing on close by itself; closing is left to the CloseListener added
        // above.
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.setIconImage(Icons.APP_ICON);
        frame.getContentPane().add(splitPane.getComponent());
        frame.setJMenuBar(menuBuilder.getMenuBar());
        // Restores the size and position saved under "windowGeometry", with 900 by 700 passed as
        // the default size.
        WindowGeometry.restore(frame, new Dimension(900, 700), null, prefs(), "windowGeometry");
        frame.setVisible(true);
    }

    private static Preferences prefs() {
        return ProfosPreferences.node("standalone");
    }

    /**
     * Resets the divider to the middle each time, so turning "Vertical" back on always gives an
     * even split.
     */
    private void applySplitter() {
        splitPane.setSecondVisible(splitVisible.get());
        splitPane.getSplitPane().setDividerLocation(0.5);
    }

    /**
     * The guard is released last, after playback stops and the frame is disposed.
     */
    void shutdown() {
        module.stop();
        frame.dispose();
        instanceGuard.release();
    }

    PlaybackPanel getModule() {
        return module;
    }

    JFrame getFrame() {
        return frame;
    }

    private void setupPlot(PolarPlot plot) {
        plot.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        PolarPlotInteraction interaction = new PolarPlotInteraction(plot);
        interaction.setEnabled(true);
        plot.getComponent().setTransferHandler(new FileDropHandler(this::searchAndLoad));
    }

    /**
     * Stops playback first, then opens the chooser at the last remembered directory (a null path
     * gives JFileChooser's default) with the previous files preselected; cancelling loads nothing.
     */
    void openFiles() {
        module.stop();
        String dir = prefs().get(DIR_PREF, null);
        JFileChooser chooser = new JFileChooser(dir);
        // Configure the open dialog.
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        chooser.setMultiSelectionEnabled(true);
        chooser.setSelectedFiles(FileLists.toFiles(loadFiles()).toArray(new File[0]));
        if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
            searchAndLoad(FileLists.toPaths(Arrays.asList(chooser.getSelectedFiles())));
        }
    }

    /**
     * The AtomicReference carries the entry list from the background search to the done callback,
     * which loads it and only then saves the paths.
     */
    private void searchAndLoad(List<Path> files) {
        module.stop();
        AtomicReference<EntryList> list = new AtomicReference<>();
        new ProgressTask(frame,
                "Searching for files...\nPlease wait...").whenDone(() -> {
                    context.load(list.get());
                    saveFiles(files);
                }).start(monitor -> list.set(new EntryList(files, new DataContext(settings), monitor)));
    }

    /**
     * Writes one "file" child per path; the remembered directory becomes the parent of the first
     * path.
     */
    private static void saveFiles(List<Path> files) {
        Element root = DocumentHelper.createElement(FILES_PREF);
        for (Path file : files) {
            root.addElement("file").addText(file.toString());
        }
        prefs().put(FILES_PREF, XmlUtil.toXml(root));
        // An empty list keeps the previously stored directory.
        if (!files.isEmpty()) {
            prefs().put(DIR_PREF, files.get(0).getParent().toString());
        }
    }

    private void openLastFiles() {
        searchAndLoad(loadFiles());
    }

    /**
     * Returns an empty list when nothing is stored or the XML fails to parse, and logs a warning
     * in the second case; the text of each child element becomes one path, whatever the element's
     * name.
     */
    private static List<Path> loadFiles() {
        String value = prefs().get(FILES_PREF, null);
        if (value == null) {
            return Collections.emptyList();
        }
        try {
            Document doc = XmlUtil.parse(value);
            List<Path> files = new ArrayList<>();
            for (Element elem : doc.getRootElement().elements()) {
                files.add(Path.of(elem.getText()));
            }
            return files;
        } catch (IOException e) {
            Log.LOGGER.log(Level.WARNING, "Could not parse preferences for last files " + value, e);
        }
        return Collections.emptyList();
    }

    /**
     * With nothing stored the map stays as built; a parse failure is logged before load is ever
     * called.
     */
    private static void configureMap(SchoolStore map) {
        String configXML = prefs().get(TRANSDUCER_PREF, null);
        if (configXML == null) {
            return;
        }
        try {
            map.load(XmlUtil.parse(configXML).getRootElement());
        } catch (IOException ex) {
            Log.LOGGER.log(Level.WARNING, ex.getMessage(), ex);
        }
    }

    private static void saveTransducer(SchoolStore map) {
        prefs().put(TRANSDUCER_PREF, XmlUtil.toXml(map.toElement()));
    }

    /**
     * Headless mode returns without a window, and the assertion only fires when assertions are
     * enabled. The guard is acquired on the launching thread before the frame is built on the
     * Swing thread, and "--open-last" reloads the files saved by the previous run.
     */
    public static void main(String[] args) {
        Launcher.init(args);
        if (Launcher.isHeadless()) {
            assert false : "Not available";
            return;
        }
        Session settings = Launcher.start(true, INFO);
        instanceGuard.acquire(settings);
        SwingUtilities.invokeLater(() -> {
            MainFrame f = new MainFrame(settings);
            if (Arrays.asList(args).contains("--open-last")) {
                f.openLastFiles();
            }
        });
    }
}

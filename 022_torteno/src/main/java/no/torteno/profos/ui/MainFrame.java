/*
 * Runs PROFOS as a standalone Swing application. main initializes the environment, requires a
 * license, starts the shared session and builds the window on the event thread, optionally
 * reopening the files from the previous run. The window wires a PlaybackModel to a ResultCollector
 * and to the model's caches, and places the playback panel and vertical view in a split pane whose
 * orientation follows verticalLayout. It then hands itself to MainMenuBar and WindowCloseHandler.
 * Loading always closes the current DataFileSet first and swaps in the new one only when loading
 * produced one, while file list, last directory, transducer settings and window geometry live in
 * one preferences node.
 */
package no.torteno.profos.ui;

import java.awt.Cursor;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import no.torteno.korona.Korona;
import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.profos.model.DataFileSet;
import no.torteno.profos.paths.ProfosPaths;
import no.torteno.playback.PlaybackModel;
import no.torteno.playback.PlaybackPanel;
import no.torteno.omni.node.PanListener;
import no.torteno.omni.node.PingCanvas;
import no.torteno.profos.prefs.ProfosPreferences;
import no.torteno.tools.Environment;
import no.torteno.tools.app.AppSession;
import no.torteno.tools.crypto.AppInfo;
import no.torteno.tools.files.FileLists;
import no.torteno.tools.logging.Log;
import no.torteno.tools.observable.ObservableValue;
import no.torteno.tools.swing.Reaction;
import no.torteno.tools.ui.BusyDialog;
import no.torteno.tools.ui.FileDropHandler;
import no.torteno.tools.ui.SplitPaneManager;
import no.torteno.tools.ui.WindowGeometry;
import no.torteno.tools.util.JsonUtil;
import no.torteno.tools.xml.XmlReader;
import no.privenix.privenix.LicenseManager;

import tools.jackson.core.JacksonException;

/// Main program window.
final class MainFrame {

    /**
     * Identifies the application both to LicenseManager.requireLicense in main and to the
     * AppSession below.
     */
    private static final AppInfo appInfo = new AppInfo("LSSS", "Large Scale Survey System", "PROFOS",
            Korona.VERSION, ProfosPaths.profosIcon, ProfosPaths.DESCRIPTOR, "korona", "lsss");
    /**
     * Package-visible and static: main starts it, shutdown stops it, and MainMenuBar passes it to
     * the developer menu.
     */
    static final AppSession session = new AppSession(appInfo);

    /**
     * Keys within the standalone preferences node: the file list is stored as JSON, the directory
     * as a plain path string, and the transducer as formatted XML.
     */
    private static final String FILES_PREF_KEY = "files";
    private static final String DIR_PREF_KEY = "dir";
    private static final String TRANSDUCER_PREF_KEY = "transducer";

    private final PlaybackModel host;
    private final PlaybackPanel workspace;
    private final JFrame frame = new JFrame("PROFOS");
    private final SplitPaneManager splitPane;
    /**
     * True asks for the vertical layout; applyVerticalSetting maps it onto the split pane, and the
     * View menu toggles it.
     */
    final ObservableValue<Boolean> verticalLayout = new ObservableValue<>(true);

    /**
     * Replaced on every load or close and never left null. An empty DataFileSet stands for "no files".
     */
    private DataFileSet dataSet = new DataFileSet();

    ///  Create a new frame.
    private MainFrame() {
        // Playback models
        ResultCollector collector = new ResultCollector();
        // The collector is passed to the model and is also subscribed to its active-layer changes,
        // together with the model's primary and secondary caches.
        this.host = new PlaybackModel(collector);
        this.host.getActiveLayerChanges().addListener(collector);
        this.host.getActiveLayerChanges().addListener(this.host.getPrimaryCache());
        this.host.getActiveLayerChanges().addListener(this.host.getSecondaryCache());
        // Stored settings are applied before the save listener is attached, so any change fired
        // while loading is not written back; from then on, each change is saved.
        loadTransducer(this.host.getTransducerSettings());
        this.host.getTransducerSettings().getSettings().addListener(_ -> saveTransducer(host.getTransducerSettings()));

        // Main GUI
        this.workspace = new PlaybackPanel(this.host);
        // Both canvases get panning, a move cursor and file-drop handling that routes dropped
        // files into loadFiles.
        configureView(this.workspace.getOmniScene());
        configureView(this.workspace.getVerticalView());

        // The split pane has to exist before the Reaction below, because applyVerticalSetting uses
        // it. The menu bar comes after both the workspace and verticalLayout, since it reads them.
        // Each orientation change rebuilds the split pane with the divider in the middle.
        splitPane = new SplitPaneManager(1);
        splitPane.addAll(List.of(workspace.getComponent(), this.workspace.getVerticalView().getComponent()));

        Reaction.of(this::applyVerticalSetting).observe(verticalLayout);

        // Menu
        MainMenuBar menuBar = new MainMenuBar(this);

        // Frame
        this.frame.addWindowListener(new WindowCloseHandler(this));
        // Closing the window does nothing by itself, so closing is left entirely to the
        // WindowCloseHandler added above.
        this.frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.frame.setIconImage(ProfosPaths.profosIcon);
        this.frame.getContentPane().add(splitPane.getPanel());
        this.frame.setJMenuBar(menuBar.getMenuBar());
        // Size and position come from the same preferences node under windowGeometry, with 900 by
        // 700 supplied as the default size.
        WindowGeometry.restoreGeometryFromPreferences(frame, new Dimension(900, 700), null, getPreferences(),
                "windowGeometry");
        this.frame.setVisible(true);
    }

    ///  The preferences for the application.
    private static Preferences getPreferences() {
        return ProfosPreferences.getNode("standalone");
    }

    private void applyVerticalSetting() {
        // The pane is toggled only on a mismatch. For example, with verticalLayout true and a
        // horizontal pane, the two compare equal, so the pane is toggled; when they already
        // differ, nothing happens.
        if (splitPane.isHorizontal() == verticalLayout.getValue()) {
            splitPane.toggleOrientation();
        }
    }

    void shutdown() {
        // Playback is stopped and files are closed before the frame is disposed, and the session
        // is stopped last.
        this.workspace.stop();
        closeFiles();
        this.frame.dispose();
        session.stop();
    }

    PlaybackPanel getWorkspace() {
        return workspace;
    }

    JFrame getFrame() {
        return frame;
    }

    ///  Add necessary settings for data input.
    private void configureView(PingCanvas panel) {
        panel.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        new PanListener(panel).setListening(true);
        panel.getComponent().setTransferHandler(new FileDropHandler(this::loadFiles));
    }

    void openFiles() {
        this.workspace.stop();
        // The chooser starts in the last saved directory, or in its default directory when none is
        // stored, and preselects the last loaded files. Cancelling leaves the current data
        // untouched.
        String dir = getPreferences().get(DIR_PREF_KEY, null);
        JFileChooser chooser = new JFileChooser(dir);
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        chooser.setMultiSelectionEnabled(true);
        chooser.setSelectedFiles(FileLists.toFiles(readLastFiles()).toArray(new File[0]));
        if (chooser.showOpenDialog(this.frame) == JFileChooser.APPROVE_OPTION) {
            loadFiles(FileLists.toPaths(Arrays.asList(chooser.getSelectedFiles())));
        }
    }

    /**
     * Scene data is cleared before the data set is closed, so the view never points at closed
     * files. A close failure is only logged, and a fresh empty DataFileSet replaces the old one either
     * way.
     */
    private void closeFiles() {
        this.workspace.stop();
        this.host.setSceneData(new DataFileSet());
        try {
            this.dataSet.close();
        } catch (IOException ex) {
            Log.LOGGER.log(Level.WARNING, "Error closing files", ex);
        }
        this.dataSet = new DataFileSet();
    }

    private void loadFiles(List<Path> paths) {
        this.workspace.stop();

        // loading the files
        closeFiles();

        // The loaded set is passed out of the progress callback through this reference; if it is
        // still null when read, nothing is shown and the last-files preference keeps its old
        // value.
        AtomicReference<DataFileSet> loaded = new AtomicReference<>();
        new BusyDialog(this.frame, "Searching for files...")
                .runWithProgress(progress -> loaded.set(new DataFileSet(paths, progress)));
        DataFileSet ds = loaded.get();

        // selecting data on screen
        if (ds != null) {
            this.dataSet = ds;
            this.host.setSceneData(this.dataSet);
            saveLastFiles(paths);
        }
    }

    private static void saveLastFiles(List<Path> files) {
        // A JSON failure is only logged, and the directory is still saved. An empty list leaves
        // the directory key unchanged; otherwise the first path's parent is stored, e.g.
        // /data/run1/a.raw stores /data/run1.
        try {
            String json = JsonUtil.JSON_MAPPER.writeValueAsString(files);
            getPreferences().put(FILES_PREF_KEY, json);
        } catch (JacksonException ex) {
            Log.LOGGER.log(Level.WARNING,
                    "Could not save preferences for last files: " + files, ex);
        }
        if (!files.isEmpty()) {
            getPreferences().put(DIR_PREF_KEY, files.getFirst().getParent().toString());
        }
    }

    private void reopenLastFiles() {
        loadFiles(readLastFiles());
    }

    /**
     * Returns an empty list when nothing is stored or the JSON cannot be parsed, so the chooser
     * and reopenLastFiles never receive null.
     */
    private static List<Path> readLastFiles() {
        String json = getPreferences().get(FILES_PREF_KEY, null);
        if (json != null) {
            try {
                return List.of(JsonUtil.JSON_MAPPER.readValue(json, Path[].class));
            } catch (JacksonException ex) {
                Log.LOGGER.log(Level.WARNING,
                        "Could not parse preferences for last files: " + json, ex);
            }
        }
        return List.of();
    }

    private static void loadTransducer(ProfosTransducerSettings transducer) {
        String xml = getPreferences().get(TRANSDUCER_PREF_KEY, null);
        // With nothing stored, the settings keep their current values; an IOException from parsing
        // or applying the XML is only logged.
        if (xml == null) {
            return;
        }
        try {
            transducer.fromElement(XmlReader.parse(xml).getRootElement());
        } catch (IOException ex) {
            Log.LOGGER.log(Level.WARNING, ex.getMessage(), ex);
        }
    }

    private static void saveTransducer(ProfosTransducerSettings transducer) {
        // Runs on every settings change and overwrites the whole stored element under a single
        // key.
        getPreferences().put(TRANSDUCER_PREF_KEY, XmlReader.format(transducer.toElement()));
    }

    ///  The main entry point.
    public static void main(String[] args) {
        Environment.initialize(args, ProfosPaths.DESCRIPTOR);

        // A headless environment is refused before any license or session work.
        if (Environment.isHeadless()) {
            throw new UnsupportedOperationException();
        }

        LicenseManager.requireLicense(appInfo);
        session.start();
        // The frame is built on the Swing event thread; --open-last, anywhere among the arguments,
        // reloads the files saved by the previous successful load.
        SwingUtilities.invokeLater(() -> {
            MainFrame frame = new MainFrame();
            if (Arrays.asList(args).contains("--open-last")) {
                frame.reopenLastFiles();
            }
        });
    }

}

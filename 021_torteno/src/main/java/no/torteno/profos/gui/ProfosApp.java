/*
 * Runs the sonar viewer as a stand-alone Swing window: main sets up logging and configuration,
 * then builds the app on the event thread. The constructor wires a calibration cache into a new
 * session, restores the stored transducer, creates the GUI module and places its main component
 * and vertical panel in a collapsible split pane. Loaded files live in one DataFiles field that
 * clearData and loadFiles replace, each stopping the module first. The chosen paths, their
 * directory and the transducer XML are kept in one preferences node.
 */
package no.torteno.profos.gui;

import java.awt.Cursor;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import no.torteno.korona.Korona;
import no.torteno.korona.data.KoronaData;
import no.torteno.profos.core.config.Transducer;
import no.torteno.profos.core.data.DataFiles;
import no.torteno.profos.core.data.EmptyDataset;
import no.torteno.profos.core.prefs.ProfosPreferences;
import no.torteno.profos.core.resources.ProfosResources;
import no.torteno.profos.gui.ProfosGui;
import no.torteno.profos.gui.ProfosSession;
import no.torteno.profos.gui.view.DisplayPanel;
import no.torteno.profos.gui.view.PanelMouseHandler;
import no.torteno.tools.Launcher;
import no.torteno.tools.application.AppConfig;
import no.torteno.tools.application.AppInfo;
import no.torteno.tools.files.FileLists;
import no.torteno.tools.logging.Log;
import no.torteno.tools.logging.LoggingSession;
import no.torteno.tools.observable.Property;
import no.torteno.tools.swing.CollapsibleSplitPane;
import no.torteno.tools.swing.FileDropHandler;
import no.torteno.tools.swing.ProgressDialog;
import no.torteno.tools.swing.WindowGeometry;
import no.torteno.tools.util.Json;
import no.torteno.tools.xml.XmlUtil;

final class ProfosApp {

    private static final AppInfo lsssInfo
            = new AppInfo(
                    "LSSS",
                    "Large Scale Survey System",
                    "PROFOS",
                    Korona.VERSION,
                    ProfosResources.ICON,
                    ProfosResources.ID,
                    "korona",
                    "lsss",
                    0);
    /**
     * Static so the debug menu can reach it; main initialises it with the loaded configuration and
     * exit shuts it down.
     */
    static final LoggingSession settings = new LoggingSession(lsssInfo);

    private static final String filesKey = "files";
    private static final String dirKey = "dir";
    private static final String transducerKey = "transducer";

    private final AppConfig config;
    private final ProfosSession feature;
    private final ProfosGui module;
    private final JFrame frame = new JFrame("PROFOS");
    private final CollapsibleSplitPane splitPane;

    /**
     * Controls whether the vertical panel is shown; the View menu toggles it and every change lays
     * out the split pane again.
     */
    final Property<Boolean> verticalVisible = new Property<>(true);

    /**
     * Replaced by clearData and loadFiles; clearData closes the previous instance before swapping
     * it.
     */
    private DataFiles dataSet = new DataFiles();

    private ProfosApp(AppConfig config) {
        this.config = config;

        CalibrationCache cache = new CalibrationCache();

        // The cache is both the session's calibration source and a selection listener, so the
        // calibrations the session reads follow what is selected.
        feature = new ProfosSession(cache);
        feature.selectionListeners().add(cache);
        feature.selectionListeners().add(feature.omniSelectionListener());
        feature.selectionListeners().add(feature.verticalSelectionListener());

        // The stored transducer is read before the save listener is attached, so restoring it does
        // not write it straight back to preferences.
        loadTransducer(feature.getTransducer());
        feature.getTransducer().changes().add(()
                -> saveTransducer(feature.getTransducer()));

        module = new ProfosGui(feature);

        configurePanel(module.getOmniPanel());
        configurePanel(module.getVerticalPanel());
        splitPane = new CollapsibleSplitPane(
                1,
                module.getComponent(),
                module.getVerticalPanel().getComponent());
        splitPane.getSplitPane().setResizeWeight(0.5);
        verticalVisible.changes().add(this::updateLayout);

        // Deferred to the event queue because a proportional divider location has no effect until
        // the split pane has been realised with a size.
        SwingUtilities.invokeLater(this::updateLayout);
        
        MenuBuilder menuBuilder = new MenuBuilder(this);

        frame.addWindowListener(new WindowCloseAdapter(this));
        // Closing is left to WindowCloseAdapter rather than to a default Swing action.
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.setIconImage(ProfosResources.ICON);
        frame.getContentPane().add(splitPane.getComponent());

        frame.setJMenuBar(menuBuilder.getMenuBar());
        WindowGeometry.restore(frame,
                new Dimension(900, 700),
                null,
                preferences(),
                "windowGeometry");
        frame.setVisible(true);
    }

    private static Preferences preferences() {
        return ProfosPreferences.node("standalone");
    }

    private void updateLayout() {
        splitPane.setSecondVisible(verticalVisible.get());
        splitPane.getSplitPane().setDividerLocation(0.5);
    }

    /**
     * Order matters: stop the module, release the loaded files, dispose the window, then shut down
     * the logging session last.
     */
    void exit() {
        module.stop();
        clearData();
        frame.dispose();
        settings.shutdown();
    }
    
    ProfosGui getPlugin() {
        return module;
    }
    
    JFrame getFrame() {
        return frame;
    }

    private void configurePanel(DisplayPanel panel) {
        panel.getComponent().setCursor(
                Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        // Each panel gets mouse handling and accepts dropped files, which go straight to
        // loadFiles.
        new PanelMouseHandler(panel).install(true);
        panel.getComponent().setTransferHandler(
                new FileDropHandler(this::loadFiles));
    }

    void openFiles() {
        module.stop();

        // A missing directory key yields null, which makes the chooser start in its default
        // directory; the last loaded files are preselected.
        String lastDir = preferences().get(dirKey, null);
        JFileChooser chooser = new JFileChooser(lastDir);
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        chooser.setMultiSelectionEnabled(true);
        chooser.setSelectedFiles(FileLists
                .toFiles(readLastFiles())
                .toArray(new File[0]));

        if (chooser.showOpenDialog(frame)
                == JFileChooser.APPROVE_OPTION) {
            loadFiles(FileLists.toPaths(Arrays
                    .asList(chooser.getSelectedFiles())));
        }
    }

    private void clearData() {
        module.stop();

        // The session is switched to an empty dataset before the files are closed, so it no longer
        // refers to them. A close failure is only logged, and a fresh empty DataFiles replaces the
        // old one either way.
        feature.setDataset(new EmptyDataset());
        try {
            dataSet.close();
        } catch (IOException ex) {
            Log.LOGGER.log(
                    Level.WARNING,
                    "Error closing files",
                    ex);
        }
        dataSet = new DataFiles();
    }

    private void loadFiles(List<Path> list) {
        module.stop();
        clearData();

        // The previous data is already cleared, so a null result from the progress dialog leaves
        // the app empty and the saved file list untouched.
        DataFiles loaded = (DataFiles) new ProgressDialog(frame, "Searching for files...").run(l
                -> new DataFiles(list, new KoronaData(config), l));

        if (loaded != null) {
            dataSet = loaded;
            feature.setDataset(dataSet.getDataset());
            saveLastFiles(list);
        }
    }

    private static void saveLastFiles(List<Path> list) {
        try {
            // Paths are stored as a JSON array under the files key. The dir key gets the first
            // path's parent, and an empty list leaves it unchanged.
            String json = Json.MAPPER.writeValueAsString(list);
            preferences().put(filesKey, json);
        } catch (IOException ex) {
            Log.LOGGER.log(Level.WARNING,
                    "Could not save preferences for last files: " + list,
                    ex);
        }
        if (!list.isEmpty()) {
            preferences().put(dirKey, list.getFirst().getParent().toString());
        }
    }

    private void reopenLastFiles() {
        loadFiles(readLastFiles());
    }

    /**
     * Returns an empty list when nothing is stored or the JSON cannot be parsed, so callers need
     * no null check.
     */
    private static List<Path> readLastFiles() {
        String json = preferences().get(filesKey, null);
        if (json != null) {
            try {
                return List.of(Json.MAPPER
                        .readValue(json, Path[].class));
            } catch (IOException ex) {
                Log.LOGGER.log(Level.WARNING,
                        "Could not parse preferences for last files: " + json,
                        ex);
            }
        }
        return List.of();
    }

    /**
     * With nothing stored the transducer keeps its current values; a read failure is logged and
     * otherwise ignored.
     */
    private static void loadTransducer(Transducer transducer) {
        String xml = preferences().get(transducerKey, null);
        if (xml == null) {
            return;
        }
        try {
            transducer.read(XmlUtil
                    .parse(xml)
                    .getRootElement());
        } catch (IOException ex) {
            Log.LOGGER.log(Level.WARNING, ex.getMessage(), ex);
        }
    }

    private static void saveTransducer(Transducer transducer) {
        preferences().put(transducerKey, XmlUtil
                .format(transducer.toXml()));
    }

    public static void main(
            String[] args) {
        Launcher.initLogging(args, ProfosResources.ID);

        // A window is required, so headless runs stop here with an exception.
        if (Launcher.isHeadless()) {
            throw new UnsupportedOperationException();
        }

        AppConfig appConfig = Launcher
                .loadConfig(true, lsssInfo);
        settings.init(appConfig);

        SwingUtilities.invokeLater(() -> {
            ProfosApp app = new ProfosApp(appConfig);

            // With --open-last the saved file list is loaded right after the window is built.
            if (List.of(args).contains("--open-last")) {
                app.reopenLastFiles();
            }
        });
    }

}

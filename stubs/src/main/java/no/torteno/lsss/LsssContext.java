// Stand-in for the desktop host's application context, handed to every plug-in it creates.
package no.torteno.lsss;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import javax.swing.JOptionPane;

import no.torteno.lsss.app.actions.ActionRegistry;
import no.torteno.lsss.app.core.SettingsStore;
import no.torteno.lsss.app.core.UserRights;
import no.torteno.lsss.config.settings.directories.keys.DirectoryKey;
import no.torteno.lsss.core.config.AveragingSettings;
import no.torteno.lsss.core.config.Configuration;
import no.torteno.lsss.core.engine.Environment;
import no.torteno.lsss.core.selection.DataSelection;
import no.torteno.lsss.core.selection.MarkedRanges;
import no.torteno.lsss.database.DatabaseManager;
import no.torteno.lsss.echogram.view.EchogramView;
import no.torteno.lsss.gui.DisplaySettings;
import no.torteno.lsss.gui.Filters;
import no.torteno.lsss.gui.actions.MenuBar;
import no.torteno.lsss.gui.layer.Layers;
import no.torteno.lsss.interaction.MouseTracker;
import no.torteno.lsss.model.DataModel;
import no.torteno.lsss.model.LsssModel;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.lsss.tasks.TaskMonitor;
import no.torteno.tools.db.Database;
import no.torteno.tools.event.ChangeSignal;
import no.torteno.tools.logging.Log;

import org.jetbrains.annotations.Nullable;

/**
 * The project, the main window, the stored settings, the user's rights and the plug-ins created so far.
 */
public class LsssContext {
    private final Project project;
    private final Gui gui;
    private final SettingsStore store;
    private final UserRights userRights;
    private boolean interactive = true;
    private final List<Plugin> plugins = new CopyOnWriteArrayList<>();
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final List<ActionRegistry> actionRegistries = new CopyOnWriteArrayList<>();
    private final Components components = new Components();
    private final LsssModel model = new LsssModel();
    private final MenuBar menuBar = new MenuBar();
    private final DisplaySettings displaySettings = new DisplaySettings();
    private final Filters filters = new Filters();
    private final Configuration configuration = new Configuration();
    private final MouseTracker mouseTracker = new MouseTracker();
    private final Layers layers = new Layers();
    private final AveragingSettings averaging = new AveragingSettings();
    private final DataSelection selection = new DataSelection();
    private final TaskMonitor monitor = new TaskMonitor();
    private final MarkedRanges markedRanges = new MarkedRanges();
    private final Environment environment = new Environment();
    @Nullable
    private volatile Database database;
    @Nullable
    private volatile EchogramView viewer;

    /** The plug-ins' action registries, which the host's menus and key maps read. */
    public List<ActionRegistry> getActionRegistries() {
        return actionRegistries;
    }

    /** The host's home folder (its plug-ins' data below it): {@code -Dno.torteno.lsss.home=DIR}, else {@code ~/.lsss}. */
    public static Path getHomeDirectory() {
        String home = System.getProperty("no.torteno.lsss.home");
        return home != null ? Path.of(home) : Path.of(System.getProperty("user.home"), ".lsss");
    }

    public LsssContext(Project project, Gui gui, SettingsStore store, UserRights userRights) {
        this.project = project;
        this.gui = gui;
        this.store = store;
        this.userRights = userRights;
    }

    public Project getProject() {
        return project;
    }

    public Gui getGui() {
        return gui;
    }

    /** Whether dialogs may ask the user: there is a screen and the host is not run in batch (an example's runs). */
    public boolean isInteractive() {
        return interactive && !GraphicsEnvironment.isHeadless();
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
        no.torteno.tools.ui.BusyDialog.setShowDialogs(interactive);
    }

    /** The messages shown so far, oldest first. */
    public List<String> getMessages() {
        return messages;
    }

    /** Shows a message over the main window; without a screen, or when not asking, it goes to the log. */
    public void showMessage(String message) {
        messages.add(message);
        if (!isInteractive()) {
            Log.LOGGER.info(message);
        } else {
            JOptionPane.showMessageDialog(gui.getFrame(), message);
        }
    }

    /** Shows an error and its cause over the main window; the log gets both either way. */
    public void showError(String message, Exception cause) {
        Log.LOGGER.log(Level.WARNING, message, cause);
        if (!GraphicsEnvironment.isHeadless()) {
            JOptionPane.showMessageDialog(gui.getFrame(), message + "\n\n" + cause.getMessage(), "Error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    public SettingsStore getStore() {
        return store;
    }

    public UserRights getUserRights() {
        return userRights;
    }

    /**
     * The components the host has made (toolbar, registries, modules), by type.
     */
    public Components getComponents() {
        return components;
    }

    /**
     * The host's views (modules and panels), which it keeps among its components.
     */
    public Components getViews() {
        return components;
    }

    /** The host's database manager. */
    public DatabaseManager getDatabaseManager() {
        return new DatabaseManager(this);
    }

    /** The surveys and acoustic categories of the host's data. */
    public DataModel getData() {
        return new DataModel(this);
    }

    /** The host's settings groups. */
    public Configuration getConfiguration() {
        return configuration;
    }

    /** Fires when any of the host's settings changes. */
    public ChangeSignal configurationChanged() {
        return configuration.getChanges();
    }

    /** The selection filters the user applies. */
    public Filters getFilters() {
        return filters;
    }

    /** The host's task monitor, which shows the plug-ins' background work. */
    public TaskMonitor getMonitor() {
        return monitor;
    }

    /** The switches all the host's views follow. */
    public DisplaySettings getDisplaySettings() {
        return displaySettings;
    }

    /** The host's menu bar, which plug-ins add their menus to. */
    public MenuBar getMenuBar() {
        return menuBar;
    }

    /**
     * The state the host's views share, such as the current survey.
     */
    public LsssModel getModel() {
        return model;
    }

    /**
     * The echosounder file the host shows now.
     */
    public DataSelection getSelection() {
        return selection;
    }

    /**
     * The unit stored data are averaged over.
     */
    public AveragingSettings getAveraging() {
        return averaging;
    }

    /**
     * Where the mouse points in the host's views.
     */
    public MouseTracker getMouseTracker() {
        return mouseTracker;
    }

    /** Every overlay layer the host has made, on any view. */
    public Layers getLayers() {
        return layers;
    }

    /**
     * The host's database, once the host has opened it.
     */
    public Database getDatabase() {
        return database;
    }

    /** The processing engine the host runs. */
    public no.torteno.korona.Korona getKorona() {
        return no.torteno.korona.Korona.getEngine();
    }

    public void setDatabase(Database database) {
        this.database = database;
    }

    /**
     * The host's main echogram view, once the host has made it.
     */
    public EchogramView getViewer() {
        return viewer;
    }

    public void setViewer(EchogramView viewer) {
        this.viewer = viewer;
    }

    /** The main echogram view ({@link #getViewer()}). */
    public EchogramView getEchogramView() {
        return viewer;
    }

    /** The main view ({@link #getViewer()}). */
    public EchogramView getMainView() {
        return viewer;
    }

    /** The processing engine's environment: where queries run, and its events. */
    public Environment getEnvironment() {
        return environment;
    }

    /** The services the host and its plug-ins offer: the host's components. */
    public Components getServices() {
        return components;
    }

    /** The extensions the plug-ins registered: the host's components. */
    public Components getExtensions() {
        return components;
    }

    /** The ping ranges the user marks in the echogram. */
    public MarkedRanges getRangeModel() {
        return markedRanges;
    }

    /** The host's stored objects: its database, once opened (with the numbers of new objects). */
    public Database getObjects() {
        return database;
    }

    /**
     * The host folder stored under the key's name, or null when none is set.
     */
    @Nullable
    public Path getDirectory(DirectoryKey key) {
        return store.get(key.name()).map(Path::of).orElse(null);
    }

    /**
     * The host adds each plug-in it has created, so that overlays can find their plug-in.
     */
    public void addPlugin(Plugin plugin) {
        plugins.add(plugin);
    }

    /**
     * The first plug-in of the given type, or null when there is none.
     */
    public <P extends Plugin> P getPlugin(Class<P> type) {
        return plugins.stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    /**
     * The plug-ins created so far, in the order they were added.
     */
    public List<Plugin> getPlugins() {
        return plugins;
    }
}

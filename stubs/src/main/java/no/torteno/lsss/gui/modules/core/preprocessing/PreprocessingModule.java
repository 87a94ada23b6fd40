// Stand-in for the desktop host's preprocessing module of a plug-in: its configuration file, the setup files beside it and the start of a run.
package no.torteno.lsss.gui.modules.core.preprocessing;

import java.awt.Component;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import javax.swing.Icon;

import no.torteno.korona.config.ConfigFileService;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.tools.event.ChangeSignal;
import no.torteno.tools.event.EventSource;
import no.torteno.tools.param.ParameterName;

import org.jetbrains.annotations.Nullable;

/**
 * The host runs a plug-in's preprocessing with the setup files of its definitions. The engine run itself is the
 * host's: {@link Controller#start} hands the request to the listeners of {@link Controller#getRuns}.
 */
public class PreprocessingModule {
    private final Plugin plugin;
    private final ParameterName name;
    private final Object settings;
    private final List<? extends ConfigFileService> definitions;
    @Nullable
    private final Icon icon;
    private final Controller controller = new Controller();

    public PreprocessingModule(Plugin plugin, ParameterName name, Object settings,
            List<? extends ConfigFileService> definitions, @Nullable Icon icon) {
        this.plugin = plugin;
        this.name = name;
        this.settings = settings;
        this.definitions = definitions;
        this.icon = icon;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public ParameterName getName() {
        return name;
    }

    /** The plug-in's data settings the preprocessing reads its files from. */
    public Object getSettings() {
        return settings;
    }

    @Nullable
    public Icon getIcon() {
        return icon;
    }

    public Controller getController() {
        return controller;
    }

    /** The chosen configuration file; its folder holds the setup files. */
    public static class ConfigFile {
        private final ChangeSignal changes = new ChangeSignal();
        @Nullable
        private volatile Path file;

        public boolean hasFile() {
            return file != null;
        }

        @Nullable
        public Path getFile() {
            return file;
        }

        public void setFile(@Nullable Path file) {
            this.file = file;
            changes.fire();
        }

        public ChangeSignal getChangeEvent() {
            return changes;
        }

        /** Reads the file again: its listeners reload what they take from it. */
        public ConfigFile getLoader() {
            return this;
        }

        public void load(@Nullable Component owner, boolean ask) {
            changes.fire();
        }
    }

    /** The setup files of the definitions, in the configuration's folder (else their own place). */
    public class SetupFiles {
        @Nullable
        public Path find(String setupName) {
            for (ConfigFileService definition : definitions) {
                if (definition.getSetupName().equals(setupName)) {
                    Path own = definition.getSetupFile();
                    Path config = controller.config.getFile();
                    Path file = config == null ? own
                            : config.toAbsolutePath().getParent().resolve(setupName).resolve(own.getFileName());
                    return Files.exists(file) ? file : null;
                }
            }
            return null;
        }
    }

    public class Controller {
        public final ConfigFile config = new ConfigFile();
        private final SetupFiles files = new SetupFiles();
        private final EventSource<Optional<PingRange>> runs = new EventSource<>();

        public SetupFiles getFiles() {
            return files;
        }

        /** Starts a run over the given pings, or all. */
        public void start(Optional<PingRange> pings) {
            runs.fire(pings);
        }

        public EventSource<Optional<PingRange>> getRuns() {
            return runs;
        }
    }
}

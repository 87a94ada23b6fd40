// Stand-in for the desktop host's preprocessing module of a plug-in: its configuration file, the setup files beside it and the start of a run.
package no.torteno.lsss.gui.modules.core.preprocessing;

import java.awt.Component;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.Icon;

import no.torteno.korona.computation.ModuleContainer;
import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.config.ConfigFileService;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.ping.PingTextReader;
import no.torteno.korona.data.source.DataContext;
import no.torteno.lsss.app.core.gui.DirectorySetting;
import no.torteno.lsss.core.config.data.files.FileSettings;
import no.torteno.lsss.core.config.data.files.SelectionScope;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.tools.event.ChangeSignal;
import no.torteno.tools.event.EventSource;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.ValueParameter;
import no.torteno.tools.xml.XmlFiles;

import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

/**
 * The host runs a plug-in's preprocessing with the setup files of its definitions: {@link Controller#start} tells
 * the listeners of {@link Controller#getRuns} and runs the engine's chain from the raw folder to the processed one.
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

        /** Starts a run over the given pings, or all: tells the listeners, then runs the chain ({@link #run}). */
        public void start(Optional<PingRange> pings) {
            runs.fire(pings);
            run();
        }

        /**
         * The host's run of the engine: the chain of the first module setup (.cds) of the definitions found (its
         * {@code module} elements in order, each naming its class; an attribute sets the module's parameter of that
         * name) runs over each ping file the data page lists in its first folder (raw), and its pings are written
         * under the file's name into the second (processed). Returns the files written; none without a chain or
         * both folders.
         */
        public List<Path> run() {
            List<Path> written = new ArrayList<>();
            Path setup = definitions.stream().map(d -> files.find(d.getSetupName()))
                    .filter(f -> f != null && f.toString().endsWith(".cds")).findFirst().orElse(null);
            List<DirectorySetting> folders = settings instanceof FileSettings page ? page.getDirectoryParameters()
                    : List.of();
            if (setup == null || folders.size() < 2 || folders.get(1).getValue().isEmpty()) {
                return written;
            }
            Path processed = folders.get(1).getValue().get();
            try {
                List<Element> modules = XmlFiles.read(setup).getRootElement().elements("module");
                for (Path raw : ((FileSettings) settings).listFiles(SelectionScope.ALL, true)) {
                    List<Ping> pings = PingTextReader.read(raw);
                    ModuleContainer chain = new ModuleContainer();
                    chain.setCurrentFile(raw, DataContext.of(pings));
                    chain.setOutputDirectory(processed);
                    for (Element module : modules) {
                        chain.add(createModule(module));
                    }
                    Path file = Files.createDirectories(processed).resolve(raw.getFileName());
                    PingTextReader.write(file, chain.run(pings));
                    written.add(file);
                }
            } catch (IOException | ReflectiveOperationException e) {
                throw new IllegalStateException("Preprocessing with " + setup + " failed", e);
            }
            return written;
        }

        private SimplePingModule createModule(Element element) throws ReflectiveOperationException {
            SimplePingModule module = (SimplePingModule) Class.forName(element.attributeValue("class"))
                    .getDeclaredConstructor().newInstance();
            for (Field field : module.getClass().getFields()) {
                if (field.get(module) instanceof ValueParameter<?> parameter
                        && element.attributeValue(parameter.getName()) != null) {
                    parameter.setText(element.attributeValue(parameter.getName()));
                }
            }
            return module;
        }

        public EventSource<Optional<PingRange>> getRuns() {
            return runs;
        }
    }
}

// Stand-in for the processing engine's computation context: holds the active modules and runs pings through them.
package no.torteno.korona.computation;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.source.DataContext;
import no.torteno.tools.param.ParameterName;

public class ModuleContainer {
    private final List<SimplePingModule> modules = new ArrayList<>();
    private Path currentFile = Path.of("");
    private DataContext dataContext = new DataContext(List.of());
    private Path outputDirectory = Path.of("");
    private final Map<String, Path> inputFiles = new HashMap<>();

    public void add(SimplePingModule module) {
        module.setModuleContainer(this);
        modules.add(module);
    }

    /** The file whose pings the next run hands the modules, with what is known about its data. */
    public void setCurrentFile(Path file, DataContext context) {
        currentFile = file;
        dataContext = context;
    }

    public Path getCurrentFile() {
        return currentFile;
    }

    public DataContext getDataContext() {
        return dataContext;
    }

    /** The folder the modules write their output files into. */
    public Path getOutputDirectory() {
        return outputDirectory;
    }

    public void setOutputDirectory(Path outputDirectory) {
        this.outputDirectory = outputDirectory;
    }

    /** Gives the path of a configuration file the modules name as input (such as a transducer file). */
    public void setInputFile(ParameterName input, Path file) {
        inputFiles.put(input.getName(), file);
    }

    /** The path of a configuration file given as input; one not given is an IllegalStateException. */
    public Path getInputFile(ParameterName input) {
        Path file = inputFiles.get(input.getName());
        if (file == null) {
            throw new IllegalStateException("No input file " + input.getName());
        }
        return file;
    }

    /** The active modules of the given type, in the order they were added. */
    public <T> List<T> getModules(Class<T> type) {
        return modules.stream().filter(type::isInstance).map(type::cast).toList();
    }

    /**
     * Runs the modules as a chain: each is reset, started, takes the pings the one before handed on and ends its
     * input; then the views of the modules that have one are refreshed. Returns the pings the last module handed on.
     */
    public List<Ping> run(List<Ping> pings) {
        List<Ping> stream = pings;
        stream.stream().filter(ping -> ping.getSetup() == null).forEach(ping -> ping.setSetup(dataContext.getSetup()));
        for (SimplePingModule module : modules) {
            stream = module.run(stream);
        }
        getModules(ViewModule.class).forEach(ViewModule::refreshView);
        return stream;
    }
}

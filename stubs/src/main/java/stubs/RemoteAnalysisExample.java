// Example of the remote analysis modules (009_remote): it does the processing engine's part.
package stubs;

import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import no.privenix.remote.analysis.BaseAnalysisModule;
import no.privenix.remote.analysis.LsssRemoteModuleService;
import no.privenix.app.export.csv.ExportSettings;
import no.privenix.sv.depth.DepthSettings;
import no.privenix.sv.export.CsvSettings;
import no.torteno.korona.cli.commands.pojo.KoronaInfo;
import no.torteno.korona.cli.commands.pojo.KoronaModuleInfo;
import no.torteno.korona.computation.offset.OffsetParameters;
import no.torteno.korona.computation.ModuleContainer;
import no.torteno.korona.computation.ModuleInfoCollector;
import no.torteno.korona.computation.ModuleInfoCollector.ModuleInfo;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingTextReader;
import no.torteno.korona.data.source.DataContext;
import no.torteno.korona.plugins.ModulePlugin;

import tools.jackson.databind.json.JsonMapper;

/**
 * Usage: {@code RemoteAnalysisExample PING_FILE OUT_DIR [MODULE...]}. Creates the plug-in through
 * {@link LsssRemoteModuleService}, lists the modules it registers, reads the pings (the engine stand-in's text format,
 * see {@link PingTextReader}), runs the named modules (all when none is named) over them and writes each analysis
 * module's CSV into OUT_DIR. Then exports the same pings through 014's CSV export forms with their default settings
 * (school detections, and Sv in depth layers with the vertical offsets of {@code stubs/data/remote-offsets.txt}),
 * and writes the run's engine info (the engine's info command's {@link KoronaInfo}) to OUT_DIR/info.json.
 */
public class RemoteAnalysisExample {

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: RemoteAnalysisExample PING_FILE OUT_DIR [MODULE...]");
            System.exit(2);
        }
        // The engine offers the plug-in only when LsssRemoteModuleService.isSupported accepts the installed licence
        // (its "LsssRemote" attribute or feature 15). This example begins behind that check: it creates the plug-in
        // the way the engine does once the check has passed.
        System.out.println("Begins behind the licence check (\"LsssRemote\" or feature 15): the plug-in is created as the engine does once it has passed");
        ModulePlugin plugin = new LsssRemoteModuleService().createPlugin();
        ModuleInfoCollector collector = new ModuleInfoCollector();
        plugin.addModuleInfos(collector);

        System.out.println("Modules registered by " + plugin.getName() + ":");
        for (ModuleInfo info : collector.getModuleInfos()) {
            System.out.println("  " + (info.group() == null ? "" : info.group() + "/") + info.name().getName()
                    + " (" + info.name().getTitle() + "): " + info.description());
        }

        List<String> chosen = new ArrayList<>(List.of(args).subList(2, args.length));
        ModuleContainer container = new ModuleContainer();
        Map<BaseAnalysisModule, String> analyses = new LinkedHashMap<>();
        for (ModuleInfo info : collector.getModuleInfos()) {
            String name = info.name().getName();
            if (args.length > 2 && !chosen.remove(name)) {
                continue;
            }
            var module = info.type().getDeclaredConstructor().newInstance();
            container.add(module);
            if (module instanceof BaseAnalysisModule analysis) {
                analyses.put(analysis, name);
            }
        }
        if (!chosen.isEmpty()) {
            System.err.println("No such module: " + String.join(", ", chosen));
            System.exit(2);
        }

        List<Ping> pings = PingTextReader.read(Path.of(args[0]));
        System.out.println("Running " + analyses.size() + " analysis modules over " + pings.size() + " pings");
        container.run(pings);

        Path outDir = Files.createDirectories(Path.of(args[1]));
        for (var entry : analyses.entrySet()) {
            BaseAnalysisModule module = entry.getKey();
            String name = module.analysisName.getValue().isEmpty() ? entry.getValue() : module.analysisName.getValue();
            Path file = outDir.resolve(name + module.getFileExtension());
            Files.writeString(file, module.renderToString());
            System.out.println("Wrote " + file);
        }

        DepthSettings depth = new DepthSettings();
        depth.setParameterFile(OffsetParameters.OFFSET_FILE, Path.of("stubs/data/remote-offsets.txt"));
        Map<String, ExportSettings> forms = Map.of("SchoolExport.csv", new CsvSettings(), "DepthExport.csv", depth);
        for (var form : forms.entrySet()) {
            Path file = outDir.resolve(form.getKey());
            try (PrintWriter writer = new PrintWriter(Files.newBufferedWriter(file))) {
                form.getValue().createWriter(new DataContext(List.of("1", "2"))).export(pings, writer);
            }
            System.out.println("Wrote " + file);
        }

        KoronaInfo info = new KoronaInfo();
        info.activePlugins.add(plugin.getName().getName());
        for (ModuleInfo module : collector.getModuleInfos()) {
            info.modules.add(new KoronaModuleInfo(module.group(), module.type().getName(), module.name().getName(),
                    module.description()));
        }
        Path infoFile = outDir.resolve("info.json");
        JsonMapper.builder().build().writerWithDefaultPrettyPrinter().writeValue(infoFile.toFile(), info);
        System.out.println("Wrote " + infoFile);
        System.exit(0);
    }
}

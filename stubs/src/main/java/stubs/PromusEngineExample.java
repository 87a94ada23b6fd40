// Example of the processing engine's part for the promus engine modules (042): reads a CON1 and pings (or a
// synthetic source), runs the named modules and writes what each produces. It begins behind the licence check: it
// creates the datagram plug-in the way PromusService does once isSupported (feature 10) has passed.
package stubs;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import no.torteno.korona.computation.ModuleContainer;
import no.torteno.korona.computation.ModuleInfoCollector;
import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.data.datagram.ConfigurationDatagram;
import no.torteno.korona.data.datagram.Datagram;
import no.torteno.korona.data.datagram.DatagramReader;
import no.torteno.korona.data.datagram.Dep0Datagram;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingTextReader;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.plot.parameters.values.PlotParameters;
import no.torteno.korona.data.source.DataContext;
import no.torteno.korona.data.source.Setup;
import no.torteno.korona.data.source.phantom.PhantomDataSource;
import no.torteno.korona.plugins.DatagramPlugin;
import no.torteno.korona.plugins.ModulePlugin;
import no.torteno.promus.config.PromusTransducerSetup;
import no.torteno.promus.echo.CountedRecord;
import no.torteno.promus.echo.EchoLine;
import no.torteno.promus.echo.IndexBlockRecord;
import no.torteno.promus.echo.PromusService;
import no.torteno.promus.plugin.PromusModuleService;
import no.torteno.tools.param.ValueParameter;

/**
 * <pre>
 * PromusEngineExample OUT (CON1.xml PINGS.txt | --synthetic SOURCE key=value... [--pings N])
 *     [--transducer FILE] [--chain] [--show] [MODULE[:Param=value,...]]...
 * </pre>
 * MODULE is a module's registered name (such as DepthModulePromus) or its class relative to no.torteno.promus (such
 * as bottom.BottomDetectionProcessor). Without --chain each module runs alone on fresh pings; with it they run as one
 * chain. Without modules each registered module but the displays runs alone. It begins by printing the module
 * plug-in's modules by category. Each module's output goes to OUT/MODULE: pings.csv (a line per ping handed on), and
 * where the pings carry them datagrams.txt (each datagram written, read back through the plug-in's reader and
 * compared), bottom.csv (DEP1 and DEP0) and badpings.csv (plot parameters and excluded pings). The noise files in
 * the pings' folder (promusNoise) are copied to OUT/promusNoise first. The volume modules' results and views are
 * written by {@link VolumeViews}; --show opens the 3D display in a window.
 */
public final class PromusEngineExample {
    /** The registered modules by their names (such as DepthModulePromus). */
    private static final Map<String, Class<?>> REGISTERED = new TreeMap<>();

    private PromusEngineExample() {
    }

    public static void main(String[] args) throws Exception {
        Path out = Path.of(args[0]);
        List<String> modules = new ArrayList<>();
        List<String> options = new ArrayList<>();
        Path con1 = null;
        Path pingFile = null;
        String synthetic = null;
        int pingCount = 5;
        Path transducer = null;
        boolean chain = false;
        boolean show = false;
        for (int i = 1; i < args.length; i++) {
            switch (args[i]) {
                case "--synthetic" -> synthetic = args[++i];
                case "--pings" -> pingCount = Integer.parseInt(args[++i]);
                case "--transducer" -> transducer = Path.of(args[++i]);
                case "--chain" -> chain = true;
                case "--show" -> show = true;
                default -> {
                    if (synthetic != null && args[i].contains("=") && !args[i].contains(":")) {
                        options.add(args[i]);
                    } else if (synthetic == null && con1 == null) {
                        con1 = Path.of(args[i]);
                    } else if (synthetic == null && pingFile == null) {
                        pingFile = Path.of(args[i]);
                    } else {
                        modules.add(args[i]);
                    }
                }
            }
        }
        // Behind the check: the service's isSupported(licence) has passed for feature 10.
        DatagramPlugin datagrams = new PromusService().createPlugin();
        System.out.println("Datagram plug-in " + datagrams.getDescriptor().getName() + ": record types "
                + datagrams.getReaders().stream().map(DatagramReader::getType).toList());
        ModulePlugin plugin = new PromusModuleService().createPlugin();
        ModuleInfoCollector collector = new ModuleInfoCollector();
        plugin.addModuleInfos(collector);
        Map<String, List<String>> byGroup = new TreeMap<>();
        List<String> registered = new ArrayList<>();
        for (ModuleInfoCollector.ModuleInfo info : collector.getModuleInfos()) {
            REGISTERED.put(info.name().getName(), info.type());
            byGroup.computeIfAbsent(info.group(), g -> new ArrayList<>()).add(info.name().getName());
            if (!"Display".equals(info.group())) {
                registered.add(info.name().getName());
            }
        }
        System.out.println("Module plug-in " + plugin.getName().getName() + ":");
        byGroup.forEach((group, names) -> System.out.println("  " + group + ": " + String.join(", ", names)));

        Input input = synthetic != null ? synthetic(synthetic, options, pingCount) : read(con1, pingFile);
        System.out.println("CON1 components: " + input.setup.getComponents().stream()
                .map(c -> c.getClass().getSimpleName()).toList() + ", " + input.read().size() + " pings");
        Files.createDirectories(out);
        copyNoiseFiles(pingFile, out);

        List<List<String>> runs = new ArrayList<>();
        // Without names each registered module runs alone; the display modules are the views below. The region
        // chain's default channels (63 to 438) are of a 500-beam sonar: on the hand-made sample (40 channels) it
        // works on channel 19, as in the README's volume command.
        List<String> names = new ArrayList<>(modules);
        for (String name : modules.isEmpty() ? registered : List.<String>of()) {
            names.add(con1 != null && name.equals("RegionModulePromus") ? name + ":Channels=19" : name);
        }
        if (chain) {
            runs.add(names);
        } else {
            names.forEach(name -> runs.add(List.of(name)));
        }
        for (List<String> run : runs) {
            String runName = String.join("+", run.stream().map(m -> m.replaceAll(":.*", "")).toList());
            Path folder = out.resolve(runName);
            Files.createDirectories(folder);
            ModuleContainer container = new ModuleContainer();
            List<Ping> pings = input.read();
            DataContext context = DataContext.of(pings);
            context.getSetup().getComponents().addAll(input.setup.getComponents());
            container.setCurrentFile(input.file, context);
            container.setOutputDirectory(out);
            if (transducer != null) {
                container.setInputFile(PromusTransducerSetup.transducerInfo, transducer);
            }
            for (String module : run) {
                container.add(createModule(module, folder));
            }
            VolumeViews.handColourScale(container);
            List<Ping> result;
            try {
                result = container.run(pings);
            } catch (RuntimeException e) {
                System.out.println(runName + ": " + e.getMessage());
                continue;
            }
            write(folder, result, datagrams);
            VolumeViews.write(folder, container, result, show);
            System.out.println(runName + ": " + result.size() + " pings -> " + folder);
        }
    }

    private record Input(Path file, Setup setup, PingSupplier pings) {
        List<Ping> read() throws IOException {
            return pings.get();
        }
    }

    private interface PingSupplier {
        List<Ping> get() throws IOException;
    }

    private static Input read(Path con1, Path pingFile) throws IOException {
        ConfigurationDatagram configuration = ConfigurationDatagram.read(con1, 0);
        List<Object> components = new ArrayList<>(List.of(configuration));
        components.addAll(configuration.parseComponents());
        return new Input(pingFile, new Setup(List.of(), components), () -> PingTextReader.read(pingFile));
    }

    private static Input synthetic(String name, List<String> options, int count) throws ReflectiveOperationException {
        String type = name.contains(".") ? name : "no.torteno.promus.function." + name;
        PhantomDataSource source = (PhantomDataSource) Class.forName(type).getDeclaredConstructor().newInstance();
        source.setOptions(options);
        // The source stands as a file with an extension (the noise history is named after the file without it).
        return new Input(Path.of(name + ".synthetic"), source.getDataSetInfo(), () -> source.getPings(count));
    }

    private static void copyNoiseFiles(Path pingFile, Path out) throws IOException {
        Path noise = pingFile == null || pingFile.toAbsolutePath().getParent() == null ? null
                : pingFile.toAbsolutePath().getParent().resolve("promusNoise");
        if (noise != null && Files.isDirectory(noise)) {
            Files.createDirectories(out.resolve("promusNoise"));
            try (Stream<Path> files = Files.list(noise)) {
                for (Path file : files.toList()) {
                    Files.copy(file, out.resolve("promusNoise").resolve(file.getFileName()),
                            java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * MODULE[:Param=value,...] (a value may hold commas: a list, such as Channels=37,38); a parameter named OutputDir
     * gets the module's folder.
     */
    private static SimplePingModule createModule(String spec, Path folder) throws ReflectiveOperationException {
        String[] parts = spec.split(":", 2);
        Class<?> type = REGISTERED.containsKey(parts[0]) ? REGISTERED.get(parts[0])
                : Class.forName(parts[0].startsWith("no.") ? parts[0] : "no.torteno.promus." + parts[0]);
        SimplePingModule module = (SimplePingModule) type.getDeclaredConstructor().newInstance();
        Map<String, String> settings = new TreeMap<>();
        settings.put("OutputDir", folder.toString());
        if (parts.length > 1) {
            Arrays.stream(parts[1].split(",(?=\\w+=)")).map(s -> s.split("=", 2))
                    .forEach(kv -> settings.put(kv[0], kv[1]));
        }
        for (Field field : module.getClass().getFields()) {
            if (field.get(module) instanceof ValueParameter<?> parameter && settings.containsKey(parameter.getName())) {
                parameter.setText(settings.get(parameter.getName()));
            }
        }
        return module;
    }

    private static void write(Path folder, List<Ping> pings, DatagramPlugin plugin) throws IOException {
        try (PrintWriter csv = new PrintWriter(Files.newBufferedWriter(folder.resolve("pings.csv")))) {
            csv.println("time,channels,samples,meanSvDb,items");
            for (Ping ping : pings) {
                double sum = 0;
                int n = 0;
                for (ChannelData data : ping.getRecords()) {
                    for (float v : data.getValues()) {
                        sum += v;
                        n++;
                    }
                }
                List<String> items = ping.getItems().stream().filter(item -> !(item instanceof ChannelData))
                        .map(item -> item.getClass().getSimpleName()).toList();
                csv.printf("%s,%d,%d,%.2f,%s%n", ping.getTime(), ping.getRecords().size(), n,
                        n == 0 ? Double.NaN : ChannelData.toDecibels((float) (sum / n)), String.join(" ", items));
            }
        }
        List<String> datagramLines = new ArrayList<>();
        List<String> bottom = new ArrayList<>();
        List<String> badPings = new ArrayList<>();
        for (Ping ping : pings) {
            List<Datagram> datagrams = new ArrayList<>(ping.getItems(Datagram.class));
            ping.getRecords().stream().filter(EchoLine.class::isInstance)
                    .forEach(line -> ((EchoLine) line).toRecords().forEach(datagrams::add));
            for (Datagram datagram : datagrams) {
                datagramLines.add(ping.getTime() + " " + roundTrip(datagram, plugin));
            }
            ping.getItems(CountedRecord.class).forEach(r -> bottom.add(ping.getTime() + ",DEP1," + r.getValue() + ","
                    + r.getDepth()));
            ping.getItems(Dep0Datagram.class).forEach(r -> bottom.add(ping.getTime() + ",DEP0," + r.getChannel() + ","
                    + r.getDepth()));
            PlotParameters plot = ping.get(PlotParameters.class);
            if (plot != null) {
                StringBuilder line = new StringBuilder(ping.getTime().toString());
                plot.getValues().forEach((name, value) -> line.append(',').append(name.getName()).append('=').append(value));
                badPings.add(line.append(",channels=").append(ping.getRecords().size()).toString());
            }
            ping.getItems(IndexBlockRecord.class).forEach(r -> badPings.add("excluded," + r.getIndices()));
        }
        writeLines(folder.resolve("datagrams.txt"), datagramLines);
        writeLines(folder.resolve("bottom.csv"), bottom.isEmpty() ? bottom : prepend("time,type,channel,depth", bottom));
        writeLines(folder.resolve("badpings.csv"), badPings);
    }

    private static List<String> prepend(String header, List<String> lines) {
        List<String> all = new ArrayList<>(List.of(header));
        all.addAll(lines);
        return all;
    }

    private static void writeLines(Path file, List<String> lines) throws IOException {
        if (!lines.isEmpty()) {
            Files.write(file, lines);
        }
    }

    /** TYPE ID BODY(hex), then "round trip ok" when the plug-in's reader reads back the same body. */
    private static String roundTrip(Datagram datagram, DatagramPlugin plugin) {
        String type = datagram.getType();
        byte[] body = body(datagram);
        if (body == null) {
            return type + " " + datagram.getObjectId() + " (not written by this plug-in)";
        }
        DatagramReader reader = plugin.getReaders().stream().filter(r -> r.getType().equals(type)).findFirst()
                .orElse(type.equals(IndexBlockRecord.TYPE.getType()) ? IndexBlockRecord.TYPE : null);
        String result = reader == null ? "no reader"
                : Arrays.equals(body, body(reader.read(datagram.getObjectId(), ByteBuffer.wrap(body))))
                ? "round trip ok" : "round trip differs";
        return type + " " + datagram.getObjectId() + " " + HexFormat.of().formatHex(body) + " " + result;
    }

    private static byte[] body(Datagram datagram) {
        ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
        try {
            datagram.writeTo(buffer);
        } catch (UnsupportedOperationException e) {
            return null;
        }
        return Arrays.copyOf(buffer.array(), buffer.position());
    }
}

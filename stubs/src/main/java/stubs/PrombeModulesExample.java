// Example of the prombe engine modules (033_prombe): it does the processing engine's part.
package stubs;

import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import no.torteno.korona.computation.ModuleContainer;
import no.torteno.korona.computation.ModuleInfoCollector;
import no.torteno.korona.computation.ModuleInfoCollector.ModuleInfo;
import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.computation.registry.DataRegistry;
import no.torteno.korona.data.datagram.ConfigurationDatagram;
import no.torteno.korona.data.ping.Bottom;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingTextReader;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.source.DataContext;
import no.torteno.korona.data.source.Setup;
import no.torteno.korona.plugins.DatagramPlugin;
import no.torteno.korona.plugins.ModulePlugin;
import no.torteno.prombe.beams.PrombeService;
import no.torteno.prombe.beams.SectorGrid;
import no.torteno.prombe.module.PrombeModuleService;
import no.torteno.prombe.phantom.PhantomGenerator;
import no.torteno.prombe.setup.PrombeModuleConfig;
import no.torteno.prombe.setup.PrombeTransducer;
import no.torteno.prombe.setup.PrombeTransducerConfig;
import no.torteno.tools.xml.XmlFiles;

/**
 * Usage: {@code PrombeModulesExample OUT_DIR (CON1_XML PING_FILE | --synthetic [PINGS]) [MODULE...]}. Creates the
 * datagram plug-in (its ME70 CON1 parser) and the module plug-in through {@link PrombeService} and
 * {@link PrombeModuleService}, lists the modules, prints the configuration files (the transducer file is written
 * with its defaults when missing; the engine's home folder is OUT_DIR/korona unless -Dno.torteno.korona.home is set),
 * reads the ME70 configuration and its pings (the engine stand-in's ping text, see {@link PingTextReader}), or makes
 * synthetic pings ({@link PhantomGenerator}, 10 unless given), prints the sector grid and runs each chosen module
 * (all when none is named) over its own copy of the pings, writing its CSV into OUT_DIR.
 */
public class PrombeModulesExample {

    public static void main(String[] args) throws Exception {
        if (args.length < 2 || !args[1].equals("--synthetic") && args.length < 3) {
            System.err.println("usage: PrombeModulesExample OUT_DIR (CON1_XML PING_FILE | --synthetic [PINGS]) [MODULE...]");
            System.exit(2);
        }
        Path outDir = Files.createDirectories(Path.of(args[0]));
        if (System.getProperty("no.torteno.korona.home") == null) {
            System.setProperty("no.torteno.korona.home", outDir.resolve("korona").toString());
        }
        // The engine offers the plug-ins only when PrombeService and PrombeModuleService accept the installed licence
        // (License.allowsId(14)). This example begins behind that check: it creates the plug-ins the way the engine
        // does once the check has passed.
        System.out.println("Begins behind the licence check (feature 14): the plug-ins are created as the engine does once it has passed");
        DatagramPlugin datagrams = new PrombeService().createPlugin();
        System.out.println("Datagram plug-in " + datagrams.getDescriptor().getName() + ": " + datagrams.getReaders().size()
                + " readers, the ME70 CON1 parser");
        ModulePlugin plugin = new PrombeModuleService().createPlugin();
        ModuleInfoCollector collector = new ModuleInfoCollector();
        plugin.addModuleInfos(collector);
        System.out.println("Modules registered by " + plugin.getName() + ":");
        for (ModuleInfo info : collector.getModuleInfos()) {
            System.out.println("  " + info.name().getName() + " (" + info.name().getTitle() + ") " + info.categories()
                    + ": " + info.description());
        }

        Path transducerFile = new PrombeTransducerConfig().getSetupFile();
        if (!Files.exists(transducerFile)) {
            XmlFiles.write(transducerFile, new PrombeTransducer().toElement());
        }
        PrombeTransducer transducer = new PrombeTransducer(XmlFiles.read(transducerFile).getRootElement());
        System.out.println("Transducer file: " + transducerFile + " (blind zone " + transducer.blindZone.getValue() + " m)");
        System.out.println("Module setup file: " + new PrombeModuleConfig().getSetupFile());

        boolean synthetic = args[1].equals("--synthetic");
        int first = synthetic ? (args.length > 2 && args[2].matches("\\d+") ? 3 : 2) : 3;
        int count = first == 3 && synthetic ? Integer.parseInt(args[2]) : 10;
        Supplier<List<Ping>> pings;
        Setup setup;
        if (synthetic) {
            PhantomGenerator generator = new PhantomGenerator();
            setup = generator.getDataSetInfo();
            pings = () -> generator.getPings(count);
        } else {
            ConfigurationDatagram con1 = ConfigurationDatagram.read(Path.of(args[1]), 1);
            DataRegistry registry = new DataRegistry();
            List<Object> components = new ArrayList<>(con1.parseComponents());
            components.forEach(registry::register);
            components.add(registry);
            Path pingFile = Path.of(args[2]);
            setup = new Setup(DataContext.of(PingTextReader.read(pingFile)).getSetup().getChannels().asList(), components);
            pings = () -> {
                try {
                    return PingTextReader.read(pingFile);
                } catch (java.io.IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
            };
        }
        printGrid(setup.getComponent(SectorGrid.class));

        List<String> chosen = List.of(args).subList(first, args.length);
        for (ModuleInfo info : collector.getModuleInfos()) {
            String name = info.name().getName();
            if (!chosen.isEmpty() && !chosen.contains(name)) {
                continue;
            }
            ModuleContainer container = new ModuleContainer();
            container.setCurrentFile(synthetic ? Path.of("synthetic") : Path.of(args[2]), new DataContext(setup, List.of()));
            container.setInputFile(PrombeTransducerConfig.INFO, transducerFile);
            SimplePingModule module = info.type().getDeclaredConstructor().newInstance();
            container.add(module);
            // The modules change the pings they are handed.
            List<Ping> output = pings.get();
            try {
                container.run(output);
            } catch (IllegalStateException e) {
                System.out.println(name + ": " + e.getMessage());
                continue;
            }
            Path csv = outDir.resolve(switch (name) {
                case "PrombePhantomModule" -> "phantom.csv";
                case "PrombeBeamSmootherModule" -> "smoothed.csv";
                case "PrombeMedianSpikeFilterModule" -> "spikes.csv";
                default -> "bottom.csv";
            });
            if (name.equals("PrombeBottomModule")) {
                writeBottom(csv, output, setup.getComponent(SectorGrid.class));
            } else {
                writeSamples(csv, output, container.getDataContext().getSetup());
            }
            System.out.println(name + ": " + output.size() + " pings, " + csv);
        }
    }

    private static void printGrid(SectorGrid grid) {
        if (grid == null) {
            System.out.println("No sector grid: not PROMBE data");
            return;
        }
        StringBuilder beams = new StringBuilder();
        for (int i = 1; i <= grid.getSectorCount(); i++) {
            beams.append(String.format(Locale.ROOT, " %.1f", grid.getAngle(i)));
        }
        System.out.println("Sector grid: " + grid.getSectorCount() + " beams at" + beams);
        System.out.println("  edges " + grid.getAngles());
        System.out.println("  reference channels " + grid.getPhaseIndices());
    }

    /** One row per channel of a ping: its name, first range, sample distance and Sv samples in dB. */
    private static void writeSamples(Path csv, List<Ping> pings, Setup setup) throws Exception {
        try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(csv))) {
            out.println("ping,channel,name,first_range_m,sample_distance_m,sv_db...");
            for (Ping ping : pings) {
                ping.streamChannelData().forEach(data -> {
                    int channel = data.getChannel();
                    String channelName = channel <= setup.getChannels().size()
                            ? setup.getChannels().get(channel - 1).getName() : String.valueOf(channel);
                    StringBuilder row = new StringBuilder(String.format(Locale.ROOT, "%d,%d,%s,%.2f,%.2f",
                            ping.getPingNumber(), channel, channelName, data.getStartDepth(), data.getSampleDistance()));
                    for (float value : data.getValues()) {
                        row.append(String.format(Locale.ROOT, ",%.1f", ChannelData.toDecibels(value)));
                    }
                    out.println(row);
                });
            }
        }
    }

    /** One row per channel of a ping: its angle and bottom range. */
    private static void writeBottom(Path csv, List<Ping> pings, SectorGrid grid) throws Exception {
        try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(csv))) {
            out.println("ping,channel,angle_deg,bottom_range_m");
            for (Ping ping : pings) {
                Bottom bottom = ping.get(Bottom.class);
                float[] ranges = bottom == null ? new float[0] : bottom.getRanges();
                for (int i = 0; i < ranges.length; i++) {
                    out.println(String.format(Locale.ROOT, "%d,%d,%.1f,%.2f", ping.getPingNumber(), i + 1,
                            grid.getAngle(i + 1), ranges[i]));
                }
            }
        }
    }
}

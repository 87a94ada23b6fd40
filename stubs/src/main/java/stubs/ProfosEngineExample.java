// Example: the processing engine's part for the profos modules (020): creates the plug-ins, runs the beam mode
// filter and the pencil converter over datagram files, reads the sonar pings of RAW1/RAW2, netCDF and SH80 data as
// the profos views do, creates the SH80 .idx files, runs the preprocessors and writes the transducer settings.
package stubs;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import no.torteno.b.b.b.netcdf.NetcdfDataFile;
import no.torteno.beam.index.IndexCreator;
import no.torteno.beam.index.SonarFileRef;
import no.torteno.beam.index.SonarFrame;
import no.torteno.beam.preprocess.BeamAlgorithm;
import no.torteno.beam.preprocess.MedianBeamAlgorithm;
import no.torteno.beam.preprocess.MedianBeamThenPingAlgorithm;
import no.torteno.beam.preprocess.MedianPingToPingAlgorithm;
import no.torteno.beam.preprocess.PreprocessorManager;
import no.torteno.korona.computation.ModuleContainer;
import no.torteno.korona.computation.ModuleInfoCollector;
import no.torteno.korona.data.DataStore;
import no.torteno.korona.data.datagram.Pco0Datagram;
import no.torteno.korona.data.file.DataFile;
import no.torteno.korona.data.file.DataOptions;
import no.torteno.korona.data.io.index.IndexRecord;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.source.DataContext;
import no.torteno.korona.data.source.Setup;
import no.torteno.korona.data.util.DataDefaults;
import no.torteno.korona.plugins.ModulePlugin;
import no.torteno.profos.ProfosModule;
import no.torteno.profos.beam.BeamModeFilterModule;
import no.torteno.profos.beam.PencilModule;
import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.profos.model.BeamType;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.DataFileSet;
import no.torteno.profos.model.EchoType;
import no.torteno.profos.model.FloatGrid;
import no.torteno.profos.model.PingCache;
import no.torteno.profos.model.PingLoader;
import no.torteno.profos.model.PingPair;
import no.torteno.profos.model.ProfosService;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.xml.XmlReader;

/**
 * Usage: ProfosEngineExample IN OUT. IN holds raw1/sectors.dgm, raw2/transceiver.dgm, netcdf/survey.nc and the SH80
 * folders sh80/a and sh80/b; OUT gets the CSVs, PNGs and ProfosTransducer.xml, and the .idx files are written beside
 * the SH80 folders.
 */
public final class ProfosEngineExample {

    private ProfosEngineExample() {
    }

    public static void main(String[] args) throws Exception {
        Path in = Path.of(args[0]);
        Path out = Path.of(args[1]);
        Files.createDirectories(out);
        // The engine asks ProfosModule.isSupported and ProfosService.isSupported with the installed licence (feature
        // 11) and no licence here grants it. The example begins behind that check: it calls createPlugin as the
        // engine does once the check has passed. The data plug-in makes RAW1 datagrams into its channel pings.
        ModulePlugin plugin = new ProfosModule().createPlugin();
        new ProfosService().createPlugin();
        ModuleInfoCollector modules = new ModuleInfoCollector();
        plugin.addModuleInfos(modules);
        modules.getModuleInfos().forEach(info -> System.out.println("Module " + info.name().getName() + ": " + info.description()));

        DataStore store = new DataStore();
        beamModeFilter(store, in.resolve("raw1/sectors.dgm"));
        pencil(store, in.resolve("raw2/transceiver.dgm"), out.resolve("pencil.csv"));
        sonarImages(store, in, out);
        netcdf(in.resolve("netcdf/survey.nc"), out);
        sh80(store, in.resolve("sh80"), out);
        transducerSettings(out.resolve("ProfosTransducer.xml"));
    }

    /** The engine's pings of a datagram file. */
    static List<Ping> readPings(DataStore store, Path file) {
        DataFile data = store.open(file);
        DataOptions set = data.getFactory().createSource(DataDefaults.defaults(), new CancelToken());
        return set.getSamples().stream().map(info -> set.loadPing(info, new CancelToken())).toList();
    }

    static void beamModeFilter(DataStore store, Path file) {
        List<Ping> pings = readPings(store, file);
        BeamModeFilterModule filter = new BeamModeFilterModule();
        ModuleContainer container = new ModuleContainer();
        container.add(filter);
        container.setCurrentFile(file, DataContext.of(pings));
        List<Ping> kept = container.run(pings);
        System.out.println("Beam mode filter (" + filter.typeToKeep.getValue() + ") keeps " + kept.size() + " of " + pings.size() + " pings:");
        kept.forEach(ping -> System.out.println("  ping " + ping.getPingNumber() + " at " + ping.getTime()));
    }

    static void pencil(DataStore store, Path file, Path csv) throws IOException {
        List<Ping> pings = readPings(store, file);
        Pco0Datagram pco0 = pings.get(0).get(Pco0Datagram.class);
        ModuleContainer container = new ModuleContainer();
        container.add(new PencilModule());
        container.setCurrentFile(file, new DataContext(new Setup(DataContext.of(pings).getSetup().getChannels().asList(), List.of(pco0)), List.of()));
        List<Ping> converted = container.run(pings);
        try (PrintWriter writer = new PrintWriter(Files.newBufferedWriter(csv))) {
            writer.println("ping,channel,frequency,tilt,meanSv");
            for (Ping ping : converted) {
                for (ChannelData data : ping.getRecords()) {
                    writer.println(String.format(Locale.ROOT, "%d,%d,%.0f,%.1f,%.2f", ping.getPingNumber(), data.getChannel(),
                            data.getFrequency(), data.getTilt(), meanSv(data.getValues())));
                }
            }
        }
        System.out.println("Pencil converter: " + converted.size() + " pings, " + converted.get(0).getRecords().size() + " channels each -> " + csv);
    }

    /** The mean of linear values in dB, over the finite ones. */
    static double meanSv(float[] linear) {
        double sum = 0;
        int count = 0;
        for (float value : linear) {
            if (Float.isFinite(value) && value > 0) {
                sum += value;
                count++;
            }
        }
        return ChannelData.toDecibels((float) (sum / count));
    }

    /** RAW1 sector pings and transceiver pings as the profos views read them; each omni ping with its vertical one. */
    static void sonarImages(DataStore store, Path in, Path out) throws IOException {
        PingLoader loader = new PingLoader();
        DataFileSet files = new DataFileSet(List.of(in.resolve("raw1"), in.resolve("raw2")), store, new CancelToken());
        files.reindex();
        PingCache cache = new PingCache(files, loader);
        for (DataEntry entry : files.getFiles()) {
            PingPair pair = cache.getPingPair(entry);
            no.torteno.profos.model.Ping ping = pair.getPrimary();
            String name = entry.getReference().replaceAll("[^A-Za-z0-9.]+", "_");
            writePng(ping.getFrame().getGrid(), out.resolve(name + ".png"));
            System.out.println(String.format(Locale.ROOT, "%s: %s %s, bearing %.1f, paired with %s", entry.getReference(),
                    entry.getBeamType(), ping.getFrame(), ping.getBearing(), pair.getOther()));
        }
    }

    static void netcdf(Path file, Path out) throws IOException {
        var summary = new NetcdfDataFile(file).getFactory().getSummary().getSurveyInfo();
        System.out.println("netCDF " + file.getFileName() + ": " + summary.getFrequencies());
        DataFileSet files = new DataFileSet(file, new CancelToken());
        files.reindex();
        PingLoader loader = new PingLoader();
        for (DataEntry entry : files.getFiles()) {
            no.torteno.profos.model.Ping ping = loader.readPing(entry);
            System.out.println("  " + entry.getReference() + " " + ping.getInstant() + " " + entry.getBeamType() + " " + ping.getFrame());
        }
        writePng(loader.readPing(files.getFiles().get(0)).getFrame().getGrid(), out.resolve("netcdf.png"));
    }

    /** SH80 pings in Sv and TS, the .idx files (numbering going on from folder to folder) read back, preprocessing. */
    static void sh80(DataStore store, Path folder, Path out) throws IOException {
        List<Path> folders = List.of(folder.resolve("a"), folder.resolve("b"));
        DataFileSet files = new DataFileSet(folders, new CancelToken());
        files.reindex();
        PingLoader loader = new PingLoader();
        for (DataEntry entry : files.getFiles()) {
            float sv = loader.readPing(entry).getFrame().getGrid().getValue(25, 11);
            loader.getEchoType().setValue(EchoType.TS);
            float ts = loader.readPing(entry).getFrame().getGrid().getValue(25, 11);
            loader.getEchoType().setValue(EchoType.Sv);
            System.out.println(String.format(Locale.ROOT, "SH80 %s: %s, Sv %.1f dB, TS %.1f dB at beam 25 sample 11",
                    entry.getReference(), entry.getBeamType(), sv, ts));
        }
        List<SonarFileRef> refs = folders.stream().map(f -> new SonarFileRef(f, store)).toList();
        new IndexCreator(store, refs).createIndexes(null);
        for (SonarFileRef ref : refs) {
            SonarFrame frame = (SonarFrame) ref.open(DataDefaults.defaults(), new CancelToken());
            List<String> pings = new ArrayList<>();
            frame.getRecords().forEach(record -> pings.add(((IndexRecord) record).getSequence() + ":" + frame.getFiles()
                    .get((int) ((IndexRecord) record).getFileIndex()).getEntryName()));
            System.out.println(ref.getFileName() + ".idx: " + pings);
        }
        preprocess(files, out.resolve("preprocessing.csv"));
    }

    /** Beam 25 of the first omni SH80 ping before and after each preprocessor. */
    static void preprocess(DataFileSet files, Path csv) throws IOException {
        PingLoader loader = new PingLoader();
        PingCache cache = new PingCache(files, loader);
        ProfosTransducerSettings settings = new ProfosTransducerSettings();
        PreprocessorManager manager = loader.getBuffer(BeamType.OMNI);
        MedianBeamAlgorithm median = new MedianBeamAlgorithm(settings);
        MedianPingToPingAlgorithm pingToPing = new MedianPingToPingAlgorithm(() -> cache, settings);
        manager.add(median);
        manager.add(pingToPing);
        manager.add(new MedianBeamThenPingAlgorithm(median, pingToPing));
        no.torteno.profos.model.Ping ping = cache.getPing(files.getFiles().get(0));
        try (PrintWriter writer = new PrintWriter(Files.newBufferedWriter(csv))) {
            List<BeamAlgorithm> algorithms = manager.getAlgorithms();
            writer.println("sample," + String.join(",", algorithms.stream().map(a -> a.getContext().getName()).toList()));
            List<float[]> rows = algorithms.stream().map(a -> ping.getFrame().getFrame().get(a).getRow(25)).toList();
            for (int sample = 0; sample < rows.get(0).length; sample++) {
                StringBuilder line = new StringBuilder(Integer.toString(sample));
                for (float[] row : rows) {
                    line.append(String.format(Locale.ROOT, ",%.2f", row[sample]));
                }
                writer.println(line);
            }
        }
        System.out.println("Preprocessing of " + ping.getEntry().getReference() + " -> " + csv);
    }

    static void transducerSettings(Path file) throws IOException {
        ProfosTransducerSettings settings = new ProfosTransducerSettings();
        settings.blindSector.setValue(40f);
        settings.depthOffset.setValue(6.5f);
        Files.writeString(file, XmlReader.format(settings.toElement()));
        ProfosTransducerSettings read = new ProfosTransducerSettings(XmlReader.read(file.toUri().toURL()).getRootElement());
        System.out.println("Transducer settings " + file + ": blind sector " + read.blindSector.getValue()
                + ", depth offset " + read.depthOffset.getValue());
    }

    /** A grid of dB values as a grey-scale image, one row per beam, four pixels a value. */
    static void writePng(FloatGrid grid, Path file) throws IOException {
        float min = Float.POSITIVE_INFINITY;
        float max = Float.NEGATIVE_INFINITY;
        for (float[] row : grid.getValues()) {
            for (float value : row) {
                if (Float.isFinite(value)) {
                    min = Math.min(min, value);
                    max = Math.max(max, value);
                }
            }
        }
        int columns = grid.getValues().length == 0 ? 0 : grid.getColumns();
        BufferedImage image = new BufferedImage(Math.max(1, 4 * columns), Math.max(1, 4 * grid.getRows()), BufferedImage.TYPE_INT_RGB);
        for (int row = 0; row < grid.getRows(); row++) {
            for (int column = 0; column < grid.getRow(row).length; column++) {
                float value = grid.getValue(row, column);
                int grey = Float.isFinite(value) && max > min ? Math.round(255 * (value - min) / (max - min)) : 0;
                for (int y = 0; y < 4; y++) {
                    for (int x = 0; x < 4; x++) {
                        image.setRGB(4 * column + x, 4 * row + y, grey * 0x010101);
                    }
                }
            }
        }
        ImageIO.write(image, "png", file.toFile());
    }
}

// Example of the seat modules (011_seat): it does the processing engine's part.
package stubs;

import java.io.PrintWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import no.privenix.seat.SeatModule;
import no.privenix.seat.calibration.Calibration;
import no.privenix.seat.calibration.CalibrationList;
import no.privenix.seat.gridding.CategorizationGridding;
import no.torteno.korona.computation.ModuleContainer;
import no.torteno.korona.computation.ModuleInfoCollector;
import no.torteno.korona.computation.ModuleInfoCollector.ModuleInfo;
import no.torteno.korona.computation.calibration.ChannelCalibrations;
import no.torteno.korona.data.derived.noise.NoiseRecord;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingTextReader;
import no.torteno.korona.data.source.DataContext;
import no.torteno.korona.plugins.ModulePlugin;
import no.torteno.tools.xml.XmlReader;

import org.dom4j.DocumentHelper;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * Usage: {@code SeatExample PING_FILE CALIBRATIONS_XML OUT_DIR}. Creates the plug-in through {@link SeatModule},
 * lists the modules it registers and runs them over the pings (the engine stand-in's text format, see
 * {@link PingTextReader}): the categorization gridding writes one JSON per span into OUT_DIR (pretty printed), the
 * ping incoherence's noise records go to OUT_DIR/incoherence.csv. Then reads the calibration list, adds a default
 * calibration for each channel frequency it lacks and writes it to OUT_DIR/calibrations.xml.
 */
public class SeatExample {

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: SeatExample PING_FILE CALIBRATIONS_XML OUT_DIR");
            System.exit(2);
        }
        // The engine offers the plug-in only when SeatModule.isSupported accepts the installed licence (its "SEAT"
        // attribute or feature 12). This example begins behind that check: it creates the plug-in the way the engine
        // does once the check has passed.
        System.out.println("Begins behind the licence check (\"SEAT\" or feature 12): the plug-in is created as the engine does once it has passed");
        ModulePlugin plugin = new SeatModule().createPlugin();
        ModuleInfoCollector collector = new ModuleInfoCollector();
        plugin.addModuleInfos(collector);

        Path pingFile = Path.of(args[0]);
        Path outDir = Files.createDirectories(Path.of(args[2]));
        List<Ping> pings = PingTextReader.read(pingFile);
        DataContext context = DataContext.of(pings);
        ModuleContainer container = new ModuleContainer();
        System.out.println("Modules registered by " + plugin.getName() + ":");
        for (ModuleInfo info : collector.getModuleInfos()) {
            System.out.println("  " + info.name().getName() + " (" + info.name().getTitle() + ", " + info.categories()
                    + "): " + info.description());
            var module = info.type().getDeclaredConstructor().newInstance();
            if (module instanceof CategorizationGridding gridding) {
                gridding.outputDirectory.setValue(Optional.of(outDir));
                gridding.prettyPrint.setFlag(true);
            }
            container.add(module);
        }

        System.out.println("Running them over " + pings.size() + " pings of " + pingFile);
        container.setCurrentFile(pingFile, context);
        container.run(pings);
        try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(outDir.resolve("incoherence.csv")))) {
            out.println("time,channel,noise,incoherence");
            for (Ping ping : pings) {
                for (NoiseRecord record : ping.getItems(NoiseRecord.class)) {
                    out.println(record.getTime() + "," + record.getChannel() + "," + record.getNoiseLevel() + ","
                            + record.getValue());
                }
            }
        }

        CalibrationList calibrations = new CalibrationList(XmlReader.read(Path.of(args[1]).toUri().toURL()));
        calibrations.importFrom(ChannelCalibrations.of(context));
        try (Writer out = Files.newBufferedWriter(outDir.resolve("calibrations.xml"))) {
            XMLWriter writer = new XMLWriter(out, OutputFormat.createPrettyPrint());
            writer.write(DocumentHelper.createDocument(calibrations.toXml()));
            writer.flush();
        }
        for (Calibration calibration : calibrations.getCalibrations()) {
            System.out.println("Calibration " + calibration.getFrequency() + " Hz: sphere " + calibration.getSphere()
                    + ", total TS gain " + calibration.getTotalTsGain() + ", total sA correction "
                    + calibration.getTotalSaCorr());
        }
        try (var files = Files.list(outDir)) {
            System.out.println("Written to " + outDir + ": " + files.map(f -> f.getFileName().toString()).sorted().toList());
        }
    }
}

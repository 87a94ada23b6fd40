/*
 * Gives tests the shared profos data folder, copies for tests that write to it or report on it,
 * the engine's pings of a datagram file, and a collector of logged warnings. Loading the class
 * creates the data plug-in once, so any test that uses these helpers runs with that plug-in in
 * place.
 */
package no.torteno.profos;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import no.torteno.korona.data.DataStore;
import no.torteno.korona.data.file.DataOptions;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.util.DataDefaults;
import no.torteno.profos.model.ProfosService;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.logging.Log;

/**
 * The hand-made profos data of stubs/data/profos, copied where a test changes or reports on it.
 */
public final class ProfosTestData {
    public static final Path DATA = Path.of("stubs/data/profos");

    static {
        // The engine creates the data plug-in (which makes RAW1 datagrams into its channel pings) once the licence
        // check has passed; the tests begin behind that check.
        new ProfosService().createPlugin();
    }

    private ProfosTestData() {
    }

    /** A copy of a data file or folder (with the files directly in it) in the folder. */
    public static Path copy(String name, Path folder) throws IOException {
        Path source = DATA.resolve(name);
        // The copy keeps the source's own name, so copying raw1 into dir gives dir/raw1.
        Path target = folder.resolve(source.getFileName().toString());
        if (Files.isDirectory(source)) {
            Files.createDirectories(target);
            try (var files = Files.list(source)) {
                for (Path file : files.toList()) {
                    // Only one level is copied. Files.copy fails if the target already exists, so
                    // each test needs a fresh folder.
                    Files.copy(file, target.resolve(file.getFileName().toString()));
                }
            }
        } else {
            Files.copy(source, target);
        }
        return target;
    }

    /** The engine's pings of a datagram file. */
    public static List<Ping> pings(Path file) {
        DataOptions data = new DataStore().open(file).getFactory().createSource(DataDefaults.defaults(), new CancelToken());
        // Every sample of the source is loaded at once, each with its own cancel token.
        return data.getSamples().stream().map(info -> data.loadPing(info, new CancelToken())).toList();
    }

    /** The warnings the tool library logs from now on. */
    public static List<String> warnings() {
        List<String> messages = new ArrayList<>();
        // The handler is never removed, so each call adds another collector that keeps receiving
        // messages for the rest of the run. The list holds the raw, unformatted messages.
        Log.LOGGER.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                messages.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return messages;
    }
}

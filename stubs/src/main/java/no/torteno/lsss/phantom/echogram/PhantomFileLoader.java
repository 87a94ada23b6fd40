// Stand-in for the desktop host's phantom echogram file reader: a phantom echogram file holds pings in the engine's
// ping text form.
package no.torteno.lsss.phantom.echogram;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingTextReader;

public class PhantomFileLoader {
    public List<Ping> load(Path file) throws IOException {
        return PingTextReader.read(file);
    }
}

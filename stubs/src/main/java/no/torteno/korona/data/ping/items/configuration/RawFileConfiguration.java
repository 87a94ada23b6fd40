// Stand-in for the processing engine's raw file configuration: the file a ping was read from, when it was written and
// its transducers (one per channel), attached to each ping read from it.
package no.torteno.korona.data.ping.items.configuration;

import java.time.Instant;
import java.util.List;

/**
 * @param fileName     the file's name as shown
 * @param instant      when the file's configuration was written
 * @param transducers  the transducers, channel 1 first
 */
public record RawFileConfiguration(String fileName, Instant instant, List<RawFileTransducer> transducers) {

    public String getFileName() {
        return fileName;
    }

    public Instant getInstant() {
        return instant;
    }

    public List<RawFileTransducer> getTransducers() {
        return transducers;
    }

    public int getTransducerCount() {
        return transducers.size();
    }
}

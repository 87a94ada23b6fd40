// Stand-in for the processing engine's offset table: transducer offsets per channel read from an offset file.
package no.torteno.korona.computation.offset;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * The stand-in's plain offset file: one line per channel and kind, {@code CHANNEL_ID KIND METRES}, such as
 * {@code 1 vertical 0.5}. Blank lines and lines starting with # are skipped; lines of other kinds are ignored.
 */
public class OffsetTable {
    private final Map<String, Float> offsets = new HashMap<>();

    public OffsetTable(OffsetKind kind, String content) {
        for (String line : content.split("\\R")) {
            String[] tokens = line.trim().split("\\s+");
            if (tokens.length < 3 || tokens[0].startsWith("#")) {
                continue;
            }
            if (tokens[1].toUpperCase(Locale.ROOT).equals(kind.name())) {
                offsets.put(tokens[0], Float.parseFloat(tokens[2]));
            }
        }
    }

    public Optional<Float> lookup(String channelId) {
        return Optional.ofNullable(offsets.get(channelId));
    }
}

// Stand-in for the processing engine's datagram decoding, for the stand-in's own text form of a datagram:
// one line "TIME TYPE key=value ..." (lists comma-separated; PCO0 carries its configuration as JSON).
package no.torteno.korona.data.datagram;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

public final class DatagramLine {
    private final Instant time;
    private final String type;
    private final String body;
    private final Map<String, String> values = new HashMap<>();

    public DatagramLine(String line) {
        String[] parts = line.trim().split("\\s+", 3);
        time = Instant.parse(parts[0]);
        type = parts[1];
        body = parts.length > 2 ? parts[2] : "";
        if (!body.startsWith("{")) {
            for (String token : body.split("\\s+")) {
                int eq = token.indexOf('=');
                if (eq > 0) {
                    values.put(token.substring(0, eq), token.substring(eq + 1));
                }
            }
        }
    }

    /** Whether the second token of a line is a datagram type (4 upper-case letters or digits). */
    public static boolean isDatagram(String line) {
        String[] parts = line.trim().split("\\s+", 3);
        return parts.length > 1 && parts[1].matches("[A-Z][A-Z0-9]{3}");
    }

    public Instant getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getBody() {
        return body;
    }

    public double number(String key, double defaultValue) {
        String value = values.get(key);
        return value == null ? defaultValue : Double.parseDouble(value);
    }

    public float[] floats(String key) {
        String value = values.get(key);
        if (value == null || value.isEmpty()) {
            return new float[0];
        }
        String[] items = value.split(",");
        float[] result = new float[items.length];
        for (int i = 0; i < items.length; i++) {
            result[i] = Float.parseFloat(items[i]);
        }
        return result;
    }
}

/*
 * Captures what PrintJavaInfoMain prints to System.out, parses each line as KEY=value, and checks
 * the order of the keys and their values against this JVM's properties.
 */
package no.torteno.tools.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PrintJavaInfoMainTest {

    @Test
    void printsTheLauncherSettingsAsKeyValueLines() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush with UTF-8, so every line lands in the buffer and is decoded the same way
        // below.
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            PrintJavaInfoMain.main(new String[0]);
        } finally {
            // Restored in finally, so later tests print normally even when main throws.
            System.setOut(out);
        }
        Map<String, String> values = new LinkedHashMap<>();
        for (String line : buffer.toString(StandardCharsets.UTF_8).split("\\R")) {
            // Limit 2 splits at the first = only, keeping any later = in the value; a line without
            // = fails on keyValue[1].
            String[] keyValue = line.split("=", 2);
            values.put(keyValue[0], keyValue[1]);
        }
        assertEquals(List.of("OS_TYPE", "DATA_MODEL", "JAVA_HOME", "MAX_MEMORY_MB"), List.copyOf(values.keySet()));
        if (System.getProperty("os.name").startsWith("Linux")) {
            assertEquals("linux", values.get("OS_TYPE"));
        }
        assertEquals(System.getProperty("sun.arch.data.model"), values.get("DATA_MODEL"));
        assertEquals(System.getProperty("java.home"), values.get("JAVA_HOME"));
        long maxMemoryMb = Long.parseLong(values.get("MAX_MEMORY_MB"));
        assertTrue(maxMemoryMb >= 3000 && maxMemoryMb <= 30000, "MAX_MEMORY_MB=" + maxMemoryMb);
    }
}

/*
 * Opens a session on the configuration and ping file, asks for the numerical view of the selected
 * ping and fan pair, and checks its text, its JSON and the message it gives without a
 * configuration. The text is checked piece by piece with startsWith and contains, so added lines
 * between the checked pairs do not break the test. Each failing assertion prints the whole text or
 * JSON as its message.
 */
package no.torteno.promus.lsss.browser.numeric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.PromusPluginExample;

/**
 * The numerical view as the host shows it. It begins behind the feature check (PromusFeature.supports, feature 10):
 * the plug-in is created as the host does once it has passed.
 */
class NumericalViewTest {

    @Test
    void showsTheFileTransducerAndChannelOfTheSelectedPingAndFanPair(@TempDir Path dir) throws Exception {
        PromusPluginExample.Numerical shown = PromusPluginExample.numericalView(PromusPluginExample.open(dir,
                Path.of("stubs/data/promus/con1.xml"), Path.of("stubs/data/promus/pings.txt")));
        // Beam 33 of 2 beams a row: the first column (horizontal fan 1) of row 17 (vertical fan 17).
        String text = shown.text();
        // The header must open the text: the file name, then the ping's timestamp line, then the
        // transducer count of 40.
        assertTrue(text.startsWith("File: pings.txt\n2024-05-01T10:00:00Z\nTransducer count\t40"), text);
        assertTrue(text.contains("Transducer: Beam 33\nFrequency [Hz]\t75000"), text);
        assertTrue(text.contains("Horizontal fan number\t1\nHorizontal angle [deg]\t-20.0"), text);
        assertTrue(text.contains("Vertical fan number\t17\nVertical angle [deg]\t-38.68"), text);
        assertTrue(text.contains("Channel data: 2024-05-01T10:00:00Z"), text);
        assertTrue(text.contains("Sample count [#]\t40"), text);
        assertTrue(shown.json().contains("\"id\":\"Beam 33\""), shown.json());
        assertEquals("Not PROMUS data", shown.withoutConfiguration());
    }
}

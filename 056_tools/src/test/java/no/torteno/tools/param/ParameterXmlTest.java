/*
 * Saves a settings object's parameters to XML through ParameterSet.toElement and loads them into
 * fresh defaults with fromElement. The tests check that all values survive, and that one
 * unreadable value keeps its default while the others still load. A last test checks that a
 * FileParameter of the directory kind turns down an existing file.
 */
package no.torteno.tools.param;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import org.dom4j.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Settings made of parameters are saved as XML and loaded back the way a plug-in keeps its settings: through a
 * {@link ParameterSet} over the public parameter fields of a settings object.
 */
class ParameterXmlTest {

    /**
     * Its public final parameter fields are what ParameterSet saves and loads; the defaults are
     * count 3, an empty title and a depth range of 0 to 10 m.
     */
    public static class Settings {
        public final IntParameter count = new IntParameter(new ParameterName("Count"), Optional.of(3), Unit.NONE, "");
        public final TextParameter title = new TextParameter(new ParameterName("Title"), "", "");
        public final RangeParameter depth = new RangeParameter(new ParameterName("Depth"), 0, 10, new Unit("m"), "");
    }

    @Test
    void savedValuesLoadIntoNewSettings() {
        Settings saved = new Settings();
        saved.count.setInt(7);
        saved.title.setText("Survey 2024");
        saved.depth.maximum.setFloat(250.5f);
        // The maximum is raised first, so the minimum of 20 never lies above the default maximum
        // of 10.
        saved.depth.minimum.setFloat(20);

        Settings loaded = new Settings();
        // A separate ParameterSet over each object: the saved object's element is loaded into
        // defaults that hold none of its values.
        new ParameterSet(loaded).fromElement(new ParameterSet(saved).toElement());

        assertEquals(Optional.of(7), loaded.count.getValue());
        assertEquals("Survey 2024", loaded.title.getValue());
        assertEquals(20f, loaded.depth.minimum.getFloat());
        assertEquals(250.5f, loaded.depth.maximum.getFloat());
    }

    @Test
    void anUnreadableSavedValueKeepsTheCurrentOneAndTheRestStillLoad() {
        Settings saved = new Settings();
        saved.title.setText("kept");
        Element xml = new ParameterSet(saved).toElement();
        // The Count element is found by its parameter name and given text that cannot be read as
        // an integer.
        xml.elements().stream()
                .filter(e -> "Count".equals(ParameterNode.getElementName(e)))
                .findFirst().orElseThrow()
                .setText("seven");

        Settings loaded = new Settings();
        new ParameterSet(loaded).fromElement(xml);

        // Count keeps its default of 3, while Title, read from the same element, still loads.
        assertEquals(Optional.of(3), loaded.count.getValue());
        assertEquals("kept", loaded.title.getValue());
    }

    @Test
    void aDirectoryParameterRefusesAFile(@TempDir Path dir) throws Exception {
        Path file = Files.createFile(dir.resolve("a.txt"));
        // A null path gives an empty value; the DIRECTORIES kind refuses any path that is an
        // existing regular file.
        FileParameter output = new FileParameter(new ParameterName("Output"), null, NodeKind.DIRECTORIES, "");

        // The file exists, so the check turns it down and setText throws ParameterException.
        assertThrows(ParameterException.class, () -> output.setText(file.toString()));
        // The temporary directory exists as a directory, so it passes and getPath returns it.
        output.setText(dir.toString());
        assertEquals(dir, output.getPath());
    }
}

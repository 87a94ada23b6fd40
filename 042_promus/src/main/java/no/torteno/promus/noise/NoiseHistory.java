/*
 * Holds noise levels per channel in a sorted map and persists them through XmlFileStore. The path
 * constructor fills the map by reading its file; the map constructor copies a given map and
 * accepts a null path, as NoiseEstimator does for its per-ping maps. buildDocument writes one
 * entry element per channel with channel, NE and NH attributes, the same attributes parseLevels
 * reads back.
 */
package no.torteno.promus.noise;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;

import no.torteno.korona.computation.storage.XmlFileStore;
import no.torteno.tools.logging.Log;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

/**
 * Noise levels per channel, stored in XML format.
 */
public class NoiseHistory
        extends XmlFileStore {

    private final NavigableMap<Integer, NoiseLevels> levels = new TreeMap<>();

    public NoiseHistory(Path path) {
        super(path);
        // Loading happens in the constructor, so the file is read once per instance.
        loadFromFile();
    }

    public NoiseHistory(@Nullable Path path,
            NavigableMap<Integer, NoiseLevels> noiseMap) {
        super(path);
        for (Map.Entry<Integer, NoiseLevels> entry : noiseMap.entrySet()) {
            levels.put(entry.getKey(), entry.getValue());
        }
    }

    private void loadFromFile() {
        try {
            Document doc = readFile();
            if (doc != null) {
                parseLevels(doc, levels);
            }
        } catch (IOException ex) {
            // A read failure is logged and leaves the map empty, so its getters then return 0.
            Log.LOGGER.log(Level.WARNING, ex.getMessage(),
                    ex);
        }
    }

    private static void parseLevels(Document doc,
            NavigableMap<Integer, NoiseLevels> map) {
        // Every child of the root is treated as an entry; a missing channel, NE or NH attribute
        // hands null to the parser, which throws, and loadFromFile does not catch that.
        for (Element entry : doc.getRootElement().elements()) {
            int channel = Integer.parseInt(entry.attributeValue("channel"));
            float NE = Float.parseFloat(entry.attributeValue("NE"));
            float NH = Float.parseFloat(entry.attributeValue("NH"));
            map.put(channel, new NoiseLevels(NE, NH));
        }
    }

    protected Document buildDocument(@Nullable Document previousDocument) {
        Element root = DocumentHelper.createElement("noise");
        NavigableMap<Integer, NoiseLevels> noiseMap;
        // Current levels win over the previous document: with levels for channels 1 and 2 and a
        // previous document holding 2 and 3, channels 1 and 2 come from levels and 3 from the
        // previous document.
        if (previousDocument == null) {
            noiseMap = levels;
        } else {
            noiseMap = new TreeMap<>();
            for (Map.Entry<Integer, NoiseLevels> entry : levels.entrySet()) {
                noiseMap.put(entry.getKey(),
                        entry.getValue());
            }
            NavigableMap<Integer, NoiseLevels> previousLevels = new TreeMap<>();
            parseLevels(previousDocument, previousLevels);
            for (Map.Entry<Integer, NoiseLevels> entry : previousLevels.entrySet()) {
                int key = entry.getKey();
                if (!noiseMap.containsKey(key)) {
                    noiseMap.put(key,
                            entry.getValue());
                }
            }
        }
        for (Map.Entry<Integer, NoiseLevels> entrySet : noiseMap.entrySet()) {
            int channel = entrySet.getKey();
            NoiseLevels levels = entrySet.getValue();
            root.addElement("entry").addAttribute("channel", Integer.toString(
                    channel)).addAttribute("NE", Float.toString(levels.noiseEnergy)).
                    addAttribute("NH", Float.toString(levels.noiseHeight));
        }
        return DocumentHelper.createDocument(root);
    }

    /**
     * An unknown channel reads as 0 rather than null.
     */
    public float getNoiseEnergy(int channel) {
        NoiseLevels noiseLevels = levels.get(channel);
        return noiseLevels != null ? noiseLevels.noiseEnergy : 0;
    }

    public float getNoiseHeight(int channel) {
        NoiseLevels noiseLevels = levels.get(channel);
        return noiseLevels != null ? noiseLevels.noiseHeight : 0;
    }

    public void save() {
        writeFile();
    }

    /**
     * The returned set is a live view of the TreeMap in channel order.
     */
    public Set<Map.Entry<Integer, NoiseLevels>> entries() {
        return levels.entrySet();
    }
}

/*
 * Keeps school ids in a sorted set that is loaded from and saved to an XML file with one school
 * element per id. Load replaces the set's contents, and save writes back whatever callers changed
 * through getIds in between. Read errors propagate from load, while write errors in save are only
 * logged.
 */
package no.torteno.school;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.NavigableSet;
import java.util.TreeSet;
import java.util.logging.Level;

import no.torteno.tools.logging.Log;
import no.torteno.tools.xml.XmlFiles;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Maintains an index of school ids, stored as an XML file.
 */
final class SchoolIndex {

    private static final String SCHOOLS_ELEMENT = "schools";
    private static final String SCHOOL_ELEMENT = "school";
    private static final String ID_ATTRIBUTE = "id";

    /**
     * TreeSet keeps ids ascending and collapses duplicates, so toXml writes each id once, in
     * order.
     */
    private final NavigableSet<Integer> ids = new TreeSet<>();

    NavigableSet<Integer> getIds() {
        return ids;
    }

    void load(Path file) throws IOException {
        // Cleared first so that a missing file, or a read that yields no document, leaves the set
        // empty.
        ids.clear();
        if (!Files.exists(file)) {
            return;
        }
        Document document = XmlFiles.read(file);
        if (document == null) {
            return;
        }

        for (Element schoolElement : document.getRootElement().elements()) {
            // A child without a numeric id attribute makes parseInt throw NumberFormatException,
            // which leaves only the ids read so far.
            int id = Integer.parseInt(schoolElement.attributeValue(ID_ATTRIBUTE));
            ids.add(id);
        }
    }

    void save(Path file) {
        // An empty set is still written when a file exists, so stale ids on disk are replaced.
        if (ids.isEmpty() && !Files.exists(file)) {
            return;
        }

        try {
            XmlFiles.write(file, toXml());
        } catch (IOException ex) {
            Log.LOGGER.log(
                    Level.WARNING, "Error writing school index file " + file,
                    ex);
        }
    }

    Element toXml() {
        Element element = DocumentHelper.createElement(SCHOOLS_ELEMENT);
        for (int id : ids) {
            Element schoolElement = element.addElement(SCHOOL_ELEMENT);
            schoolElement.addAttribute(ID_ATTRIBUTE, Integer.toString(id));
        }
        return element;
    }

}

/*
 * Keeps a sorted set of school ids and persists it as a schools element, with one school child per
 * id carrying an id attribute. load replaces the set's contents from the file, and save writes
 * them back in ascending order.
 */
package no.torteno.school;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.NavigableSet;
import java.util.TreeSet;

import no.torteno.tools.xml.XmlFiles;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

class SchoolRegistry {
	private static final String SCHOOLS_TAG = "schools";
	private static final String SCHOOL_TAG = "school";
	private static final String ID_TAG = "id";
	private final NavigableSet<Integer> ids = new TreeSet<>();


	NavigableSet<Integer> getIds() {
		return ids;
	}

	void load(Path file) {
		ids.clear();
		// A missing file leaves the set empty.
		if (!Files.exists(file)) {
			return;
		}
		Document document = XmlFiles.read(file);
		Element root = document.getRootElement();
		for (Element e : (List<Element>) root.elements()) {
			// A child without an id attribute makes parseInt throw NumberFormatException.
			int id = Integer.parseInt(e.attributeValue(ID_TAG));
			ids.add(id);
		}
	}

	void save(Path file) {
		// An empty set creates no new file, but an existing file is still overwritten with an
		// empty list.
		if (!Files.exists(file) && ids.isEmpty()) {
			return;
		}
		Element element = toElement();
		XmlFiles.write(element, file);
	}

	Element toElement() {
		Element element = DocumentHelper.createElement(SCHOOLS_TAG);
		for (int id : ids) {
			Element e = element.addElement(SCHOOL_TAG);
			e.addAttribute(ID_TAG, Integer.toString(id));
		}
		return element;
	}
}

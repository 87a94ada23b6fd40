/*
 * Loads classpath resources through this class's class loader and returns them as text, an XML
 * Document or a reader. Text is read with MathUtils.CHARSET.
 */
package no.torteno.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URL;

import no.torteno.tools.xml.XmlReader;

import no.torteno.tools.files.ContentComparator;

import org.dom4j.Document;

public class Resources {

	private Resources() {
	}
	
	public static URL findResource(String path) {
		URL url=Resources.class.getClassLoader().getResource(path);
		// A missing resource becomes IllegalArgumentException here, so every method below fails
		// the same way instead of passing null on.
		if (url==null) throw new IllegalArgumentException("Error locating resource: "+path);
		return url;
	}
	
	public static String readResourceText(String path) {
		try {
			return ContentComparator.readText(findResource(path),MathUtils.CHARSET);
		} catch (IOException e) {
			// I/O failures are rethrown unchecked with the path attached; openResourceReader
			// instead lets IOException reach its caller.
			throw new IllegalArgumentException("Error reading resource: "+path,e);
		}
	}

	public static Document readResourceDocument(String path) {
		try {
			return XmlReader.read(findResource(path));
		} catch (IOException e) {
			throw new IllegalArgumentException("Error reading resource: "+path,e);
		}
	}
	
	public static BufferedReader openResourceReader(String path) throws IOException {
		return ContentComparator.openReader(findResource(path),MathUtils.CHARSET);
	}
	
}

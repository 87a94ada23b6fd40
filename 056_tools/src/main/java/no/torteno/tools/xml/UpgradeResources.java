/*
 * Provides XML upgrade steps from XSLT style sheets on the class path, for VersionUpgrade.
 * getUpgrader first checks that the sheet exists. It then returns a step that, on each run, reads
 * the sheet anew, transforms a copy of the element and returns the root of the result.
 */
package no.torteno.tools.xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import no.torteno.tools.upgrade.UpgradeException;
import no.torteno.tools.upgrade.Upgrader;
import no.torteno.tools.upgrade.UpgraderProvider;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.DocumentResult;
import org.dom4j.io.DocumentSource;
import org.jetbrains.annotations.Nullable;

/**
 * The upgrade of an XML element from a version is the style sheet {@code <folder>/<version>.xsl} on the class path;
 * a version without one has no upgrade.
 */
public class UpgradeResources implements UpgraderProvider<Element> {
    private final String folder;

    public UpgradeResources(String folder) {
        this.folder = folder;
    }

    @Override
    @Nullable
    public Upgrader<Element> getUpgrader(String version) {
        String resource = folder + "/" + version + ".xsl";
        // Returning null here is what makes VersionUpgrade fail with no upgrade from this version.
        if (UpgradeResources.class.getClassLoader().getResource(resource) == null) {
            return null;
        }
        return element -> {
            try (InputStream sheet = UpgradeResources.class.getClassLoader().getResourceAsStream(resource)) {
                Transformer transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(sheet));
                // The copy has no parent, so it can become a new document's root, and the caller's
                // element is left untouched.
                Document source = DocumentHelper.createDocument(element.createCopy());
                DocumentResult result = new DocumentResult();
                transformer.transform(new DocumentSource(source), result);
                return result.getDocument().getRootElement();
            } catch (IOException | TransformerException e) {
                // Wrapped in the unchecked UpgradeException, so the lambda can throw it and the
                // upgrade loop passes it on.
                throw new UpgradeException("Upgrading with " + resource + " failed", e);
            }
        };
    }
}

// Stand-in for the processing engine's module configuration: one processing module's settings as an XML document
// (a root element naming the module: <module class="..." name="..."/>).
package no.torteno.korona.data.config;

import org.dom4j.Document;

public class ModuleConfiguration {
    private final Document document;

    public ModuleConfiguration(Document document) {
        this.document = document;
    }

    public Document getDocument() {
        return document;
    }
}

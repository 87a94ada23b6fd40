/*
 * Data item that carries one ping mask and moves it to and from XML. It shows no value text, and
 * it has a single column named by its descriptor id with an empty value.
 */
package no.torteno.promus.lsss.aspects;

import java.util.Collection;
import java.util.Collections;

import no.torteno.korona.gui.items.DataItem;
import no.torteno.promus.model.Ping;
import no.torteno.tools.tree.NodeDescriptor;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * Item that holds a ping mask.
 */
public class PingElement extends DataItem {

    private Ping ping;

    public PingElement(NodeDescriptor root, String short_name) {
        super(root, short_name);
    }

    public Ping getPing() {
        return ping;
    }

    public void setPing(Ping ping) {
        this.ping = ping;
    }

    @Override
    public Collection<String> getColumnNames() {
        return Collections.singletonList(getDescriptor().getId());
    }

    @Override
    public Collection<String> getColumnValues() {
        return Collections.singletonList("");
    }

    @Override
    public String getValueText() {
        return "";
    }

    public Element toXml() {
        Element e = createElement();

        // A null ping yields just the bare element from createElement.
        if (ping != null) {
            e.add(ping.toElement());
        }

        return e;
    }

    public void fromXml(Element p0) {
        // Reading expects a pingMask child with a pingNtDate attribute, which is parsed as a long.
        // Without the attribute, the current ping is kept. A malformed number throws
        // NumberFormatException.
        if (p0.hasContent()) {
            Element child = p0.element("pingMask");
            Attribute attr = child.attribute("pingNtDate");
            if (attr != null) {
                long pingNtDate = Long.parseLong(attr.getValue());
                // The child element is handed to the Ping constructor together with the parsed
                // time.
                ping = new Ping(pingNtDate, child);
            }
        }
    }
}
